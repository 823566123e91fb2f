/*
 * Paints a list widget, hidden at first, as a nine-patch frame centred at two thirds of the canvas
 * width. The frame holds rows of 34 pixels, each with an optional icon on the left and text on the
 * right. Below it comes a back bar, and when the list overflows a scroll track is drawn on the
 * right. The rows come from a TripDescriptionList that notifies this widget on change, which
 * resets the ScrollBar and repaints. paint stores the frame edges in fields that the touch
 * handlers then use, so hit testing follows the last painted layout.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableList extends CanvasWidget implements ValueListener, Measurable
{
    private ScrollBar scroller;
    private int frameLeft;
    private int frameRight;
    private int frameTop;
    private int frameBottom;
    private int scrollOffset;
    private int visibleRows;
    private boolean dragging;
    private NinePatchImage frameRenderer;
    /**
     * Package-visible row model; the constructor registers this widget as its listener.
     */
    TripDescriptionList items = new TripDescriptionList();

    public ScrollableList(AppCanvas canvas)
    {
        super(canvas);
        setVisible(false);
        this.scroller = new ScrollBar(this);
        resetScroller();
        items.addListener(this);
    }

    void onSizeChanged(int w, int h)
    {
        // Canvas height minus 26 and 34 pixels, divided into 34-pixel rows, less one; e.g. height
        // 320 gives 260 / 34 = 7, minus 1 = 6 rows.
        this.visibleRows = (getCanvasHeight() - 26 - 34) / 34 - 1;
        resetScroller();
    }

    private void resetScroller()
    {
        scroller.recalcThumb();
        scroller.update(true);
    }

    void paint(Graphics g)
    {
        Font oldFont = g.getFont();
        int oldColor = g.getColor();
        // Returns before the font or colour are changed, so nothing needs restoring.
        if (items.isEmpty())
        {
            return;
        }

        NinePatchImage frameImage = getFrameRenderer();
        int count = Math.min(visibleRows, items.getCount());
        int contentWidth = 2 * getCanvasWidth() / 3;
        int contentHeight = count * 34;
        int frameWidth = frameImage.getOuterWidth(contentWidth);
        int frameHeight = frameImage.getOuterHeight(contentHeight);
        frameLeft = (getCanvasWidth() - frameWidth) / 2;
        frameRight = frameLeft + frameWidth;
        frameTop = 34 + frameImage.getPaddingTop();
        frameBottom = frameTop + contentHeight;
        frameImage.drawAnchored(g, frameLeft, 34, frameWidth, frameHeight, 20);
        final int fontColor = 0xFFFFFF;
        g.setColor(fontColor);
        g.setFont(Fonts.normal);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int contentStartX = frameLeft + frameImage.getPaddingLeft();
        int contentEndX = contentStartX + contentWidth;
        // Clips to the content area so the extra row drawn below and the part of the top row
        // scrolled away stay hidden.
        g.clipRect(contentStartX, frameTop, contentWidth, contentHeight);
        int yOffset = scroller.getScrollPos();
        // Splits the pixel scroll position into whole rows and a remainder; e.g. 50 gives
        // indexOffset 1 and rows starting 16 pixels above frameTop.
        int indexOffset = yOffset / 34;
        int y0 = frameTop - yOffset % 34;
        int yDelta = (34 - g.getFont().getHeight()) / 2;
        int lastIndex = items.getCount() - 1;
        final UiController ui = getUi();
        // Draws one row more than fits, so a partly scrolled row fills the bottom.
        for (int i = 0; i < count + 1; ++i)
        {
            int y = y0 + i * 34;
            int index = i + indexOffset;
            if (index <= lastIndex)
            {
                Image image = null;
                if (items.getLineType(index) != -1)
                {
                    image = ui.getImage(items.getLineType(index));
                }

                if (image != null)
                {
                    g.drawImage(image, contentStartX, y + 17, 6);
                }

                g.drawString(items.getLineText(index), contentEndX, y + yDelta, 24);
                // A separator goes under every row except the last.
                if (index < lastIndex)
                {
                    g.setColor(7368816);
                    g.drawLine(contentStartX, y + 34, contentEndX, y + 34);
                    g.setColor(fontColor);
                }
            }
        }

        // Restores the caller's clip before the back bar is drawn outside the list.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        String back = new StringBuffer().append(Messages.get(779)).append(" > '").append(Messages.get(40)).append('\'').toString();
        // Falls back to the small font when the label would not fit the content width.
        if (Fonts.normal.stringWidth(back) >= contentWidth)
        {
            g.setFont(Fonts.small);
        }

        int frameEndY = 34 + frameHeight;
        int barHeight = Math.max(34, frameImage.getMinHeight());
        frameImage.drawAnchored(g, frameLeft, frameEndY, frameWidth, barHeight, 20);
        g.drawString(back, getCanvasWidth() / 2, frameEndY + (barHeight - g.getFont().getHeight()) / 2, 17);
        if (hasOverflow())
        {
            int x = frameRight + 2;
            int scrollEnd = frameBottom - 1;
            int xMid = x + ScrollBar.getWidth() / 2 - 1;
            g.setColor(12632256);
            g.drawLine(xMid, frameTop, xMid, scrollEnd);
            ++xMid;
            g.setColor(8421504);
            g.drawLine(xMid, frameTop, xMid, scrollEnd);
            ++xMid;
            g.setColor(4210752);
            g.drawLine(xMid, frameTop, xMid, scrollEnd);
            this.scroller.draw(g, x, frameTop, ui);
        }

        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    private NinePatchImage getFrameRenderer()
    {
        if (frameRenderer == null)
        {
            frameRenderer = new NinePatchImage(123, getUi());
        }

        return frameRenderer;
    }

    public void loadProperties(PropertyBag properties)
    {
        if (properties != null)
        {
            items.loadTripInfo(properties);
        }
    }

    public void unloadProperties(PropertyBag properties)
    {
        items.loadPublicTransportInfo(properties);
    }

    private void scrollBy(int delta, boolean adjust)
    {
        scroller.scrollBy(delta);
        scroller.update(adjust);
        repaintCanvas();
    }

    public void scrollUp()
    {
        scrollBy(-34, true);
    }

    public void scrollDown()
    {
        scrollBy(34, true);
    }

    public void onDrag(int screenDelta)
    {
        // scrollOffset tracks the pointer position from the drag deltas, starting from the value
        // setScrollOffset stores.
        scrollOffset -= screenDelta;
        if (dragging && hasOverflow())
        {
            if (scroller.onDrag(scrollOffset - frameTop))
            {
                repaintCanvas();
            }
        }
        else
        {
            scrollBy(screenDelta, false);
        }

    }

    public boolean onPointerPressed(int x, int y)
    {
        // Only presses right of the frame and within the row area start a thumb drag; dragging
        // stays set even without overflow, and onDrag then scrolls the content instead.
        dragging = x > frameRight && frameTop <= y && y < frameBottom;
        return dragging && hasOverflow();
    }

    public boolean isTouchInside(int x, int y)
    {
        // Calling onPointerPressed here also updates dragging.
        return onPointerPressed(x, y) || x >= frameLeft && x <= frameRight && y >= frameTop && y <= frameBottom;
    }

    private boolean hasOverflow()
    {
        return items.getCount() > visibleRows;
    }

    public void setScrollOffset(int y)
    {
        scrollOffset = y;
        if (scroller.onPress(y - frameTop))
        {
            repaintCanvas();
        }
    }

    public int getSpacing(int yOffset)
    {
        return yOffset;
    }

    public int getViewportHeight()
    {
        return 34 * visibleRows;
    }

    /**
     * The full list length in pixels at 34 per row, set against getViewportHeight.
     */
    public int getWidth()
    {
        return 34 * items.getCount();
    }

    public void onChange(ObservableModel model)
    {
        resetScroller();
        repaintCanvas();
    }

    public TripDescriptionList getItems()
    {
        return items;
    }
}
