package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paged grid of icons, selectable by single key presses or by pointer.
 *
 */
public class PagedIconMenu extends CanvasWidget {

	/** Items painted by this Form. */
	private MenuItem[] icons;
	/** Number of pages that can be displayed for this Form. */
	private int pageCount;
	/** Number of columns in current screen configuration. */
	private volatile int columns;
	/** Number of rows in current screen configuration. */
	private volatile int rows;
	/** Number of icons to be painted per page. */
	private int perPage;
	/** Total number of icons. */
	private int iconCount;
	/** Background image. */
	private NinePatchImage panel;
	/** Width of one cell in the grid (ie one painted icon). */
	private int cellWidth;
	/** Height of one cell in the grid (ie one painted icon). */
	private int cellHeight;
	
	/** Image to highlight selected key (ie icon). */
	private Image highlightImage;
	/** Page displayed. From 0 to pageCount-1. */
	private volatile int pageIndex;
	/** Selected position within the page; 5 is the next-page arrow if there are several pages. */
	private volatile int selectedIndex;
	/** Menu header. May be null. */
	private final String header;
	private int headerHeight;
	/** Font container. */
	private final FontCache fonts;


	
	/**
	 * Creates a new Form that the user can navigate through. Assumes that <code>setIcons</code>
	 * will be called before it is used.
	 * 
	 * @param canvas where the Form is to be painted.
	 */
	public PagedIconMenu(AppCanvas canvas) {
		this(canvas, null, null);
	}
	
	public PagedIconMenu(AppCanvas canvas, String header) {
		this(canvas, null, header);
	}
	
	public PagedIconMenu(AppCanvas canvas, MenuItem[] icons, String header) {
		super(canvas);
		setVisible(false);
		this.header = header;
		
		fonts = AppController.getInstance().getBookmarkStore();
		setIcons(icons);
	}
	
	/**
	 * Updates the icons to be displayed on this Form.
	 * 
	 * @param newFlagIcons each grid-cell needs 1 icon. Ignored if null.
	 */
	public void setIcons(MenuItem[] newFlagIcons) {
		if ( newFlagIcons != null ) {
			icons = newFlagIcons;
			iconCount = icons.length;
			// More than six icons need paging. Each page then shows five icons and the sixth cell
			// holds the next-page arrow, e.g. 12 icons give ceil(12/5) = 3 pages. Up to six icons
			// fit on one page with no arrow.
			if (iconCount > 6) {
				perPage = 5;
				pageCount = (int) Math.ceil((double)iconCount/perPage);
			}
			else {
				perPage = 6;
				pageCount = 1;
			}
			pageIndex = 0;
			// Rows and columns depend on the icon count, so the grid is recomputed for the current
			// canvas size.
			onSizeChanged( getCanvasWidth(), getCanvasHeight() );
		}
	}
	
	public void selectAt(int x_pos, int y_pos) {
		int icon = findIcon(x_pos, y_pos, false);
		
		if ( icon != -1 ) {
			if ( pageCount > 1 ) {
				// -2 comes back only when there are several pages, for a tap on the arrow cell,
				// which is position 5.
				if ( icon == -2 ) // next page arrow
					icon = 5;
				else {
					int start = pageStartIndex();
					// findIcon returns an absolute icon index, but the selection is kept relative
					// to the page. With one page the start is 0 and the index needs no shift.
					icon -= start;
				}
			}
			
			if ( icon != selectedIndex ) {
				selectedIndex = icon;
				repaintCanvas();
			}
		}
	}
	
	// row 0 thru rows-1
	private int rowOf(int positionInPage) {
		// Returns -1 for a position beyond rows*columns cells.
		for (int i=1; i <= rows; ++i)
			if ( positionInPage < i*columns ) {
				return i-1;
			}
		return -1;
	}
	/** col 0 thru columns-1 */
	private int columnOf(int positionInPage) {
		return positionInPage < columns ? positionInPage : positionInPage % columns;
	}
	/** Position within page 0 thru perPage-1 */
	private int positionInPage(int iconIndex) {
		return iconIndex < perPage ? iconIndex : iconIndex % perPage;
	}
	/** Page, 0 thru [pageNumber-1] */
	private int pageOf(int iconIndex) {
		return iconIndex / perPage;
	}
	
	private int pageStartIndex() {
		return pageIndex*perPage;
	}
	
	private int pageEndIndex(int start_index) {
		return Math.min(iconCount, start_index+perPage);
	}
	
	/** Calculate global form layout. */
	private void layout(boolean forceRecalculate) {
		
		// The panel is created on first use, so painting and hit tests may call this before any
		// size change. A forced call also refreshes cell sizes after a resize.
		if ( panel == null || forceRecalculate ) {
			int width;
			Font font;
			
			if ( panel == null )
				panel = new NinePatchImage( 123, getUi() );
			
			width = getCanvasWidth() - 2 * panel.getPaddingLeft();
			
			// Same wrapping rule as in paint: the size-16 font, dropping to the small font when
			// the header takes more than one line, so headerHeight matches what is drawn. Without
			// a header, headerHeight stays 0.
			if ( header != null && header.length() > 0 ) {
				font = fonts.getFont(16);
				String[] have_label = ImageFactory.wrapText(header, width, font );
				if ( have_label.length > 1 ) {
					font = Fonts.smallFont;
					have_label = ImageFactory.wrapText(header, width, font );
				}
				headerHeight = panel.getOuterHeight( font.getHeight() * have_label.length );
			}
			
			// Needs columns and rows set by onSizeChanged, which only sets them once there are
			// icons.
			cellWidth = width / columns;
			int height = getCanvasHeight() - getScreenMode() - 2 * panel.getPaddingTop() - getHeaderHeight();
			cellHeight = height / rows;
			
			// The highlight is only rebuilt when the cell size changed.
			if ( highlightImage == null || highlightImage.getWidth() != cellWidth 
					|| highlightImage.getHeight() != cellHeight )
				highlightImage = ImageFactory.createSolidImage(0xc8cccccc, cellWidth, cellHeight);
		}
	}
	
	private void showNextPage() {
		// Both page moves wrap around and put the selection back on the first cell.
		pageIndex = (pageIndex + 1) % pageCount;
		selectedIndex = 0;
		repaintCanvas();
	}
	
	private void showPreviousPage() {
		pageIndex = pageIndex - 1 < 0 ? pageCount - 1 : pageIndex - 1;
		selectedIndex = 0;
		repaintCanvas();
	}
	
	public void nextPageIfAny() {
		if ( pageCount > 1 ) showNextPage();
	}
	
	public void showPreviousPageIfAny() {
		if ( pageCount > 1 ) showPreviousPage();
	}
	
	/**
	 * Checks if location x,y is located on the given position.
	 * @param x in local canvas coordinates
	 * @param y in local canvas coordinates
	 * @param index index of item to check
	 * @param row row where the item is in the grid, starting count from 0
	 * @return true if this Flag Menu is visible, and the click was done over the
	 * given cell.
	 */
	private boolean isCellAt(int x, int y, int index, int row) {
		
		layout(false);
		
		// The column comes from the position relative to the page start. For the arrow (start +
		// perPage) it is 5 % columns: column 1 of row 2 in portrait, column 2 of row 1 in
		// landscape. The caller supplies the row.
		int cellX = panel.getPaddingLeft() + (index - pageStartIndex()) % columns * cellWidth;
		int cellY = getHeaderHeight() + panel.getPaddingTop() + row * cellHeight;
		
		return isVisible()
				&& x >= cellX && x < cellX + cellWidth
				&& y >= cellY && y < cellY + cellHeight ;
	}
	
	private void drawGrid(Graphics g) {
		int padding_x = cellWidth / 5; 
		int padding_y = cellHeight / 5;
		
		int color = 0x707070;
		g.setColor(color);
		
		// All six cells get dividers whatever the page holds. A vertical line goes right of every
		// cell but the last column, a horizontal one below every row but the last.
		for (int i=0; i < 6; ++i) {
			int row = rowOf( positionInPage(i) );
			
			int x = panel.getPaddingLeft() + (i % columns) * cellWidth;
			int y = getHeaderHeight() + panel.getPaddingTop() + (row * cellHeight);
			
			if ( (i+1) % columns != 0 )
				g.drawLine(x+cellWidth, y+padding_y, x+cellWidth, y+cellHeight-padding_y);
			if ( row < rows-1 )
				g.drawLine(x+padding_x, y+cellHeight, x+cellWidth-padding_x, y+cellHeight);
		}
	}
	
	/**
	 * Used to compute the font width usually. Horizontal alignment (ie lineWidth) should
	 * be managed externally. 
	 */
	private int measureText(String str, Font stringFont) {
		// One space width is taken off the string width when centering text. Null text measures 0.
		return str == null ? 0 : stringFont.stringWidth(str) - stringFont.charWidth(' ');
	}
	
	/** Number of icons on the current page. */
	private int pageSize() {
		int startIndex = pageStartIndex();
		int endIndex = pageEndIndex(startIndex);
		return endIndex - startIndex;
	}
	
	private boolean isSelectable(int index) {
		// Only icons on the current page can be selected, plus position 5 when the arrow exists.
		if ( index < 0 ||
				index >= pageSize() && ( pageCount <= 1 || index != 5 ) )
			return false;
		else
			return true;
	}

	void paint(Graphics g) {
		int width = getCanvasWidth();
		int height = getCanvasHeight() - getScreenMode() - getHeaderHeight();
		
		// Icons set before a size was known leave columns or rows at 0, and layout divides by
		// both.
		if ( columns == 0 || rows == 0 ) 
			onSizeChanged(width, getCanvasHeight());
		layout(false);
		
		if ( header != null && header.length() > 0 ) {
			
			int stringWidth = width - 2 * panel.getPaddingLeft();
			
			Font font = fonts.getFont(16);
			String[] have_label = ImageFactory.wrapText(header, stringWidth, font );
			
			// Try smaller font size if caption doesn't fit
			if ( have_label.length > 1 ) {
				font = Fonts.smallFont;
				have_label = ImageFactory.wrapText(header, stringWidth, font );
			}
			
			panel.drawAnchored(g, 0, 0, width, getHeaderHeight(), 
					Graphics.TOP|Graphics.LEFT);
			
			g.setColor(0xffffff);
			g.setFont(font);
			for (int i=0; i < have_label.length; ++i)
				g.drawString( have_label[i], 
						Math.max(panel.getPaddingLeft(),
								panel.getPaddingLeft() + stringWidth/2
								- measureText(have_label[i], font)/2),
						panel.getPaddingTop() + i*font.getHeight(),
						0);
		}
		panel.drawAnchored(g, 0, getHeaderHeight(), width, height, 
				Graphics.TOP|Graphics.LEFT);		
		
		Font font = fonts.getFont(16);
		int caption_height = font.getHeight();
		// The top of each cell is for the icon and the bottom two caption lines are for text. E.g.
		// cellHeight 80 and a 16-pixel caption font give 48: the icon is centered at y+24 and
		// captions start at y+48 and y+64.
		int image_height_limit = Math.max(0, cellHeight - 2*caption_height);
		
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_height = g.getClipHeight();
		int clip_width = g.getClipWidth();
		// 0 is treated as Graphics.TOP | Graphics.LEFT
		int orientation = 0;
		
		drawGrid(g);
		
		int startIndex = pageStartIndex();
		int endIndex = pageEndIndex(startIndex);

		for (int i=startIndex; i < endIndex; ++i) {
			// Reset on each cell because a previous long caption may have switched to the small
			// font.
			g.setFont(font);
			
			int positionInPage = positionInPage(i);
			int x = panel.getPaddingLeft() + (positionInPage % columns) * cellWidth;
			int y = getHeaderHeight() + panel.getPaddingTop() + rowOf( positionInPage(i) ) * cellHeight;
			
			// Clipping to the cell keeps icons and captions out of the neighbours. The saved clip
			// is restored after each cell.
			g.clipRect(x, y, cellWidth, cellHeight);
			
			if ( positionInPage == selectedIndex )
				g.drawImage(highlightImage, x, y, orientation);
			
			Image image = getUi().getImage(icons[i].getIcon());
			g.drawImage( image, 
					x + cellWidth/2, 
					y + image_height_limit/2, Graphics.HCENTER | Graphics.VCENTER);
			
			if ( icons[i].getOtherIcon() != -1 ) 
				g.drawImage( getUi().getImage(icons[i].getOtherIcon()),
						x + cellWidth/2, 
						y + image_height_limit/2, Graphics.HCENTER | Graphics.VCENTER);
			
			g.setColor(0xffffff);
			
			// One-based key shown in the cell corner, the same number iconAtSlot takes.
			String key = Integer.toString(positionInPage + 1);
			g.drawString(key, x, y, orientation);
			
			// Captions wrapping to more than two lines retry with the small font. Only the first
			// two lines are drawn.
			String[] caption = ImageFactory.wrapText( icons[i].getDescription(), cellWidth - 2 * g.getFont().charWidth(' ') , g.getFont() );
			
			// Go to small sized font
			if (caption.length > 2) {
				g.setFont(Fonts.smallFont);
				caption = ImageFactory.wrapText( icons[i].getDescription(), cellWidth - g.getFont().charWidth(' ') , g.getFont() );
			}
			
			for (int k=0; k < 2 && k < caption.length; ++k) {
				g.drawString(caption[k],
						Math.max(x, x + cellWidth/2
						- measureText(caption[k], g.getFont())/2), 
						y + image_height_limit + k * caption_height, 
						orientation);
			}
			
			g.setClip(clip_x, clip_y, clip_width, clip_height);
		}
		
		// perPage is below 6 only when there are several pages, so this draws the arrow cell,
		// numbered 6, in the last row.
		if ( perPage < 6 ) {
			int x = panel.getPaddingLeft() + (perPage % columns) * cellWidth;
			int y = getHeaderHeight() + panel.getPaddingTop() + (rows-1) * cellHeight;
			
			if ( selectedIndex == 5 )
				g.drawImage(highlightImage, x, y, orientation);
			
			g.drawImage(getUi().getImage(56), 
					x + cellWidth/2, 
					y + image_height_limit/2, Graphics.HCENTER | Graphics.VCENTER);
			String forward = Messages.get(178);
			g.drawString(forward, 
					x + cellWidth/2 - measureText(forward, g.getFont())/2, 
					y + image_height_limit, orientation);
			String key = Integer.toString(perPage + 1);
			g.drawString(key, x, y, orientation);
		}
	}
	
	void onSizeChanged(int w, int h) {
		// Without icons the grid size stays as it was.
		if ( iconCount > 0 ) {
			// Landscape uses up to three columns, portrait up to two. With paging, landscape is
			// 3x2 and portrait 2x3: six cells for five icons plus the arrow.
			boolean landcape = w > h;
			if (landcape) {
				columns = Math.min(iconCount, 3);
				if (iconCount > 6)
					rows = 2;
				else
					// round up to whole rows
					rows = Math.max(1, (iconCount + columns - 1) / columns);
			}
			else {
				// With two columns (iconCount+1)/columns rounds up, e.g. 5 icons give 3 rows.
				columns = Math.min(iconCount, 2);
				if (iconCount > 6)
					rows = 3;
				else
					rows = Math.max(1, (iconCount+1) / columns);
			}
			
			layout(true);			
		}
	}
	
	/**
	 * Resets the selection when the menu is shown.
	 */
	public void setVisible(boolean newVisible) {
		super.setVisible(newVisible);
		if (newVisible == true) {
			// Showing the menu always selects the first cell.
			selectedIndex = 0;
		}
	}
	
	/**
	 * 
	 * @param x absolute canvas coords
	 * @param y absolute canvas coords
	 * @return true if the grid was clicked.
	 */
	public boolean pressAt(int x, int y) {
		boolean result = isInside(x, y);
		if ( result )
			selectAt(x, y);
		
		return result;
	}
	
	public boolean isInside(int x, int y) {
		// Only the vertical extent is checked, between the header and the bottom of the grid area.
		return isVisible() && y > getHeaderHeight()
		&& y < getCanvasHeight() - getScreenMode();
	}
	
	/**
	 * 
	 * @param x absolute canvas coordinates
	 * @param y absolute canvas coordinates
	 * @return index of the selected icon, or -1.
	 */
	public int iconAt(int x, int y) {
		return findIcon(x, y, true);
	}
	
	/**
	 * Returns the absolute icon index, or -1 for no icon. For the arrow it returns -2, or, when
	 * changePage is set, moves to the next page and returns -1.
	 */
	private int findIcon(int x, int y, boolean changePage) {
		
		// The page arrow exists only if there is more than one page
		int startIndex = pageStartIndex();
		if ( pageCount > 1 && isCellAt(x, y, startIndex + perPage, rows-1) ) {
			if ( changePage )
				showNextPage();
			else
				return -2;
		}
		else {
			int endIndex = pageEndIndex(startIndex);
			for (int i=startIndex; i < endIndex; ++i) {
				if ( pageIndex == pageOf(i)
						&& isCellAt(x, y, i, rowOf(positionInPage(i))) ) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/** Basically do the reverse of iconAt. */
	public int iconAtSlot(int slot) {
		// slot is 1-based as shown on screen. Slot 6 advances the page when there are several and
		// returns -1. E.g. on the second page slot 3 is icon 5 + 3 - 1 = 7.
		if (pageCount > 1 && slot == 6) {
			showNextPage();
		} else if (slot > 0 && slot <= pageSize()) {
			return pageStartIndex() + slot - 1;
		}
		return -1;
	}
	
	/**
	 * 
	 * @return -1 If 'next' was selected, else the index of the selected icon
	 */
	public int getSelectedIcon() {
		// Choosing the arrow flips the page and reports -1. Otherwise the page-relative selection
		// becomes an absolute index.
		if ( pageCount > 1 && selectedIndex == 5 ) {
			showNextPage();
			return -1;
		}
		return pageStartIndex() + selectedIndex;
	}
	
	public int getIconId(int iconIndex) {
		return icons[iconIndex].getValue();
	}
	
	public void selectPrevious() {
		if ( pageCount == 1 ) {
			// No next button
			selectedIndex--;
			if ( selectedIndex < 0 ) selectedIndex = pageSize()-1;
		}
		else {
			// Next button present
			selectedIndex--;
			// Stepping back from the arrow on a last page with fewer than five icons lands on its
			// last icon instead of an empty cell. From the first icon the selection wraps to the
			// arrow.
			if ( selectedIndex >= pageSize() ) // coming from 'next'
				selectedIndex = pageSize()-1;
			else if ( selectedIndex < 0 ) {
				selectedIndex = 5; // go to 'next' button
			}
		}
		repaintCanvas();
	}
	
	public void selectNext() {
		int currentPageSize = pageSize();
		
		if ( pageCount == 1 )
			selectedIndex = ++selectedIndex % currentPageSize;
		else {
			// Next button present
			selectedIndex++;
			// From the arrow (6 after the increment) the selection wraps to 0. From the last icon
			// of a short page it jumps straight to the arrow, e.g. with 2 icons: 1, then 2,
			// becomes 5.
			if ( selectedIndex >= currentPageSize ) {
				if ( selectedIndex == 6 )
					selectedIndex = 0;
				else // coming from non-'next' icon
					selectedIndex = 5;
			}
		}
		
		repaintCanvas();
	}
	
	public void moveUp() {
		selectedIndex -= columns;
		
		int rowsMult = rows-1;
		while ( !isSelectable(selectedIndex) ) {
			if ( selectedIndex < 0 ) {
				// Above the top row the selection wraps to the same column in the bottom row;
				// adding columns back undoes the subtraction. If that cell is not selectable the
				// search keeps stepping up. E.g. 2 columns, 3 rows, from 1: -1 wraps to 1 + 2*2 =
				// 5.
				selectedIndex =
					 columnOf(selectedIndex + columns) +
					rowsMult-- * columns;
			} else
				selectedIndex -= columns;
		}
		
		repaintCanvas();
	}
	
	public void moveDown() {
		selectedIndex += columns;
		
		// Cells that cannot be selected are skipped by moving further down. Past the last row the
		// selection wraps to the same column of the top row.
		while (!isSelectable(selectedIndex)) {
			// Skip down to the 'next' arrow when it is right below.
			if ( pageCount > 1 && selectedIndex + columns == 5 ) {
				selectedIndex += columns;
			}
			else
				selectedIndex = selectedIndex >= rows * columns ? columnOf(selectedIndex) : selectedIndex + columns;
		}
		
		repaintCanvas();
	}
	
	private int getHeaderHeight() {
		return headerHeight;
	}
}
