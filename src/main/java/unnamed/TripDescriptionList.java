/*
 * Model of a trip's summary lines, filled from a PropertyBag by one of three loaders: a driving
 * trip, a public transport trip, or a detailed view that combines keys of both. Each loader checks
 * its keys in a fixed order and adds an ImageLabelEntry for every value present. It then replaces
 * lines with the result and notifies listeners. The index accessors read fields of those entries
 * directly, with no range check.
 */
package unnamed;

import java.util.Vector;

public class TripDescriptionList extends ObservableModel {
    /**
     * Null until the first load. After that it is an array, empty if the bag held none of the
     * loader's keys.
     */
    private ImageLabelEntry[] lines;

    /**
     * True only before any load, because a load with no matching keys stores an empty array;
     * getCount then returns 0.
     */
    public boolean isEmpty() {
        return this.lines == null;
    }

    public int getCount() {
        return isEmpty() ? 0 : this.lines.length;
    }

    /**
     * Each accessor returns one field of the entry at index. An index outside 0 to getCount()-1
     * throws, and any call before a load throws NullPointerException.
     */
    public int getLineType(int index) {
        return this.lines[index].imageKey;
    }

    public String getLineText(int index) {
        return this.lines[index].text;
    }

    public int getLineIcon(int index) {
        return this.lines[index].label;
    }

    public boolean isLineHighlighted(int index) {
        return this.lines[index].visible;
    }

    /**
     * Entries appear in the order trip_name, length, time, fuel, dangerous_places, road_controls,
     * radars. A missing key leaves no gap.
     */
    public void loadTripInfo(PropertyBag tripDescriptions) {
        Vector items = new Vector();
        String tripName = tripDescriptions.getString("trip_name");
        if (tripName != null) {
            items.addElement(new ImageLabelEntry(this, -1, tripName, 788));
        }
        String length = tripDescriptions.getString("length");
        if (length != null) {
            items.addElement(new ImageLabelEntry(this, 80, length, 424));
        }
        String time = tripDescriptions.getString("time");
        if (time != null) {
            items.addElement(new ImageLabelEntry(this, 82, time, 423));
        }
        // Unlike the other keys, an empty fuel string is also skipped here.
        String fuel = tripDescriptions.getString("fuel");
        if (!(fuel == null || fuel.equals(""))) {
            items.addElement(new ImageLabelEntry(this, 26, fuel, 183));
        }
        String dangers = tripDescriptions.getString("dangerous_places");
        if (dangers != null) {
            items.addElement(new ImageLabelEntry(this, 16, dangers, 700));
        }
        String controls = tripDescriptions.getString("road_controls");
        if (controls != null) {
            items.addElement(new ImageLabelEntry(this, 76, controls, 701));
        }
        String radars = tripDescriptions.getString("radars");
        if (radars != null) {
            items.addElement(new ImageLabelEntry(this, 99, radars, 702));
        }
        this.lines = new ImageLabelEntry[items.size()];
        items.copyInto(this.lines);
        notifyListeners();
    }

    /**
     * The result replaces any earlier lines wholesale, whichever loader produced them.
     */
    public void loadPublicTransportInfo(PropertyBag tripDescriptions) {
        Vector list = new Vector();
        String type = tripDescriptions.getString("pt_trip_name");
        if (type != null) {
            list.addElement(new ImageLabelEntry(this, -1, type, 788));
        }
        String linesText = tripDescriptions.getString("pt_lines");
        if (linesText != null) {
            list.addElement(new ImageLabelEntry(this, 35, linesText, 477));
        }
        String time = tripDescriptions.getString("pt_time");
        if (time != null) {
            list.addElement(new ImageLabelEntry(this, 126, time, 482));
        }
        // A count that is absent, zero or negative produces no line. These entries pass false as
        // the extra argument.
        Integer stops = tripDescriptions.getInteger("pt_stops_count");
        if (stops != null && stops.intValue() > 0) {
            list.addElement(new ImageLabelEntry(this, 3, stops.toString(), 478, false));
        }
        Integer changes = tripDescriptions.getInteger("pt_changes_count");
        if (changes != null && changes.intValue() > 0) {
            list.addElement(new ImageLabelEntry(this, 132, changes.toString(), 475, false));
        }
        // Cost is in hundredths: 1205 becomes "12,05 PLN" and 1250 becomes "12,50 PLN", since the
        // extra zero is added only when cents is below 10. A zero or negative cost is omitted.
        Integer cost = tripDescriptions.getInteger("trip_cost");
        if (cost != null) {
            int costValue = cost.intValue();
            if (costValue > 0) {
                int cents = costValue % 100;
                list.addElement(new ImageLabelEntry(this, 125, new StringBuffer().append(Integer.toString(costValue / 100)).append(",").append(cents < 10 ? "0" : "").append(cents).append(" PLN").toString(), 783));
            }
        }
        String providerName = tripDescriptions.getString("trip_provider");
        if (providerName != null) {
            list.addElement(new ImageLabelEntry(this, -1, providerName, 727, false));
        }
        this.lines = new ImageLabelEntry[list.size()];
        list.copyInto(this.lines);
        notifyListeners();
    }

    public void loadDetailedTripInfo(PropertyBag tripDescriptions) {
        Vector items = new Vector(tripDescriptions.size());
        String name = tripDescriptions.getString("trip_name");
        if (name != null) {
            items.addElement(new ImageLabelEntry(this, -1, name, 795));
        }
        String length = tripDescriptions.getString("length");
        if (length != null) {
            items.addElement(new ImageLabelEntry(this, 80, length, 424));
        }
        String time = tripDescriptions.getString("time");
        if (time != null) {
            items.addElement(new ImageLabelEntry(this, 82, time, 423));
        }
        // Here fuel is shown even when empty, unlike in loadTripInfo.
        String fuel = tripDescriptions.getString("fuel");
        if (fuel != null) {
            items.addElement(new ImageLabelEntry(this, 26, fuel, 183));
        }
        String dangers = tripDescriptions.getString("dangerous_places");
        if (dangers != null) {
            items.addElement(new ImageLabelEntry(this, 16, dangers, 700));
        }
        String controls = tripDescriptions.getString("road_controls");
        if (controls != null) {
            items.addElement(new ImageLabelEntry(this, 76, controls, 701));
        }
        String radars = tripDescriptions.getString("radars");
        if (radars != null) {
            items.addElement(new ImageLabelEntry(this, 99, radars, 702));
        }
        String description = tripDescriptions.getString("trip_desc");
        if (description != null) {
            items.addElement(new ImageLabelEntry(this, -1, description, 98));
        }
        String ptTime = tripDescriptions.getString("pt_time");
        if (ptTime != null) {
            items.addElement(new ImageLabelEntry(this, 126, ptTime, 482));
        }
        // Any cost present gets a line here, including zero. Utils.appendTwoDigits writes the
        // cents part after the comma.
        Integer cost = tripDescriptions.getInteger("trip_cost");
        if (cost != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(Integer.toString(cost.intValue() / 100)).append(',');
            items.addElement(new ImageLabelEntry(this, 125, Utils.appendTwoDigits(stringBuffer, cost.intValue() % 100).append(" PLN").toString(), 783));
        }
        String ptDescription = tripDescriptions.getString("pt_lines");
        if (ptDescription != null) {
            items.addElement(new ImageLabelEntry(this, 35, ptDescription, 98));
        }
        String startName = tripDescriptions.getString("pt_start_name");
        if (startName != null) {
            items.addElement(new ImageLabelEntry(this, 27, startName, 98));
        }
        String waypointsName = tripDescriptions.getString("pt_waypoints_name");
        if (waypointsName != null) {
            items.addElement(new ImageLabelEntry(this, 132, waypointsName, 98));
        }
        String endName = tripDescriptions.getString("pt_end_name");
        if (endName != null) {
            items.addElement(new ImageLabelEntry(this, 28, endName, 98));
        }
        String tripProvider = tripDescriptions.getString("trip_provider");
        if (tripProvider != null) {
            // The provider line is prefixed with message 727 and a colon.
            items.addElement(new ImageLabelEntry(this, -1, new StringBuffer().append(Messages.get(727)).append(": ").append(tripProvider).toString(), 727));
        }
        // lines is assigned only after the list is fully built, so the listeners notified next see
        // it complete.
        this.lines = new ImageLabelEntry[items.size()];
        items.copyInto(this.lines);
        notifyListeners();
    }
}
