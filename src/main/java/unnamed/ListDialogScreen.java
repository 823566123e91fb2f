/*
 * Wraps an OptionGrid in a modal content screen with the lowest byte priority and returns the
 * user's choice. getSource blocks in showDelegate and turns the closing command into an
 * OptionCommand. The inherited input handler calls the before, after and chosen hooks around list
 * actions.
 */
package unnamed;

import javax.microedition.lcdui.Command;

class ListDialogScreen extends OptionMenuInputHandler implements ViewHolder {
   private final TouchDispatcher screen;

   private final OptionGrid list;

   private final Command selectCommand;

   private final DialogFactory owner;

   ListDialogScreen(DialogFactory owner, OptionList model, Command selectCommand, Command cancelCommand, Command helpCommand) {
      this.owner = owner;
      this.selectCommand = selectCommand;
      list = new OptionGrid(owner.getUi());
      list.setModel(model);
      screen = DialogFactory.buildContentScreenStatic(owner, null, null, cancelCommand, new Command[] {helpCommand}, list);
      screen.setModal(true);
      screen.setPriority((byte) -128);
      list.setListener(this);
   }

   protected void onOptionChosen() {
      screen.repaintNow();
   }

   protected void beforeAction() {
      owner.getUi().resetLight();
   }

   protected void afterAction() {
      // Re-registers the select command after each action, so the screen host keeps it attached to
      // this screen.
      owner.getUi().getScreenHost().setSelectCommand(selectCommand, screen);
   }

   public OptionCommand getSource() {
      screen.setFullScreen(true);
      return list.buildResult(owner.getUi().showDelegate(screen));
   }

   public void setIndex(int index) {
      list.selectOption(index);
   }
}
