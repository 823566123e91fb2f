package unnamed;

import java.io.IOException;

public class RouteSegmentFactory {
    public static MetadataRecord createSegment(PropertyBag props) throws IOException {
        Integer type = MetadataRecord.readType(props);
        if (type == null) throw new IOException("Route segment matadata type could not be null value!");

        switch (type.intValue()) {
            case 1:
                return new MetadataRecord(props);
        }

        throw new IOException("Not supported type of route segment metadata: " + type.intValue());
    }

    public static MetadataRecord[] createSegments(ResourceLoader[] persistentArray) throws IOException {
        MetadataRecord[] result = new MetadataRecord[persistentArray.length];
        for (int i = 0; i < persistentArray.length; i++)
            result[i] = createSegment((PropertyBag) persistentArray[i]);
        return result;
    }
}
