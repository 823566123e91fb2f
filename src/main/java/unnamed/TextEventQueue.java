package unnamed;

import java.util.Vector;

class TextEventQueue implements TitleListener, Runnable {
    private final Vector events;
    private String pendingText;
    private final ProgressBarItem owner;

    private TextEventQueue(ProgressBarItem owner) {
        this.owner = owner;
        events = new Vector();
    }

    public void run() {
        final PendingAction event;

        synchronized (events) {
            event = (PendingAction) events.firstElement();
            events.removeElementAt(0);
        }

        final TextState textModel = owner.getModel();

        switch (event.actionId) {
            case 1:
                if (ProgressBarItem.getProgress(owner) != null) {
                    ProgressBarItem.getProgress(owner).setMax(event.firstArg);
                    ProgressBarItem.getProgress(owner).setIndefinite(false);
                }

                break;

            case 2:
                if (ProgressBarItem.getProgress(owner) != null) {
                    ProgressBarItem.getProgress(owner).setCurrent(Math.min(Math.max(0, event.firstArg), ProgressBarItem.getProgress(owner).getMax()));
                    ProgressBarItem.getProgress(owner).setIndefinite(false);
                }

                break;

            case 3:
                if (textModel != null) {
                    textModel.setText(event.text);
                }

                break;

            case 4:
                if (textModel != null) {
                    pendingText = textModel.getText();
                    textModel.setText(event.text);
                }

                break;

            case 5:
                if (pendingText != null) {
                    if (textModel != null) {
                        textModel.setText(pendingText);
                    }

                    pendingText = null;
                }
                break;
        }
    }

    private void enqueue(PendingAction event) {
        synchronized (events) {
            events.addElement(event);
        }

        ProgressBarItem.getUi(owner).postRunnable(this);
    }

    public void setSubtitle(String text) {
        enqueue(new PendingAction(this, 4, -1, text));
    }

    public void clear() {
        enqueue(new PendingAction(this, 5, -1, null));
    }

    public void setTitle(String text) {
        enqueue(new PendingAction(this, 3, -1, text));
    }

    public void onIncrement(int value) {
        enqueue(new PendingAction(this, 1, value, null));
    }

    public void onDecrement(int value) {
        enqueue(new PendingAction(this, 2, value, null));
    }

    TextEventQueue(ProgressBarItem owner, Object marker) {
        this(owner);
    }
}
