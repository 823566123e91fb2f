/*
 * Lays child widgets out in one horizontal row within its layout manager's width, and forwards
 * focus, bounds and index events to that manager. layoutChildren sums preferred widths with
 * padding, spreads spare width by expandWeight, and narrows expanding LabelledButtons when the row
 * overflows. It then places each widget by its horizontal alignment bits, sets the row height to
 * the tallest widget, and places each widget by its vertical bits. paint and setBounds shift by
 * the row origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RowLayout extends WidgetContainer {
    /**
     * Row alignment in the manager width: 0 centers, 4 is left, 8 is right; any other value leaves
     * originX unchanged.
     */
    protected int alignment = 4;

    protected boolean acceptsWidget(BaseWidget widget) {
        // Only the focused widget is accepted, and only while nothing is pressed.
        return this.layoutManager.pressed == null && widget == this.layoutManager.focusedWidget;
    }

    protected void setWidgetFocus(BaseWidget widget, boolean verticalTraverse) {
        this.layoutManager.moveFocus(widget, false, verticalTraverse);
    }

    public void invalidate() {
        // The manager is also marked, so it lays out again too.
        this.needsLayout = true;
        if(this.layoutManager != null) {
            this.layoutManager.needsLayout = true;
        }
    }

    protected final void layoutChildren() {
        BaseWidget[] widgets = this.widgets;
        int[] min = new int[widgets.length];
        int minWidth = 0;
        int totalExpandWeight = 0;
        int buttonsWeight = 0;
        int buttonsWidth = 0;
        for(int i = 0; i < widgets.length; i++) {
            BaseWidget widget = widgets[i];
            min[i] = widget.getPrefWidth();
            minWidth += min[i] + widget.paddingLeft + widget.paddingRight;
            totalExpandWeight += widget.expandWeight;
            if((widget instanceof LabelledButton) && widget.expandWeight > 0) {
                buttonsWidth += min[i] + widget.paddingLeft + widget.paddingRight;
                buttonsWeight += widget.expandWeight;
            }
        }
        // Any expanding widget stretches the row to the full manager width; otherwise the row
        // keeps its natural width.
        this.width = totalExpandWeight > 0 ? this.layoutManager.width : minWidth;
        switch(alignment) {
            case 0:
                this.originX = this.layoutManager.width - this.width >> 1;
                break;
            case 4:
                this.originX = 0;
                break;
            case 8:
                this.originX = this.layoutManager.width - this.width;
                break;
        }
        int currentX = 0;
        for(int i = 0; i < widgets.length; i++) {
            BaseWidget widget = widgets[i];
            // Spare width is split by weight: manager 240, natural 180, weights 1 and 2 give 20
            // and 40. Integer division can leave a few pixels unused, and an overflowing row gives
            // 0.
            int expandedWidth = totalExpandWeight > 0 ? Math.max(0, (this.width - minWidth) * widget.expandWeight / totalExpandWeight) : 0;
            int spaceWithoutButtons = minWidth - buttonsWidth;
            if(minWidth > this.layoutManager.width && (widget instanceof LabelledButton) && widget.expandWeight > 0) {
                // Each expanding button gets a weighted share of the width left after the other
                // widgets: manager 200, natural 260 with buttons taking 120 and weighing 2 leaves
                // 60, so a weight-1 button gets 30. A non-positive share keeps the preferred
                // width.
                int candidate = (this.layoutManager.width - spaceWithoutButtons) * widget.expandWeight / buttonsWeight;
                min[i] = candidate > 0 ? candidate : min[i];
            }
            // Bits 12 pick horizontal placement inside the widget's slot: 0 centers in the spare
            // share, 4 is left, 8 is right, 12 stretches across it.
            switch(widget.align & 12) {
                case 0:
                    widget.width = min[i];
                    widget.innerX = currentX + widget.paddingLeft + (expandedWidth >> 1);
                    break;
                case 4:
                    widget.width = min[i];
                    widget.innerX = currentX + widget.paddingLeft;
                    break;
                case 8:
                    widget.width = min[i];
                    widget.innerX = currentX + widget.paddingLeft + expandedWidth;
                    break;
                case 12:
                    widget.width = min[i] + expandedWidth;
                    widget.innerX = currentX + widget.paddingLeft;
                    break;
            }
            // The slot always includes the spare share, whether or not the widget stretches into
            // it.
            currentX += widget.paddingLeft + min[i] + expandedWidth + widget.paddingRight;
        }
        this.height = 0;
        for(int i = 0; i < widgets.length; i++) {
            BaseWidget widget = widgets[i];
            // min now holds preferred heights, reusing the width array.
            min[i] = widget.getPrefHeight();
            this.height = Math.max(this.height, min[i] + widget.paddingBottom + widget.paddingTop);
        }
        for(int i = 0; i < widgets.length; i++) {
            BaseWidget widget = widgets[i];
            // Bits 3 pick vertical placement: 0 centers, 1 is top, 2 is bottom, 3 fills. In the
            // centered formula the whole sum is halved: height 30, widget 20, bottom 2, top 4 give
            // (30 - 20 - 2 + 4) >> 1 = 6.
            switch(widget.align & 3) {
                case 0:
                    widget.height = min[i];
                    widget.innerY = this.height - widget.height - widget.paddingBottom + widget.paddingTop >> 1;
                    break;
                case 3:
                    widget.height = this.height - widget.paddingBottom - widget.paddingTop;
                    widget.innerY = widget.paddingTop;
                    break;
                case 2:
                    widget.height = min[i];
                    widget.innerY = this.height - widget.height - widget.paddingBottom;
                    break;
                case 1:
                    widget.height = min[i];
                    widget.innerY = widget.paddingTop;
                    break;
            }
        }
        this.needsLayout = false;
    }

    protected final void paint(Graphics graphics) {
        // Children paint in row coordinates; the matching reverse translate restores the caller's
        // origin.
        graphics.translate(this.originX, this.originY);
        this.paintWidgets(graphics, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        graphics.translate(-this.originX, -this.originY);
    }

    protected final void setBounds(int x, int y, int newWidth, int newHeight) {
        if(this.layoutManager != null) {
            // Adds the row origin to turn row-local coordinates into the manager's.
            this.layoutManager.setBounds(this.originX + x, this.originY + y, newWidth, newHeight);
        }
    }

    public final void setWidgetIndex(BaseWidget source, int eventType) {
        if(this.layoutManager != null) {
            this.layoutManager.setWidgetIndex(source, eventType);
        }
    }
}
