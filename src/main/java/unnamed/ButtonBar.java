/*
 * Lays out a row of KeyButtons across a given width, giving each a share in proportion to its
 * weight, then paints the row and hit-tests points against it. The constructor sums the button
 * weights plus a margin weight. layout must run before paint, buttonAt or contains, since those
 * use the stored position and each button's own layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ButtonBar {
    private KeyButton[] buttons;
    private int height;
    private int width;
    private int totalWidth;
    private int totalWeight;
    private int unitWidth;
    private int marginWeight;
    private int buttonCount;
    private int y;
    private int x;

    public ButtonBar(KeyButton[] buttons) { this(buttons, 0); }

    public ButtonBar(KeyButton[] buttons, int marginWeight) {
        this.buttonCount = buttons.length;
        this.buttons = buttons;
        this.marginWeight = marginWeight;
        this.totalWeight = marginWeight;

        for (int i = 0; i < buttonCount; ++i)
            totalWeight += buttons[i].weight;
        }

    /**
     * Example: width 240, four buttons of weight 1 and marginWeight 2 give totalWeight 6, borders
     * 6 and unitWidth (240-6)/6 = 39. totalWidth is then 4*39+6 = 162, and the row starts
     * (240-162)/2 = 39 pixels in.
     */
    public void layout(int width, int height, int dx, int dy) {
        this.width = width;
        this.height = height;
        this.x = dx;
        this.y = dy;
        // Two pixels separate each adjacent pair of buttons.
        int bordersWidth = (buttonCount - 1) << 1;
        this.unitWidth = (width - bordersWidth) / totalWeight;
        totalWidth = (totalWeight - marginWeight) * unitWidth + bordersWidth;
        int buttonHeight = height - 2;

        int intX = this.x + ((width - totalWidth) >> 1);
        int intY = this.y + 1;

        for (int i = 0; i < buttonCount; ++i) {
            int buttonWidth = buttons[i].weight * unitWidth;
            buttons[i].layout(buttonWidth, buttonHeight, intX, intY);
            intX += buttonWidth + 2;
        }
    }

    public void paint(Graphics ga, boolean shift, boolean caps) {
        int clipTop = ga.getClipY();
        int clipHeight = ga.getClipHeight();

        // Draws nothing unless the bar's vertical span overlaps the clip. Each button is told
        // whether it is first or last in the row.
        if (y <= clipTop + clipHeight && y + height >= clipTop) {
            for (int i = 0; i < buttonCount; ++i)
                buttons[i].draw(ga, shift, caps, i == 0, i == (buttonCount - 1));
        }
    }

    public KeyButton buttonAt(int relX, int relY) {
        for (int i = 0; i < buttonCount; ++i) {
            if (buttons[i].contains(relX, relY))
                return buttons[i];
        }

        return null;
    }

    public boolean contains(int relX, int relY) {
        // Both edges are inclusive.
        return  relX >= x && relX <= x + this.width &&
                relY >= y && relY <= y + this.height;
    }
}
