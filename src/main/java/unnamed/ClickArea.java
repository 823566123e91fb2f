/*
 * Axis-aligned hit rectangle with inclusive bounds, tagged with id and anchor. For example, minX
 * 10 and maxX 19 give a width of 10.
 */
package unnamed;

public class ClickArea {
    final int id;
    final int anchor;
    int minX;
    int minY;
    int maxX;
    int maxY;

    ClickArea(int id, int anchor, int minX, int minY, int maxX, int maxY) {
        this.id = id;
        this.anchor = anchor;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getWidth() {
        return (maxX - minX) + 1;
    }

    public int getHeight() {
        return (maxY - minY) + 1;
    }

    public boolean contains(int x, int y) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    /**
     * Also requires y to lie within difference of the vertical centre. With minY 0, maxY 20 and
     * difference 3, only y from 7 to 13 matches.
     */
    public boolean containsNear(int x, int y, int difference) {
        int yCenter = (maxY + minY) / 2;
        return contains(x, y) && (yCenter - difference) <= y && y <= (yCenter + difference);
    }
}
