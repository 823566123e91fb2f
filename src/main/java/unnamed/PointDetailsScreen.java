/*
 * Builds a detail screen for a map point from a name, an image and the point commands supplied by
 * the superclass. An Address gets image 9 and a name assembled from city, description and country,
 * plus a street line when a street is known. Any other point gets image 77 and its formatted
 * coordinates as name.
 */
package unnamed;

import java.util.Vector;

public class PointDetailsScreen extends AbstractPointCommands {
        private final DialogFactory dialogFactory;

        PointDetailsScreen(DialogFactory dialogFactory, MapPoint point, String description, int mode) {
            super(dialogFactory, mode);
            this.dialogFactory = dialogFactory;
            PlaceDetails model = new PlaceDetails();
            // Name examples: a non-empty address without description gives "City, Country"; with
            // description "Near park" it gives just "Near park". An empty address gives "City,
            // Country", or "City" then a newline then "Near park". The country is added only when
            // there is no description.
            if(point instanceof Address) {
                Address ap = (Address) point;
                StringBuffer sb = new StringBuffer();
                String city = ap.getCity();
                if(!ap.isEmpty()) {
                    String street = ap.getStreet();
                    if(!"".equals(street)) {
                        // The street number follows the street after one space, e.g. "Main 5";
                        // with an empty street no address line is set.
                        model.setAddress(new StringBuffer().append(street).append(' ').append(ap.getStreetNr()).toString());
                    }
                    if(description == null) {
                        sb.append(city);
                    }
                } else {
                    sb.append(city);
                }
                if(description != null) {
                    if(sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(description);
                } else {
                    String country = ap.getCountry();
                    if(!"".equals(country)) {
                        if(sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(country);
                    }
                }
                model.setImage(DialogFactory.getUi(dialogFactory).getImage(9));
                model.setName(sb.toString());
            } else {
                model.setImage(DialogFactory.getUi(dialogFactory).getImage(77));
                model.setName(point.formatCoordinates());
            }
            // Commands are collected first, then buildScreen receives both the model and the
            // filled vector.
            Vector commandsVector = new Vector();
            addPointCommands(commandsVector, point);
            buildScreen(model, commandsVector);
        }
    }
