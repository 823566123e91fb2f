/*
 * Caches map tiles by quad key in three buckets. Each bucket holds a Hashtable for lookup and a
 * Vector in use order, from least to most recently used. A bucket keeps at most 40 tiles, and the
 * oldest is dropped first. getMaps resolves a list of keys, falling back to a larger tile that
 * covers a missing one or to smaller tiles inside it. setViewport and getRequiredQuads pass the
 * visible areas between threads under a lock on the areas array, and getRequiredQuads turns them
 * into the grid keys to fetch.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class QuadTileCache {
    /**
     * All four tables are indexed by bucket and must have the same length.
     */
    private static final int[] capacities = new int[] {40, 40, 40};
    private static final int[] precisions = new int[] {0, 1, 2};
    private static final float[] zoomThresholds = new float[] {5.0f, 20.0f, 50.0f};
    /**
     * Bucket 0 takes key levels from 14 up, bucket 1 levels 12 and 13, and bucket 2 everything
     * below 12.
     */
    private static final int[] levelMinDims = new int[] {14, 12, 11};
    private final Hashtable[] levelTables;
    private final Vector[] levelQueues;
    private final BoundingBox[] areas;

    QuadTileCache() {
        levelTables = new Hashtable[capacities.length];
        levelQueues = new Vector[capacities.length];
        for (int i = 0; i < capacities.length; ++i) {
            levelTables[i] = new Hashtable();
            levelQueues[i] = new Vector();
        }

        areas = new BoundingBox[2];
    }

    void clear() {
        for (int i = 0; i < levelTables.length; ++i) {
            levelTables[i].clear();
            levelQueues[i].setSize(0);
        }
    }

    private void touch(int levelIndex, QuadTileKey descriptor) {
        Vector maps = levelQueues[levelIndex];
        // Remove then append moves the key to the tail, so the head stays the least recently used.
        // This relies on QuadTileKey equality.
        maps.removeElement(descriptor);
        maps.addElement(descriptor);
    }

    void put(MapState map, QuadTileKey descriptor) {
        int index = levelFor(descriptor.getLevel());
        Hashtable levelTable = levelTables[index];
        levelTable.put(descriptor, map);
        levelQueues[index].addElement(descriptor);

        // Evicts from the head until the bucket fits again, and stops early if the queue runs
        // empty.
        while (levelTable.size() > capacities[index]) {
            if (!evictFrom(index))
                return;
        }
    }

    private int levelFor(int level) {
        // Example: level 13 fails 14 and passes 12, giving bucket 1. Level 5 passes none and falls
        // to bucket 2.
        for (int i = 0; i < levelMinDims.length; ++i) {
            if (level >= levelMinDims[i])
                return i;
        }

        return levelMinDims.length - 1;
    }

    private double sizeOf(MapState map) {
        // Example: height 10 km and width 8 km give (10 + 4) / 2 = 7.
        double normalizedSize = map.getRouteLayerRoot().getHeightKm() + map.getRouteLayerRoot().getWidthKm() * 0.5;
        normalizedSize /= 2.0;
        return normalizedSize;
    }

    private int levelOf(MapState map) {
        double normalizedSize = sizeOf(map);

        // Since 14 is the largest bound, a size of 14 or less returns 0 and anything larger
        // returns 2. Index 1 is never chosen here.
        for (int i = 0; i < levelMinDims.length; ++i) {
            if (normalizedSize <= levelMinDims[i])
                return i;
        }

        return levelMinDims.length - 1;
    }

    /**
     * Yields 5.0 or 50.0, by the size rule above.
     */
    float thresholdFor(MapState map) { return zoomThresholds[levelOf(map)]; }

    private static int zoomLevel(double zoom) {
        // Example: zoom 3 gives 0, 10 gives 1, and 30 or 60 give 2.
        for (int i = 0; i < zoomThresholds.length; ++i) {
            if (zoom < zoomThresholds[i])
                return i;
        }

        return zoomThresholds.length - 1;
    }

    public boolean evictNear(QuadTileKey descriptor) {
        int currentLevelIndex = levelFor(descriptor.getLevel());

        // Tries the higher-index buckets first, then lower indices down to 1, and the key's own
        // bucket last. It returns as soon as one tile is removed.
        for (int i = currentLevelIndex + 1; i < capacities.length; ++i) {
            if (evictFrom(i))
                return true;
        }

        for(int i=currentLevelIndex-1; i>0; i--) {
            if(evictFrom(i))
               return true;
        }

        return evictFrom(currentLevelIndex);
    }

    private boolean evictFrom(int levelIndex) {
        Vector maps = levelQueues[levelIndex];

        // The head is the least recently put or touched key.
        if (!maps.isEmpty()) {
            levelTables[levelIndex].remove(maps.elementAt(0));
            maps.removeElementAt(0);
            return true;
        }

        return false;
    }

    public boolean getMaps(QuadTileKey[] descriptors, Vector out) {
        // Keyed by tile, so a neighbour found for several missing keys is added once.
        Hashtable found = new Hashtable();
        boolean needUpdate = false;

        for (int i = 0; i < descriptors.length; ++i) {
            QuadTileKey descriptor = descriptors[i];
            MapState map = lookup(descriptor);

            if (map != null)
                found.put(descriptor, map);
            else {
                needUpdate = true;
                findNeighbour(descriptor, found);
            }
        }

        int i = 0;
        RankedEntry[] entries = new RankedEntry[found.size()];
        Enumeration keys = found.keys();
        while (keys.hasMoreElements()) {
            QuadTileKey key = (QuadTileKey)keys.nextElement();
            entries[i] = new RankedEntry(key, (MapState)found.get(key));
            i++;
        }

        Utils.sortItems(entries);

        // i equals found.size() here, so this appends the sorted entries from first to last.
        for (; i > 0; --i)
            out.addElement(entries[entries.length - i].grid);

        // True only when every requested key was a direct hit.
        return !needUpdate;
    }

    private MapState lookup(QuadTileKey descriptor) {
        int levelIndex = levelFor(descriptor.getLevel());
        Hashtable mapsTable = levelTables[levelIndex];

        if (mapsTable.containsKey(descriptor)) {
            // A hit counts as a use and protects the tile from the next eviction.
            touch(levelIndex, descriptor);
            return (MapState)mapsTable.get(descriptor);
        }

        return null;
    }

    private void findNeighbour(QuadTileKey descriptor, Hashtable out) {
        BoundingBox bounds = descriptor.getBounds();
        int levelIndex = levelFor(descriptor.getLevel());

        // First looks in higher-index buckets (lower levels, larger tiles) for one tile that
        // covers the missing area, and takes the first such tile.
        for (int i = levelIndex + 1; i < levelTables.length; ++i) {
            Hashtable maps = levelTables[i];
            Enumeration keys = maps.keys();

            while (keys.hasMoreElements()) {
                QuadTileKey candidate = (QuadTileKey)keys.nextElement();

                if (candidate.getBounds().containsBox(bounds)) {
                    out.put(candidate, maps.get(candidate));
                    return;
                }
            }
        }

        boolean added = false;

        // Otherwise it walks toward finer buckets and takes every contained tile from the first
        // bucket that has any.
        for (int i = levelIndex - 1; i >= 0 && !added; --i) {
            Hashtable maps = levelTables[i];
            Enumeration keys = maps.keys();
            while (keys.hasMoreElements()) {
                QuadTileKey candidate = (QuadTileKey)keys.nextElement();

                if (bounds.containsBox(candidate.getBounds())) {
                    out.put(candidate, maps.get(candidate));
                    added = true;
                }
            }
        }
    }

    MapState find(GeoPoint position) {
        QuadTileKey md = new QuadTileKey();
        // Tries levels 14, 12 and 11 in that order, so the finest cached tile wins.
        int[] levels = levelMinDims;

        for (int i = 0; i < levels.length; ++i) {
            int level = levels[i];
            int scale = 1 << level;
            // Example: at level 11 the scale is 2048, so longitude 0 gives index 1024 and latitude
            // 45 gives 0.75*2048 = 1536.
            int lonIndex = (int)(scale * ((position.longitude + 180.0) / 360.0));
            int latIndex = (int)(scale * ((position.latitude + 90.0) / 180.0));
            md.set(level, precisions[i], lonIndex, latIndex);
            MapState map = lookup(md);
            if (map != null)
                return map;
        }

        return null;
    }

    private QuadTileKey[] enumerate(BoundingBox area, boolean missingOnly, int level) {
        if (level == -1)
            level = levelMinDims[zoomLevel(Math.max(area.getWidthKm(), area.getHeightKm()))];

        int levelIndex = levelFor(level);
        int precision = precisions[levelIndex];
        Hashtable levelTable = levelTables[levelIndex];
        double baseX = 360.0 / (1 << level);
        double baseY = 180.0 / (1 << level);
        double minX = area.getMinX() + 180.0;
        double maxX = area.getMaxX() + 180.0;
        double minY = area.getMinY() + 90.0;
        double maxY = area.getMaxY() + 90.0;
        // Floor of the minimum and ceiling of the maximum, with half-open loops, cover every cell
        // the area touches.
        int minPosX = (int)Math.floor(minX / baseX);
        int maxPosX = (int)Math.ceil(maxX / baseX);
        int minPosY = (int)Math.floor(minY / baseY);
        int maxPosY = (int)Math.ceil(maxY / baseY);
        Vector descriptors = new Vector();

        for(int i = minPosX; i < maxPosX; i++){
            for(int j = minPosY; j < maxPosY; j++){
                QuadTileKey descriptor = new QuadTileKey(level, precision, i, j);

                // With missingOnly set, keys already cached in this bucket are skipped.
                if(!missingOnly || !levelTable.containsKey(descriptor))
                    descriptors.addElement(descriptor);
            }
        }

        QuadTileKey[] result = new QuadTileKey[descriptors.size()];
        descriptors.copyInto(result);
        return result;
    }

    void setViewport(BoundingBox visibleRect, BoundingBox detailedRect) {
        synchronized (this.areas) {
            // Each area is stored as a new BoundingBox built from the argument, and null stays
            // null.
            this.areas[0] = visibleRect != null ? new BoundingBox(visibleRect) : null;
            this.areas[1] = detailedRect != null ? new BoundingBox(detailedRect) : null;
        }
    }

    QuadTileKey[] getRequiredQuads(boolean missingOnly) {
        BoundingBox visibleRect;
        BoundingBox detailedRect;
        // Reads both areas together under the lock, so they always come from the same setViewport
        // call.
        synchronized (this.areas) {
            visibleRect = this.areas[0];
            detailedRect = this.areas[1];
        }

        if(visibleRect != null) {
            // With a non-empty detail area, coarse level-11 keys for the whole visible area come
            // first, followed by the detail keys at the zoom-chosen level.
            if(detailedRect != null && !detailedRect.isEmpty()) {
                QuadTileKey[] basicQuads = enumerate(detailedRect, missingOnly, -1);
                QuadTileKey[] additionalQuads = enumerate(visibleRect, missingOnly, levelMinDims[2]);
                QuadTileKey[] result = new QuadTileKey[basicQuads.length + additionalQuads.length];
                System.arraycopy(additionalQuads, 0, result, 0, additionalQuads.length);
                System.arraycopy(basicQuads, 0, result, additionalQuads.length, basicQuads.length);
                return result;
            } else {
                return enumerate(visibleRect, missingOnly, -1);
            }
        } else {
            // Null means no viewport has been set yet.
            return null;
        }
    }
}
