/*
 * Shows a list of option entries inside a content screen built by DialogFactory. getSource blocks
 * until the UI returns a command, then turns that command into an OptionCommand from the list
 * view. The view reports events back through the OptionListController hooks overridden here, which
 * repaint the screen or rebind the select command. selectedIndex remembers the last chosen row, so
 * a repeated choice can be told apart from a new one.
 */
package unnamed;

import javax.microedition.lcdui.Command;

class OptionListScreen extends OptionListController implements ViewHolder
{
    private final TouchDispatcher menu;
    private final OptionListView list;
    private final Command selectCommand;
    private final Command cancelCommand;
    private final boolean hasAdditional;
    private int selectedIndex;
    private final DialogFactory host;
    
    OptionListScreen(final DialogFactory host, final String title, final ListEntry[] options, final Command selectCommand, final Command cancelCommand, final Command[] additional, final boolean selectable) {
        this.host = host;
        final OptionList optionList = new OptionList();
        for (int i = 0; i < options.length; ++i) {
            optionList.add(options[i]);
        }
        this.selectCommand = selectCommand;
        this.cancelCommand = cancelCommand;
        // Null and empty arrays both count as having no additional commands.
        this.hasAdditional = (additional != null && additional.length > 0);
        this.selectedIndex = -1;
        (this.list = new OptionListView(DialogFactory.getUi(host), selectable)).setModel(optionList);
        this.menu = DialogFactory.buildContentScreenStatic(host, title, selectCommand, cancelCommand, additional, this.list);
        // Registered after menu is built, so callbacks that repaint or bind to menu find it
        // assigned.
        this.list.setListener(this);
    }
    
    @Override
    protected void resetState() {
        DialogFactory.getUi(this.host).resetLight();
    }
    
    @Override
    protected void onOptionSelected() {
        this.menu.repaintNow();
    }
    
    @Override
    protected void onOptionsChanged() {
        this.menu.serviceRepaints();
    }
    
    @Override
    protected void onOptionChosen(final int selectedIndex) {
        final int previousIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        // Without additional commands every choice binds the select command. With them, it is
        // bound only when the choice is cleared (-1) or the same row is chosen twice in a row.
        // Example: choosing row 2 and then row 2 again binds on the second call only.
        if (!this.hasAdditional || selectedIndex == -1 || selectedIndex == previousIndex) {
            DialogFactory.getUi(this.host).getScreenHost().bindCommand(this.selectCommand, this.menu);
        }
    }
    
    @Override
    protected boolean onOtherKey(final ScrollableView scrollableView, final int keyCode) {
        boolean onOtherKey = false;
        if (scrollableView instanceof OptionListView) {
            switch (keyCode) {
                // Key code 16 on the option list clears the choice by passing -1; other keys, and
                // keys on other views, go to the base handling.
                case 16: {
                    this.onOptionChosen(-1);
                    onOtherKey = true;
                    break;
                }
                default: {
                    onOtherKey = super.onOtherKey(scrollableView, keyCode);
                    break;
                }
            }
        }
        else {
            onOtherKey = super.onOtherKey(scrollableView, keyCode);
        }
        return onOtherKey;
    }
    
    public void setIndex(final int selectedIndex) {
        this.list.selectIndex(selectedIndex);
    }
    
    public OptionCommand getSource() {
        // The screen is made modal before being shown, and the command returned by showDelegate
        // decides the result.
        this.menu.setModal(true);
        final Command showPrioritized = DialogFactory.getUi(this.host).showDelegate(this.menu);
        OptionCommand optionCommand;
        // Select yields the current row's command and cancel yields an empty command. Any other
        // command, such as an additional one, yields the selected row's command.
        if (showPrioritized == this.selectCommand) {
            optionCommand = this.list.createCurrentCommand(showPrioritized);
        }
        else if (showPrioritized == this.cancelCommand) {
            optionCommand = this.list.createEmptyCommand(showPrioritized);
        }
        else {
            optionCommand = this.list.createSelectedCommand(showPrioritized);
        }
        return optionCommand;
    }
}
