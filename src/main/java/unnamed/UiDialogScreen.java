package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/*
 * Content screen showing a displayable built by the UI factory.
 */
class UiDialogScreen extends TextBase {
    Displayable displayable;
    private final DialogFactory host;

    /*
     * Constructs a screen.
     */
    public UiDialogScreen(DialogFactory host, String title, String contents,
            Command selectCommand, Command cancelCommand,
            Command[] additional, UiFactory uiFactory) {
        super(host, contents);
        this.host = host;
        // Built once here and reused on every refresh.
        this.displayable = uiFactory.createTextScreen(title, contents,
                selectCommand, cancelCommand, additional, screen);
    }

    public void refresh() {
        // The command the user picks is kept in the inherited command field.
        command = DialogFactory.getUi(host).showPrioritized(new DisplayableEntry(displayable));
    }

    /*
     * Returns the underlying UI object.
     */
    public Displayable getDisplayable() {
        return this.displayable;
    }
}
