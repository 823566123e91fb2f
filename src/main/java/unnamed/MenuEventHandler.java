package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A panel which handles the touch and key events of its command menus
 * and passes other events on to the base class.
 */
public abstract class MenuEventHandler extends DelegatingPanel {

    /** Whether a menu option has been tapped. */
    private boolean optionSelected;

    /**
     * A long click handler.
     *
     * @param source the source of the event
     * @param localX tapped position x-coordinate with respect to the top-left
     * corner of the menu that received the tap
     * @param localY tapped position y-coordinate with respect to the top-left
     * corner of the menu that received the tap
     */
    public void onItemLongPress(final Widget source,
            final int localX,
            final int localY) {
        // A long press only moves the highlight and sets optionSelected; the command runs on the
        // next click.
        if (source instanceof CommandList) {
            CommandList menu = (CommandList) source;
            // -1 means the press hit no option; the highlight and the flag stay unchanged.
            int option = menu.indexAt(localX, localY);
            if (option != -1) {
                menu.setSelectedIndex(option);
                optionSelected = true;
            }
        } else {
            super.onItemLongPress(source, localX, localY);
        }
    }

    /**
     * A non-click handler.
     *
     * @param source the source of the event
     * @param localX tapped position x-coordinate with respect to the top-left
     * corner of the menu that received the tap
     * @param localY tapped position y-coordinate with respect to the top-left
     * corner of the menu that received the tap
     */
    public void paintItem(final Widget source, final int localX, final int localY) {
        // Same effect as a long press: the highlight moves and the next click does not close the
        // menu.
        if (source instanceof CommandList) {
            CommandList menu = (CommandList) source;
            int option = menu.indexAt(localX, localY);
            if (option != -1) {
                menu.setSelectedIndex(option);
                optionSelected = true;
            }
        } else {
            super.paintItem(source, localX, localY);
        }
    }

    /**
     * A click handler.
     *
     * @param source the source of the event
     * @param localX tapped position x-coordinate with respect to the top-left
     * corner of the menu that received the tap
     * @param localY tapped position y-coordinate with respect to the top-left
     * corner of the menu that received the tap
     */
    public void onItemClick(final Widget source, final int localX, final int localY) {
        if (source instanceof CommandList) {
            CommandList menu = (CommandList) source;
            // A click on a command runs it. A click elsewhere closes the menu without a command,
            // unless an option was selected since the last click. The flag is cleared after every
            // click on a menu.
            Command option = menu.getCommandAt(localX, localY);
            if (option != null) {
                selectCommand(menu, option, true);
            } else if (!optionSelected) {
                selectCommand(menu, null, true);
            }
            optionSelected = false;
        } else {
            super.onItemClick(source, localX, localY);
        }
    }

    /**
     * A keyboard handler.
     *
     * @param source the source of the event
     * @param keyCode the key that has been pressed
     */
    public boolean isSelectable(final Widget source, final int keyCode) {
        if (source instanceof CommandList) {
            CommandList menu = (CommandList) source;
            // 12 and 17 move to the next entry, 13 and 18 to the previous one, 14 and 15 are
            // swallowed, and 16 and 19 run the highlighted command. Any other key closes the menu.
            // Every key on a menu is reported as handled.
            switch (keyCode) {
                case 12:
                case 17:
                    menu.selectNext();
                    return true;
                case 13:
                case 18:
                    menu.selectPrevious();
                    return true;
                case 14:
                case 15:
                    // Ignore these keys
                    return true;
                case 16:
                case 19:
                    // Process the selected command
                    selectCommand(menu, menu.getSelectedCommand(), false);
                    return true;
                default:
                    // Close the menu without a command
                    selectCommand(menu, null, false);
                    return true;
            }
        }
        // Events for any widget other than a menu go to the base class.
        return super.isSelectable(source, keyCode);
    }

    /**
     * Process a command selection.
     *
     * @param source the menu which provided the command
     * @param cmd the command or null if not a valid action
     * @param touchEvent <code>true</code> if invoked by a click; <code>false</code> if triggered by a key
     */
    private void selectCommand(final CommandList source,
            final Command cmd,
            final boolean touchEvent) {
        // The menu is reset after every selection, including a null command.
        invokeCommand(cmd, touchEvent);
        source.reset();
    }

    /**
     * Process a command selection.
     *
     * @param cmd the command or null if not a valid action
     * @param touchEvent <code>true</code> if invoked by a click; <code>false</code> if triggered by a key
     */
    protected abstract void invokeCommand(Command cmd, boolean touchEvent);
}
