/*
 * Text dialog that shows its contents in a scrollable multi-line text item inside a content screen
 * built by DialogFactory. refresh shows that screen full-screen through the UI and keeps the
 * command it returns, while getDisplayable builds a new KeyInputCanvas around the screen on each
 * call.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class TextDialog extends TextBase {
    private final TouchDispatcher dialog;
    private final DialogFactory owner;
    TextDialog(DialogFactory owner, String title, String contents, Command selectCommand, Command cancelCommand, Command[] additional) {
        super(owner, contents);
        this.owner = owner;
        final MultiLineTextItem textView = new MultiLineTextItem(DialogFactory.getUi(owner));
        // The text item draws from the inherited screen model, and the scroll listener uses the
        // same UI as the dialog.
        textView.setModel(screen);
        textView.setListener(new ScrollListener(DialogFactory.getUi(owner)));
        dialog = DialogFactory.buildContentScreenStatic(owner, title, selectCommand, cancelCommand, additional, textView);
    }
    public void refresh() {
        dialog.setFullScreen(true);
        command = DialogFactory.getUi(owner).showDelegate(dialog);
    }
    public Displayable getDisplayable() {
        dialog.setFullScreen(true);
        return new KeyInputCanvas(dialog);
    }
}
