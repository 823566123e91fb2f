/*
 * Builds SpeedLimitChecker objects from property bags and rejects an unknown or missing type with
 * IOException.
 */
package unnamed;

import java.io.IOException;

public class RouteSegmentFactory {
    public static SpeedLimitChecker createSegment(PropertyBag props) throws IOException {
        Integer type = SpeedLimitChecker.getTypeOf(props);
        if (type == null) throw new IOException("Route segment matadata type could not be null value!");

        // Type 1 is the only supported value; any other value falls through to the exception.
        switch (type.intValue()) {
            case 1:
                return new SpeedLimitChecker(props);
        }

        throw new IOException("Not supported type of route segment metadata: " + type.intValue());
    }

    /**
     * Each element must be a PropertyBag. The first failure aborts the whole array.
     */
    public static SpeedLimitChecker[] createSegments(ResourceLoader[] persistentArray) throws IOException {
        SpeedLimitChecker[] result = new SpeedLimitChecker[persistentArray.length];
        for (int i = 0; i < persistentArray.length; i++)
            result[i] = createSegment((PropertyBag) persistentArray[i]);
        return result;
    }
}
