/*
 * Network task that publishes a position, optionally as a named POI with a subcategory and a
 * message, and reads back an optional reply message and URL. create converts a map point's degree,
 * minute, second and decimal parts to decimal degrees and, for POIs, resolves a subcategory id.
 * doExecute writes the values as a property bag into the connection's request stream, sends it,
 * then parses either a success reply or an error packet. The response getters stay null unless a
 * successful reply carried the matching key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PublishPoiRequest extends NetworkTask
{
    private final double longitude;
    private final double latitude;
    private final String name;
    private final int subcategoryId;
    private final String message;
    private String responseMessage;
    private String faceAppUrl;

    private PublishPoiRequest(double longitude, double latitude, String message)
    {
        // Plain positions carry no name and subcategory -1, so doExecute leaves out both keys.
        this(longitude, latitude, null, -1, message);
    }

    private PublishPoiRequest(double longitude, double latitude, String name, int subcategoryId, String message)
    {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.subcategoryId = subcategoryId;
        this.message = message;
    }

    protected boolean doExecute()
            throws IOException, LoadException, ProblemException
    {
        PropertyBag properties = new PropertyBag();
        properties.put("operId", (byte)3);
        properties.put("publish_position_longitude", this.longitude);
        properties.put("publish_position_lattitude", this.latitude);
        // Optional keys are written only when set: the subcategory only when positive, name and
        // message only when non-null.
        if (this.subcategoryId > 0)
            properties.put("publish_poi_subcat", this.subcategoryId);
        if (this.name != null)
            properties.put("publish_name", this.name);
        if (this.message != null)
            properties.put("publish_message", this.message);
        // The bag must be written to the request stream before sendPacket sends it with id -21;
        // its return value is taken as the reply's packet id.
        DataOutputStream dos = this.connection.startRequest();
        properties.save(dos);

        byte packetId = this.connection.sendPacket((byte)-21);
        // Only reply id -20 counts as success; both response keys are optional.
        if (packetId == -20)
        {
            DataInputStream dis = this.connection.openResponse();
            try
            {
                PropertyBag result = PropertyBag.load((InputStream)dis);
                if (result.containsKey("message"))
                    this.responseMessage = result.getString("message");
                if (result.containsKey("faceappurl"))
                    this.faceAppUrl = result.getString("faceappurl");
                return true;
            }
            catch (InstantiationException e)
            {
                // Bag loading failures surface as IOException with the same message.
                throw new IOException(e.getMessage());
            }
        }

        // Any other id is passed with the response stream to the error-packet reader, and false is
        // returned if that reader returns normally.
        PacketErrors.readErrorPacket(this.connection.openResponse(), packetId);
        return false;
    }

    public String getResponseMessage()
    {
        return this.responseMessage;
    }

    public String getFaceAppUrl()
    {
        return this.faceAppUrl;
    }

    public static PublishPoiRequest create(MapPoint point, String message)
    {
        // Longitude and latitude are each rebuilt from degrees, minutes, seconds and decimals
        // through Utils.dmsToDegrees.
        double longitude = Utils.dmsToDegrees(
            point.getLonDegrees(), point.getLonMinutes(), point.getLonSeconds(), point.getLonDecimals());
        double latitude = Utils.dmsToDegrees(
            point.getLatDegrees(), point.getLatMinutes(), point.getLatSeconds(), point.getLatDecimals());
        if (point instanceof PoiPoint)
        {
            PoiPoint poi = (PoiPoint)point;
            int subId = poi.getSubcategoryId();
            // A subcategory id of zero or less is looked up in the session's route store by
            // category and subcategory name; if none is found it stays non-positive and is not
            // sent.
            if (subId <= 0)
            {
                StoredRecord poiSub = AppController.getInstance().getSession().getRouteStore().findSubCategory(
                    poi.getCategory(), poi.getSubcategory());
                if (poiSub != null)
                    subId = poiSub.getId();
            }
            return new PublishPoiRequest(longitude, latitude, poi.getPoiName(), subId, message);
        }
        else
        {
            return new PublishPoiRequest(longitude, latitude, message);
        }
    }
}
