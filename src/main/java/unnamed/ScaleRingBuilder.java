/*
 * Builds and caches a table of fourteen road styles whose line widths scale with the smaller side
 * of the drawing area. getScales reduces the area to that side, rebuilds through buildScales only
 * when the side differs from the cached one, and otherwise returns a copy of the cached array.
 * buildScales turns ten fixed factors into pixel widths and fills each style with six slots of
 * shape styles, where null leaves a slot empty.
 */
package unnamed;

/**
 * A factory for road style objects.
 */
final class ScaleRingBuilder {
    /**
     * Base thickness factors.
     */
    private static final float[] BASE_THICKNESS = {
            0.136F, 0.092F, 0.058F, 0.039F, 0.027F,
            0.0216F, 0.0162F, 0.0108F, 0.0054F, 0.002F
    };
    /**
     * Cache fields
     */
    private int cachedSize;
    /**
     * Last built table, or null before the first call; cachedSize holds the side length it was
     * built for.
     */
    private RoadStyle[] cachedScales;

    /**
     * Only the smaller side matters, so a 240x320 and a 320x240 area get the same table.
     */
    RoadStyle[] getScales(int width, int height) {
        int size = Math.min(width, height);
        // cachedSize starts at 0, so the null check is what forces the first build even for a
        // zero-sized area.
        if (cachedScales != null && size == cachedSize) {
            // The copy keeps callers that replace entries from changing the cache; it is shallow,
            // so the RoadStyle objects themselves are shared.
            RoadStyle[] copy = new RoadStyle[cachedScales.length];
            System.arraycopy(cachedScales, 0, copy, 0, cachedScales.length);
            return copy;
        }
        // Build scales only if changed dimensions
        cachedSize = size;
        // On a rebuild the new table is stored and that same array is returned.
        return cachedScales = buildScales(size);
    }

    /**
     * Builds the fourteen styles for a side length in pixels; the spacing and every width are
     * linear in size.
     */
    private RoadStyle[] buildScales(int size) {
        // Every style gets a spacing of a quarter of the side, e.g. 60 for size 240.
        float indicatorSpacing = size * 0.25F;
        float[] thickness = new float[BASE_THICKNESS.length];
        // Higher indexes give thinner lines because the factors shrink from 0.136 to 0.002.
        for (int i = 0; i < thickness.length; i++) {
            // For size 240, thickness[0] = 240 x 0.136 x 1.05 = 34.272 and thickness[9] = 240 x
            // 0.002 x 1.05 = 0.504.
            thickness[i] = size * BASE_THICKNESS[i] * 1.05F;
        }
        // Built before the table so it can be placed at position 6; _10km and _20km follow at 7
        // and 8, and _20km fills 9 as well, so positions 8 and 9 are the same instance.
        RoadStyle _5km = new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                null,
                null,
                new ShapeStyle(9, thickness[9], false, 0),
                new ShapeStyle(13, thickness[8], false, 0),
                new ShapeStyle(11, thickness[6], false, 0),
                new ShapeStyle(12, thickness[4], false, 0),
        });
        // Differs from _5km only in the fourth slot, which takes thickness[9] instead of
        // thickness[8].
        RoadStyle _10km = new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                null,
                null,
                new ShapeStyle(9, thickness[9], false, 0),
                new ShapeStyle(13, thickness[9], false, 0),
                new ShapeStyle(11, thickness[6], false, 0),
                new ShapeStyle(12, thickness[4], false, 0),
        });
        // Leaves the first three slots null and uses thinner widths in the last two slots than
        // _10km: thickness[7] and thickness[6] instead of thickness[6] and thickness[4].
        RoadStyle _20km = new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                null,
                null,
                null,
                new ShapeStyle(13, thickness[9], false, 0),
                new ShapeStyle(11, thickness[7], false, 0),
                new ShapeStyle(12, thickness[6], false, 0),
        });
        // The first style uses the widest lines, with thickness[0] in two slots, and later styles
        // use mostly thinner ones; from position 10 on only the last two slots are filled. In
        // every style, the flag true with value 2 appears exactly where the thickness index is 3
        // or lower, and all other slots use false and 0. The fourth slot uses code 13 instead of
        // 10 from position 5 on, and the last slot uses 15 instead of 12 from position 11 on.
        // Positions 11 and 12 hold equal contents but are distinct objects.
        return new RoadStyle[]{
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        new ShapeStyle(7, thickness[4], false, 0),
                        new ShapeStyle(8, thickness[3], true, 2),
                        new ShapeStyle(9, thickness[2], true, 2),
                        new ShapeStyle(10, thickness[1], true, 2),
                        new ShapeStyle(11, thickness[0], true, 2),
                        new ShapeStyle(12, thickness[0], true, 2),
                }),
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        new ShapeStyle(7, thickness[6], false, 0),
                        new ShapeStyle(8, thickness[4], false, 0),
                        new ShapeStyle(9, thickness[3], true, 2),
                        new ShapeStyle(10, thickness[2], true, 2),
                        new ShapeStyle(11, thickness[1], true, 2),
                        new ShapeStyle(12, thickness[0], true, 2),
                }),
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        new ShapeStyle(7, thickness[7], false, 0),
                        new ShapeStyle(8, thickness[6], false, 0),
                        new ShapeStyle(9, thickness[4], false, 0),
                        new ShapeStyle(10, thickness[3], true, 2),
                        new ShapeStyle(11, thickness[2], true, 2),
                        new ShapeStyle(12, thickness[1], true, 2),
                }),
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        new ShapeStyle(7, thickness[8], false, 0),
                        new ShapeStyle(8, thickness[7], false, 0),
                        new ShapeStyle(9, thickness[6], false, 0),
                        new ShapeStyle(10, thickness[4], false, 0),
                        new ShapeStyle(11, thickness[3], true, 2),
                        new ShapeStyle(12, thickness[2], true, 2),
                }),
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        new ShapeStyle(7, thickness[7], false, 0),
                        new ShapeStyle(8, thickness[7], false, 0),
                        new ShapeStyle(9, thickness[6], false, 0),
                        new ShapeStyle(10, thickness[5], false, 0),
                        new ShapeStyle(11, thickness[4], false, 0),
                        new ShapeStyle(12, thickness[3], true, 2),
                }),
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        new ShapeStyle(7, thickness[9], false, 0),
                        new ShapeStyle(8, thickness[9], false, 0),
                        new ShapeStyle(9, thickness[8], false, 0),
                        new ShapeStyle(13, thickness[7], false, 0),
                        new ShapeStyle(11, thickness[6], false, 0),
                        new ShapeStyle(12, thickness[4], false, 0),
                }),
                _5km, _10km, _20km, _20km,
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        null,
                        null,
                        null,
                        null,
                        new ShapeStyle(11, thickness[8], false, 0),
                        new ShapeStyle(12, thickness[7], false, 0),
                }),
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        null,
                        null,
                        null,
                        null,
                        new ShapeStyle(11, thickness[8], false, 0),
                        new ShapeStyle(15, thickness[7], false, 0),
                }),
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        null,
                        null,
                        null,
                        null,
                        new ShapeStyle(11, thickness[8], false, 0),
                        new ShapeStyle(15, thickness[7], false, 0),
                }),
                new RoadStyle(indicatorSpacing, true, new ShapeStyle[]{
                        null,
                        null,
                        null,
                        null,
                        new ShapeStyle(11, thickness[9], false, 0),
                        new ShapeStyle(15, thickness[8], false, 0),
                })};
    }
}
