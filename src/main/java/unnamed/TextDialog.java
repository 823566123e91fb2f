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
        textView.setModel(textModel);
        textView.setListener(new ScrollListener(DialogFactory.getUi(owner)));
        dialog = DialogFactory.buildContentScreenStatic(owner, title, selectCommand, cancelCommand, additional, textView);
    }
    public void show() {
        dialog.setFullScreen(true);
        screen = DialogFactory.getUi(owner).toScreen(dialog);
    }
    public Displayable createScreen() {
        dialog.setFullScreen(true);
        return new KeyInputCanvas(dialog);
    }
}
