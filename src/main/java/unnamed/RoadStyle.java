/*
 * Holds a road's shape styles for six categories and a shared colour table picked by locale code.
 * categoryIndex maps a category to its slot in the styles array. The constructor records which
 * categories were given a style, then fills empty slots with the first non-null style. It also
 * rebuilds the static colour table each time, so getColor throws until one RoadStyle exists.
 */
package unnamed;

class RoadStyle {
    private static final int[] categoryIndex;
    /**
     * This table is static and null until the first constructor call. It has four label rows, each
     * with six slots.
     */
    private static int[][] colorTable; // [label][category]

    static {
        // Categories 4 and 5 take slots 0 and 1, and categories 0 to 3 take slots 2 to 5, so
        // toIndex(0) is 2.
        categoryIndex = new int[6];
        categoryIndex[4] = 0;
        categoryIndex[5] = 1;
        categoryIndex[0] = 2;
        categoryIndex[1] = 3;
        categoryIndex[2] = 4;
        categoryIndex[3] = 5;
    }

    private final boolean[] categoryPresent;
    private final ShapeStyle[] styles;
    public final boolean poiDrawn;
    public final float indicatorSpace;

    public RoadStyle(float indicatorSpace, boolean poiDrawn, ShapeStyle[] prefs) {
        int length = categoryIndex.length;

        // prefs must hold exactly six styles, one per slot.
        if (prefs.length != length) {
            throw new IllegalArgumentException();
        }

        // The caller's array is kept as is, so the null filling below also changes the caller's
        // array.
        this.styles = prefs;
        this.categoryPresent = new boolean[length];

        for (int i = 0; i < length; i++) {
            // Presence is recorded before the filling, by category: categoryPresent[0] tests
            // prefs[2].
            this.categoryPresent[i] = prefs[toIndex(i)] != null;
        }

        this.indicatorSpace = indicatorSpace;
        this.poiDrawn = poiDrawn;

        ShapeStyle first = null;

        // Picks the first non-null style in slot order; if every slot is null, the styles all stay
        // null.
        for (int i = 0; i < length; i++) {
            ShapeStyle style = styles[i];

            if (style != null) {
                first = style;

                break;
            }
        }

        for (int i = 0; i < length; i++) {
            if (styles[i] == null) {
                styles[i] = first;
            }
        }

        initColors();
    }

    private void initColors() {
        String countryCode = AppController.getInstance().getLocaleCode();

        colorTable = new int[4][]; // label, category =>

        // "CZ" and "SK" share one set, "HU" has its own, and any other code, including null, gets
        // the default set.
        if ("CZ".equals(countryCode) || "SK".equals(countryCode)) {
            colorTable[0] = new int[]{ 0x208020, 0xff0000, 0x0000ff, 0x0000ff, 0x0000ff, 0x0000ff };
            colorTable[1] = new int[]{ 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff };
            colorTable[2] = new int[]{ 0x208020, 0xff0000, 0x0000ff, 0x0000ff, 0x0000ff, 0x0000ff };
            colorTable[3] = new int[]{ 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff };
        } else if ("HU".equals(countryCode)) {
            colorTable[0] = new int[]{ 0x208020, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff };
            colorTable[1] = new int[]{ 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff };
            colorTable[2] = new int[]{ 0x208020, 0x0000ff, 0x0000ff, 0x00ff00, 0x00ff00, 0x00ff00 };
            colorTable[3] = new int[]{ 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff };
        } else {
            colorTable[0] = new int[]{ 0x208020, 0xff0000, 0xff0000, 0xff0000, 0x000000, 0x000000 };
            colorTable[1] = new int[]{ 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffff00, 0xffff00 };
            colorTable[2] = new int[]{ 0x208020, 0xff0000, 0xff0000, 0xff0000, 0xffff00, 0xffff00 };
            colorTable[3] = new int[]{ 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0x000000, 0x000000 };
        }
    }

    public ShapeStyle getStyle(int index) {
        return this.styles[index];
    }

    public boolean hasCategory(int category) {
        return this.categoryPresent[category];
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for a category outside 0 to 5.
     */
    public static int toIndex(int category) {
        return categoryIndex[category];
    }

    public static int getColor(int roadLabelIndex, int roadCategoryIndex) {
        return colorTable[roadLabelIndex][roadCategoryIndex];
    }
}
