package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for item renderers.
 */
public abstract class AbstractTheme {

    /**
     * Return width of this renderer.
     *
     * @return width of this item.
     */
    public abstract int getWidth();

    /**
     * Return the visual height of item.
     *
     * @return height of this item.
     */
    public abstract int getHeight();

    /**
     * Return the minimal permitted width of this element.
     *
     * @return Minimal permitted width of this element.
     */
    public abstract int getMinWidth();

    /**
     * Draw the item in the given bounds.
     *
     * @param baseX    base X coordinate of the icon panel.
     * @param baseY    base Y coordinate of the icon panel.
     * @param width    the width of the icon panel.
     * @param height   the height of the icon panel.
     * @param selected set it to <code>true</code> if the icon is selected.
     * @param visible  also set it to <code>true</code> if the icon is visible.
     * @param ui       the ui controller of this view.
     */
    public abstract void drawItem(final Graphics g,
                                  final int baseX, final int baseY, final int width, final int height,
                                  final boolean selected, final boolean visible, UiController ui);

    public abstract void drawIcon(Graphics g, int minX, int i, int iconWidth, int iconHeight);

    public abstract void drawSelection(Graphics g, int baseX, int baseY, int w, int h);

    public abstract void drawBackground(Graphics g, int x, int y, int width, int height);

    public abstract void drawHighlight(Graphics g, int x, int y, int width, int height, UiController ui);

    public abstract void drawFocus(Graphics graphics, int x, int y, int width, final int height, UiController ui);

    public abstract void drawFrame(Graphics graphics, int itemX, int itemY, int iconWidth, int iconHeight,
                                   UiController ui);

    /**
     * Draw an overlay component. This implementation does nothing.
     *
     * @param graphics     The ready-to-draw graphics context.
     * @param baseX        base X coordinate of the icon panel.
     * @param baseY        base Y coordinate of the icon panel.
     * @param width        the width of the icon panel.
     * @param height       the height of the icon panel.
     * @param ui           the UI controller used for selecting colors and similar stuff.
     */
    public final void drawOverlay(final Graphics graphics,
                                  final int baseX, final int baseY, final int width, final int height,
                                  final UiController ui) {
        // Nothing.
    }

    /**
     * Return the amount of padding to apply on this item.
     *
     * @return amount of padding to apply.
     */
    public abstract int getPadding();

    /**
     * Return ideal width for container size calculation.
     * <p/>
     * Default value for this method returns simply the same as getMinWidth().
     *
     * @return ideal width of container element.
     */
    public int getPreferredWidth() {
        return getMinWidth();
    }

    /**
     * Return number of pixels to separate this item from previous ones; always zero.
     *
     * @return number of pixels to separate this item from previous ones.
     */
    public final int getGap() {
        return 0;
    }

    /**
     * Return the background color for a single item in this layout.
     *
     * @return background color for a single item in this layout.
     */
    public final int getBackgroundColor() {
        return 0xffffff;
    }

    /**
     * Limit the given width to the value that should be really used.
     *
     * @param width the width to test.
     * @return the width that should be really used.
     */
    protected int limitWidth(final int width) {
        return Math.min(Math.max(width, 0), 1);
    }

    public int getMinHeight() {
        return getMinWidth();
    }

    /**
     * Query the color to highlight rendered text with.
     */
    public int getHighlightColor() {
        return 0xffffffff;
    }

    /**
     * Get the color to use when highlighting keyboard focus.
     *
     * @return ARGB value of the color to use when highlighting keyboard focus.
     */
    public int getFocusColor() {
        return 0xffffffff;
    }

    /**
     * Get the color to use when drawing text/icon shadows.
     *
     * @return ARGB value of the color to use when drawing text/icon shadows.
     */
    public int getShadowColor() {
        return 0xff000000;
    }

    /**
     * Get the color to use when drawing text.
     *
     * @return ARGB value of the color to use when drawing text.
     */
    public int getTextColor() {
        return 0xffc2631d;
    }

    /**
     * Get the color to use when rendering component border.
     *
     * @return ARGB value of the color to use when rendering component border.
     */
    public int getBorderColor() {
        return 0xffc2631d;
    }

    /**
     * Get the color to use when drawing text denoting an error.
     *
     * @return ARGB value of the color to use when drawing text denoting an error.
     */
    public int getErrorColor() {
        return 0xff67101a;
    }

    /**
     * Get the color to use when drawing text denoting a warning.
     *
     * @return ARGB value of the color to use when drawing text denoting a warning.
     */
    public int getWarningColor() {
        return 0xfffaab66;
    }

    /**
     * Get the color to use when drawing disabled components.
     *
     * @return ARGB value of the color to use when drawing disabled components.
     */
    public int getDisabledColor() {
        return 0xffc2631d;
    }

}
