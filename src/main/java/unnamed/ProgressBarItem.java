/*
 * Text item with a progress bar painted below its text from three nine-patch images: background,
 * fill and frame, drawn in that order. A determinate ProgressState gives a fill proportional to
 * current over max with a white percentage label. An indefinite one gives a fixed-width fill
 * sliding back and forth: the timer queue calls update, which posts run to the UI to recompute
 * phase. setProgress must be called before painting, because paintText and run read progress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressBarItem extends MultiLineTextItem implements Runnable, TimedTask {
    private final NinePatchImage background;
    private final NinePatchImage fill;
    private final NinePatchImage frame;
    private final long startTime;
    private int barWidth;
    private double phase;
    private String percentText = "";
    private ProgressState progress;
    private final TextEventQueue titleQueue = new TextEventQueue(this, null);

    public ProgressBarItem(UiController ui) {
        super(ui);
        this.background = new NinePatchImage(96, ui);
        this.fill = new NinePatchImage(98, ui);
        this.frame = new NinePatchImage(97, ui);
        this.startTime = System.currentTimeMillis();
    }

    public void onChange(ObservableModel model) {
        if(model instanceof TextState) {
            super.onChange(model);
        } else if(model instanceof ProgressState) {
            ProgressState pm = (ProgressState)model;
            ListenerTimer timer = AppController.getInstance().getTimerQueue();
            if(pm.isIndefinite()) {
                // Only indefinite progress stays subscribed to timer ticks; resetting phase to 0
                // puts the fill at the left edge.
                timer.addListener(this);
            } else {
                timer.removeListener(this);
            }
            this.phase = 0.0D;
            // Integer math truncates: current 3, max 8 gives 300 / 8 = 37, shown as "37%"; max
            // must be non-zero.
            this.percentText = new StringBuffer().append(100 * pm.getCurrent() / pm.getMax()).append('%').toString();
            this.repaint();
        }
    }

    protected void paintText(Graphics graphics, int x, int y, int width, int height, int scrollOffset) {
        // When the item is taller than getWidth(), which includes the bar height, the content
        // moves down by half the spare space.
        y += Math.max(0, height - this.getWidth()) / 2;
        super.paintText(graphics, x, y, width, height, scrollOffset);
        int barHeight = this.computeBarHeight();
        int y0 = y - scrollOffset + super.getWidth();
        // The bar is centered horizontally in the given width.
        int x0 = x + (width - this.barWidth) / 2;
        this.background.drawAnchored(graphics, x0, y0, Math.max(this.barWidth, this.background.getMinWidth()), Math.max(barHeight, this.background.getMinHeight()), 0);
        int minWidth = this.fill.getMinWidth();
        int fillWidth;
        if(this.progress.isIndefinite()) {
            fillWidth = 2 * minWidth;
        } else {
            // Example: fill minimum 10, barWidth 110, current 1 of 4 gives 10 + 100 * 1 / 4 = 35.
            fillWidth = minWidth + (this.barWidth - minWidth) * this.progress.getCurrent() / this.progress.getMax();
        }
        // Phase 0 puts the fill at the left edge and 1 at the right; determinate progress keeps
        // phase at 0.
        this.fill.drawAnchored(graphics, x0 + (int)((double)(this.barWidth - fillWidth) * this.phase), y0, Math.max(fillWidth, minWidth), Math.max(barHeight, this.fill.getMinHeight()), 0);
        if(!this.progress.isIndefinite()) {
            graphics.setColor(16777215);
            graphics.setFont(font);
            // Anchor 17 is HCENTER | TOP, so x is the label's center.
            graphics.drawString(this.percentText, x + width / 2, y0 + (barHeight - font.getHeight()) / 2, 17);
        }
        this.frame.drawAnchored(graphics, x0, y0, Math.max(this.barWidth, this.frame.getMinWidth()), Math.max(barHeight, this.frame.getMinHeight()), 0);
    }

    public long getTime() {
        return 100L;
    }

    protected int getInsetX() {
        return this.computeBarHeight();
    }

    public void update() {
        this.ui.postRunnable(this);
    }

    public void run() {
        if(this.progress.isIndefinite() && this.barWidth > 0) {
            // Maps the sine into 0..1; with the 300 divisor one full sweep and back takes about
            // 1885 ms. Skipped until layout has set a positive barWidth.
            this.phase = (Math.sin((double)(System.currentTimeMillis() - this.startTime) / 300.0D) + 1.0D) / 2.0D;
            this.repaint();
        }
    }

    public void setProgress(ProgressState model) {
        this.swapModel(this.progress, model);
        this.progress = model;
    }

    public void measure(Size out) {
        super.measure(out);
        out.setHeight(out.getHeight() + this.computeBarHeight());
    }

    public int getWidth() {
        return super.getWidth() + this.computeBarHeight();
    }

    private int computeBarHeight() {
        // The larger of the background and fill minimum heights, capped at two font lines:
        // minimums 12 and 20 with a 14-pixel font give min(28, 20) = 20.
        return Math.min(2 * font.getHeight(), Math.max(this.background.getMinHeight(), this.fill.getMinHeight()));
    }

    private int computeMinBarWidth() {
        return this.background.getMinWidth();
    }

    public void layout(Rect rect) {
        super.layout(rect);
        // Leaves one bar height of margin on each side but never goes below the background's
        // minimum width: rect width 200 and bar height 20 give 160.
        this.barWidth = Math.max(rect.getWidth() - 2 * this.computeBarHeight(), this.computeMinBarWidth());
    }

    public TitleListener getTitleListener() {
        return this.titleQueue;
    }

    static ProgressState getProgress(ProgressBarItem item) {
        return item.progress;
    }

    static UiController getUi(ProgressBarItem item) {
        return item.ui;
    }
}
