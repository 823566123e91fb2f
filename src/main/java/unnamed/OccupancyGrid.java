package unnamed;

/**
 * Maintains an occupancy grid of a rectangular region.
 */
public class OccupancyGrid {
	private boolean[][] cells;
	private int cellWidth;
	private int cellHeight;
	private int rows;
	private int cols;
	private int filledCount;
	
	/**
	 * Mark region as occupied
	 * 
	 * @param minX
	 *            left bound
	 * @param minY
	 *            upper bound
	 * @param maxX
	 *            right bound
	 * @param maxY
	 *            lower bound
	 * @return true if the region was free and has been marked
	 */
	public boolean markRect(int minX, int minY, int maxX, int maxY) {
		// Refuse once more than 30% of the grid is filled.
		if (filledCount * 100 / (cols * rows) > 30)
			return false;
		// Bounds are inclusive and clamped to the grid, so negative or oversized coordinates are
		// cut to the edges.
		int firstRow = Math.max(minY / cellHeight, 0);
		int lastRow = Math.min(maxY / cellHeight, cells.length - 1);
		int firstCol = Math.max(minX / cellWidth, 0);
		int lastCol = Math.min(maxX / cellWidth, cells[0].length - 1);
		for (int i = firstRow; i <= lastRow; i++) {
			boolean[] row = cells[i];
			for (int j = firstCol; j <= lastCol; j++) {
				// On the first occupied cell, undo this call's marks: the whole earlier rows, then
				// this row up to j.
				if (row[j]) {
					// Roll back the cells marked by this call.
					for (int k = firstRow; k < i; k++) {
						boolean[] row2 = cells[k];
						for (int l = firstCol; l <= lastCol; l++) {
							row2[l] = false;
							filledCount--;
						}
					}
					for (int l = firstCol; l < j; l++) {
						row[l] = false;
						filledCount--;
					}
					return false;
				} else {
					row[j] = true;
					filledCount++;
				}
			}
		}
		return true;
	}

	public void resize(int frameWidth, int frameHeight) {
		filledCount = 0;
		// About sqrt cells per axis: width 400 gives 20 columns of 20 px. The post-increment adds
		// a spare column, so x = 400 still indexes in range. Sizes must be at least 1, or the
		// division throws.
		cols = (int) Math.sqrt(frameWidth);
		rows = (int) Math.sqrt(frameHeight);
		cellWidth = frameWidth / cols++;
		cellHeight = frameHeight / rows++;
		// Reuses the array when the shape is unchanged and only clears it.
		if (cells == null || cells.length != rows || cells[0].length != cols) {
			cells = new boolean[rows][cols];
		} else {
			for (int i = 0; i < rows; i++) {
				boolean[] row = cells[i];
				for (int j = 0; j < cols; j++) {
					row[j] = false;
				}
			}
		}
	}
}
