/*
 * Static helpers that build new points, prefilled from the user's stored location settings or
 * stamped with the current time.
 */
package unnamed;

import java.util.Date;

public class PointFactory {

    private static void stampDate(MapPoint point) {
        // The name is message 395 followed by the current date and time to the minute.
        point.setName(new StringBuffer().append(Messages.get(395)).append(Utils.formatDateTimeMinute(new Date())).toString());
    }

    public static GpsRecord createNamedPoint() {
        return new GpsRecord(Messages.get(86));
    }

    static Address createCurrentPoint() {
        Address point = new Address();
        SettingsStore registry = AppController.getInstance().getSession().getUserPointsRegistry();
        // The country falls back to message 839 when no name is stored.
        String currentMyCountry = registry.getString("user.my_country_name", Messages.get(839));
        point.setCountry(currentMyCountry);

        String currentMyCity = registry.getString("user.my_city_name", (String) null);
        if (currentMyCity != null) {
            // A city name containing a slash keeps only the part before it and leaves the city id
            // unset, so A/B becomes A. Without a slash, the stored id (default -1) is applied.
            int pos = currentMyCity.indexOf('/');
            if (pos >= 0) {
                currentMyCity = currentMyCity.substring(0, pos);
            } else {
                point.setCityId((int) registry.getLong("user.my_city_id", -1));
            }
            point.setCity(currentMyCity);
        }
        return point;
    }

    static PoiPoint createCityPoint() {
        PoiPoint point = new PoiPoint();
        point.setCategory("");
        SettingsStore registry = AppController.getInstance().getSession().getUserPointsRegistry();
        String currentMyCity = registry.getString("user.my_city_name", (String) null);
        // Unlike createCurrentPoint, this uses the full stored name, slash included.
        if (currentMyCity != null) {
            point.setCity(currentMyCity);
        }
        return point;
    }

    static MapPoint createTimestampedPoint() {
        MapPoint point = new MapPoint();
        point.setHasCoordinates(true);
        stampDate(point);
        return point;
    }

}
