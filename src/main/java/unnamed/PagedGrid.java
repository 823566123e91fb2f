/*
 * Lays out a model's items as a grid of square cells and pages through them when they do not fit.
 * On each paint, paintContent works out the cell size, column and row counts, page and grid
 * origin. It stores these in fields that the hit tests, selection moves and getGlobalIndex read
 * later, so those give meaningful results only after a paint. When the grid pages, the reserved
 * cell shows the model's selected item. nextPage advances the page, and the next paint wraps the
 * page number.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PagedGrid extends AlignedWidget {

    /**
     * At least 1; the cell size is the shorter side of the area divided by this.
     */
    private final int shorterSideCells;

    /**
     * -1 sizes cells by the shorter side alone.
     */
    private final int widerSideCells;

    private final LabelPainter cellRenderer;

    private ItemList model;

    private boolean paged;

    private int page;

    private int columns;

    private int rows;

    private int originX;

    private int originY;

    private int cellWidth;

    private int cellHeight;

    /**
     * Index of the highlighted cell within the current page, not within the model; getGlobalIndex
     * adds the page offset.
     */
    private volatile int selectedIndex;

    /**
     * Highlight background, rebuilt only when the cell width or height changes.
     */
    private Image cachedImage;

    public PagedGrid(UiController ui, int shorterSideCells, int widerSideCells) {
        super(ui);
        setActive(false);
        this.shorterSideCells = Math.max(1, shorterSideCells);
        this.widerSideCells = widerSideCells;
        cellRenderer = new LabelPainter(ui);
        cellRenderer.setImagePosition(1);
    }

    public void setModel(ItemList model) {
        swapModel(this.model, model);
        this.model = model;
    }

    protected void paintContent(Graphics g, int x, int y, int width, int height) {
        // Cells are square, using the smaller of the two per-side sizes. Example: in 240x320 with
        // 4 and 6 cells, the sizes are 60 and 53, so cells are 53 pixels. That gives 4 columns and
        // 6 rows.
        int sCellSize = Math.min(width, height) / shorterSideCells;
        int wCellSize = 0;
        if (widerSideCells != -1) {
            wCellSize = Math.max(width, height) / widerSideCells;
        }
        int cellSize;
        if (wCellSize > 0) {
            cellSize = Math.min(wCellSize, sCellSize);
        } else {
            cellSize = sCellSize;
        }

        // An area too small for one cell paints nothing and leaves the previous layout fields as
        // they were.
        if (cellSize == 0) {
            return;
        }

        columns = Math.max(1, width / cellSize);
        rows = Math.max(1, height / cellSize);

        int size = model.getCount();
        int cellCount = rows * columns;

        // when paging, the last cell of each page is reserved for the paging item
        int availableCells = cellCount;
        // A one-cell grid never pages, since reserving its only cell would leave none for items;
        // when everything fits, the page resets to 0.
        if (1 < availableCells && availableCells < size) {
            availableCells--;
            // Example: 20 items on 3x3 cells leave 8 per page. 20 / 8 = 2, plus 1 for the
            // remainder, gives 3 pages. A page number from nextPage wraps modulo that.
            int maxPages = size / availableCells + Math.min(1, size % availableCells);
            page %= maxPages;
            paged = true;
        } else {
            page = 0;
            paged = false;
        }

        int baseOffset = page * availableCells;

        // Width and height can differ from cellSize because the spare space is shared out; e.g.
        // 240 / 4 = 60 wide and 320 / 6 = 53 high.
        cellWidth = width / columns;
        cellHeight = height / rows;

        if (cachedImage == null || cachedImage.getWidth() != cellWidth || cachedImage.getHeight() != cellHeight) {
            cachedImage = ImageFactory.createSolidImage(0xC8CCCCCC, cellWidth, cellHeight);
        }
        
        // Divider lines stop a seventh of the cell short of each end.
        int dx = cellWidth / 7;
        int dy = cellHeight / 7;

        // Centres the grid, splitting the integer-division remainder equally on both sides.
        originX = x + (width - columns * cellWidth) / 2;
        originY = y + (height - rows * cellHeight) / 2;

        int cellIndex = 0;
        int offset = baseOffset;

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Counts this cell and those after it, plus one for the paging cell. The break
                // leaves only the column loop; each later row then breaks at once, because offset
                // has stopped growing.
                int cellsLeft = size - offset + (paged ? 1 : 0);
                if (cellsLeft <= 0) {
                    break;
                }
                // Cells past the last item, or past the page's item cells, show the model's
                // selected item; on the last page that cell comes right after the final item.
                ImageState cell = offset < size && cellIndex < availableCells ? model.getItem(offset) : model.getSelectedItem();

                int x1 = originX + column * cellWidth;
                int y1 = originY + row * cellHeight;

                if (selectedIndex == cellIndex) {
                    g.drawImage(cachedImage, x1, y1, 0);
                }

                g.setColor(0x707070);
                // A vertical divider is drawn only when another cell follows in this row, and a
                // horizontal one only when a cell sits directly below.
                if (column != columns - 1 && cellsLeft > 1) {
                    int x2 = x1 + cellWidth;
                    g.drawLine(x2, y1 + dy, x2, y1 + cellHeight - dy);
                }
                if (row != rows - 1 && cellsLeft > columns) {
                    int y2 = y1 + cellHeight;
                    g.drawLine(x1 + dx, y2, x1 + cellWidth - dx, y2);
                }

                cellRenderer.paint(cell, g, x1, y1, cellWidth, cellHeight);
                cellIndex++;
                offset++;
            }
        }
    }

    protected void prepareLayout(Size out) {
        int size = model.getCount();
        // The preferred size is a near-square arrangement with floor(sqrt(count)) rows and enough
        // columns, times the largest measured item. Example: 10 items give 3 rows and 4 columns.
        int gridRows = Math.max(1, (int) Math.sqrt(size));
        int gridCols = size / gridRows + Math.min(size % gridRows, 1);
        out.set(0, 0);
        Size cellSize = new Size();
        for (int i = 0; i < size; i++) {
            cellRenderer.measure(this.model.getItem(i), cellSize);
            out.include(cellSize);
        }
        out.set(out.getWidth() * gridCols, out.getHeight() * gridRows);
    }

    public boolean isLastCellOnPage(int x, int y) {
        if (paged && cellWidth != 0 && cellHeight != 0 && contains(x, y)) {
            int cellsPerPage = rows * columns - (paged ? 1 : 0);
            int column = (x - originX) / cellWidth;
            int row = (y - originY) / cellHeight;
            // The paging cell sits right after the items shown on this page. Example: with 20
            // items and 8 per page, page 2 shows 4 items, so cell index 4 is the paging cell.
            return row * columns + column == Math.min(model.getCount() - page * cellsPerPage, cellsPerPage);
        } else {
            return false;
        }
    }

    public int cellIndexAt(int x, int y) {
        if (cellWidth != 0 && cellHeight != 0 && contains(x, y)) {
            int column = (x - originX) / cellWidth;
            int row = (y - originY) / cellHeight;
            if (0 <= column && column < columns && 0 <= row && row < rows) {
                int cellsPerPage = rows * columns - (paged ? 1 : 0);
                int pagingOffset = page * cellsPerPage;
                int cellIndex = row * columns + column;
                // Only cells holding items map to a model index; the paging cell and empty cells
                // give -1. Example: on page 1 with 8 per page, cell 3 maps to 11.
                if (cellIndex < Math.min(model.getCount() - pagingOffset, cellsPerPage)) {
                    return pagingOffset + cellIndex;
                }
            }
        }
        return -1;
    }

    public void nextPage() {
        if (paged) {
            // Not bounded here; paintContent wraps it modulo the page count on the next paint.
            page++;
            selectedIndex = 0;
            repaint();
        }
    }

    public void onChange(ObservableModel model) {
        invalidate();
    }

    public void selectNext() {
        // Counts painted cells up to rows * columns, so on a paged grid it includes the paging
        // cell; with an empty model the selection stays 0.
        int count = Math.min(columns * rows, model.getCount());
        selectedIndex = count == 0 ? 0 : ++selectedIndex % count;
        repaint();
    }

    public void selectPrevious() {
        int count = Math.min(columns * rows, model.getCount());
        --selectedIndex;
        if (selectedIndex < 0) {
            selectedIndex = count - 1;
        }
        repaint();
    }

    public void selectUp() {
        int count = Math.min(columns * rows, model.getCount());
        // Moving up from the top row wraps to the lowest row that has a cell in this column,
        // trying rows from the bottom. Example: 3 columns, 3 rows and 7 cells, starting from index
        // 2. The first try gives 8, which is too high, and the next gives 5.
        selectedIndex -= columns;
        if (selectedIndex < 0) {
            int rowsMult = rows - 1;
            do {
                selectedIndex = wrapIndex(selectedIndex + columns) + rowsMult-- * columns;
            } while (selectedIndex >= count);
        }
        repaint();
    }

    public void selectDown() {
        int count = Math.min(columns * rows, model.getCount());
        // Moving down past the last cell wraps to the same column in the top row; with 3 columns
        // and 7 cells, 5 goes to 8, which wraps to 2.
        selectedIndex += columns;
        if (selectedIndex >= count) {
            selectedIndex = wrapIndex(selectedIndex);
        }
        repaint();
    }

    public int getGlobalIndex() {
        // Each earlier page holds rows * columns cells minus the paging cell; e.g. 8 per page,
        // page 2 and selection 3 give model index 19.
        int count = page * (columns * rows - (paged ? 1 : 0));
        return count + selectedIndex;
    }

    void resetSelection() {
        selectedIndex = 0;
        setActive(false);
    }

    private int wrapIndex(int paintIndex) {
        return paintIndex < columns ? paintIndex : paintIndex % columns;
    }
}
