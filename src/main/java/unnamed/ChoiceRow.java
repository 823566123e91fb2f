/*
 * Pairs a free-text field with a button that shows a chosen MapPoint, and only one of the two sits
 * in the host's row at a time. setSelectedItem replaces that widget in place when the selection
 * changes between null and non-null. swapContents exchanges text, labels and selections between
 * two rows.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class ChoiceRow {
    InputTextField textRow;
    LabelledButton itemRow;
    final LabelledButton labelRow;
    MapPoint selectedItem;
    private final RouteEditorScreen host;
    
    ChoiceRow(RouteEditorScreen host) {
        this.host = host;
        itemRow = new LabelledButton(RouteEditorScreen.getManager(host), null);
        itemRow.setForceTraversal(true);
        labelRow = new LabelledButton(RouteEditorScreen.getManager(host), null
            , RouteEditorScreen.getMapImage(host));
        if (((GameCanvas)host).hasPointerEvents()) {
            labelRow.setLabel("xxx");
        }
        labelRow.setForceTraversal(true);
        labelRow.setSkipOnVerticalTraversal(false);
        textRow = new InputTextField(RouteEditorScreen.getManager(host), ""
            , "...", KeyboardController.MODE_ALTERNATE, RouteEditorScreen.getHints(host));
        itemRow.setAlign(15).setExpandWeight(1);
        textRow.setAlign(15).setExpandWeight(1);
    }
    
    /**
     * Returns the button while a point is selected and the text field otherwise, which is the
     * widget currently placed in the host.
     */
    BaseWidget activeRow() {
        if (selectedItem != null) {
            return itemRow;
        }
        return textRow;
    }
    
    void setSelectedItem(MapPoint p) {
        // Read before selectedItem changes, so this is the position of the widget about to be
        // replaced.
        int rowIndex = activeRow().getParentX();
        // True only when the selection goes between null and non-null, for example from null to a
        // point; going from one point to another keeps the same widget.
        boolean remove = p != null ^ selectedItem != null;
        if (remove) {
            ((GameFrame)host).removeRows(rowIndex, 1);
        }
        
        selectedItem = p;
        
        if (remove) {
            ((GameFrame)host).insertRow(activeRow(), rowIndex, 1);
        }
        
        if (selectedItem != null) {
            itemRow.setLabel(RouteEditorScreen.truncatedPointName(selectedItem, RouteEditorScreen.getOffsetX(
                    host) > RouteEditorScreen.getOffsetY(host) ? 35 : 20));
        }
        
        ((Canvas)host).repaint();
    }
    
    void swapContents(ChoiceRow other) {
        String text = textRow.getText();
        textRow.setText(other.textRow.getText());
        other.textRow.setText(text);
        
        text = itemRow.getLabel();
        itemRow.setLabel(other.itemRow.getLabel());
        other.itemRow.setLabel(text);

        // Holds the other row's point before it is overwritten, so that the two selections end up
        // exchanged.
        MapPoint p = other.selectedItem;
        other.setSelectedItem(selectedItem);
        setSelectedItem(p);
    }
    
    public String toString() {
        return selectedItem != null ? RouteEditorScreen.truncatedPointName(selectedItem, -1) : textRow.getText();
    }
}
