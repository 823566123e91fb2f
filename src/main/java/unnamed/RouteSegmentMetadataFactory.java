package unnamed;

import java.io.IOException;

/**
 * Virtual constructor of route segment metadata objects.
 */
public class RouteSegmentMetadataFactory {

    /**
     * Creates a route segment metadata object of the type stored in the given properties.
     * @param props metadata properties
     * @return route segment metadata object
     * @throws IOException if the type is missing or not supported
     */
    public static PropsComponent createMetadata(PropertyBag props)
        throws IOException {

        Integer type = PropsComponent.getTypeOf(props);
        
        // A missing type is reported as IOException, the same as an unsupported one, so callers
        // handle one exception for bad metadata.
        if (type == null) {
            throw new IOException("Route segment matadata type could not be null value!");
        }

        switch (type.intValue()) {
            case 1:
                return new SpeedLimitChecker(props);

            case 2:
                return new TimeRangeCondition(props);

            default:
                throw new IOException("Not supported type of route segment metadata: " + type.intValue());
        }
    }

    /**
     * Creates route segment metadata objects for each element of the passed array, in order.
     * @param persistentArray source array
     * @return route segment metadata array
     * @throws java.io.IOException
     */
    public static PropsComponent[] createMetadataArray(ResourceLoader[] persistentArray) throws IOException {
        PropsComponent[] result = new PropsComponent[persistentArray.length];
        for (int i = 0; i < persistentArray.length; i++) {
            // Each element must be a PropertyBag, or a ClassCastException is thrown instead of
            // IOException. The first failure aborts the whole array.
            result[i] = createMetadata( (PropertyBag) persistentArray[i]);
        }
        return result;
    }
}
