/*
 * Left-aligned, unpadded menu entry drawn as an optional icon followed by its label, both
 * vertically centred in the widget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuItemWidget extends LabelledButton {
    private final OptionMenu menu;

    public MenuItemWidget(OptionMenu menu, String text, Object iconKey) {
        super(OptionMenu.getUi(menu), text, iconKey);

        this.menu = menu;

        setAlign(Graphics.LEFT);
        setTextAlignment(8);
        setPadding(0, 0, 0, 0);
    }

    protected void paintBackground(Graphics g) {
        g.setColor(StyleDefaults.grayLine);
        g.fillRect(this.innerX, this.innerY, this.width, this.height);
    }

    public void paint(final Graphics g, final boolean focused) {
        {
            // The grey background is drawn only while pressed and not focused; in every other case
            // the area is left untouched.
            if (pressed && !focused) {
                paintBackground(g);
            }

            // A positive state adds a one-pixel black line along the top edge.
            if (getState() > 0) {
                g.setColor(StyleDefaults.blackLine);
                g.drawLine(innerX, innerY, innerX + width - 1, innerY);
            }

            // The label is black only when the item is neither focused nor pressed, and white
            // otherwise.
            if (!focused && !pressed) g.setColor(StyleDefaults.blackLine);
            else g.setColor(StyleDefaults.whiteLine);
        }

        {
            final OverlayImage icon;

            int x = innerX + paddingLeft;

            if (usePressedImage()) icon = toImage(imagePressedKey);
            else icon = toImage(imageKey);

            if (icon != null) {
                icon.paint(g, x, innerY + ((height - icon.getHeight()) >> 1));
                // The label starts after the icon plus the edgeHalf gap; without an icon it starts
                // at the left padding.
                x += icon.getWidth() + StyleDefaults.edgeHalf;
            }

            StyleDefaults.edgeInsets.drawString(g, label, x, innerY + (height >> 1),
                                            Graphics.LEFT | Graphics.VCENTER);
        }
    }

    /**
     * Returns true for every key event without acting on it.
     */
    public final boolean handleKeyEvent(final boolean pressed, final boolean down) {
        return true;
    }
}
