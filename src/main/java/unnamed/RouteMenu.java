package unnamed;

import java.util.Vector;

/**
 * Route options: the trip type (one of the server's trip profiles, "user.trip_type") and the option
 * forms of that trip type, edited with the items FormItemFactory builds for them.
 */
public class RouteMenu extends BaseScreen2 {

    public RouteMenu(AppController context) {
        super(context);
    }

    /** The settings entry: trip type and options, without the times of a route. */
    public void refresh() {
        show(true, null, null, 0L);
    }

    /**
     * Shows the route options.
     *
     * @param settingsOnly whether only the settings are edited (no time items)
     * @param generalTripType the general trip type the profiles must have, or null for all
     * @param timestamps times to show in the time items, or null
     * @param disableFlags metadata flags of the items left out
     * @return true if the user accepted the options
     */
    public boolean show(boolean settingsOnly, Byte generalTripType, PropertyBag timestamps, long disableFlags) {
        AppSettings session = context.getSession();
        SettingsStore registry = session.getUserPointsRegistry();
        TripProfile[] trips = session.getTripType().getTrips();
        Vector candidates = new Vector();
        for (int i = 0; i < trips.length; i++) {
            if (generalTripType == null || trips[i].getGeneralTripType() == generalTripType.byteValue()) {
                candidates.addElement(trips[i]);
            }
        }
        if (candidates.isEmpty()) {
            return true;
        }
        int currentId = (int) registry.getLong("user.trip_type", 0L);
        TripProfile trip = (TripProfile) candidates.elementAt(0);
        if (candidates.size() > 1) {
            ListEntry[] options = new ListEntry[candidates.size()];
            int selectedIndex = 0;
            for (int i = 0; i < options.length; i++) {
                TripProfile candidate = (TripProfile) candidates.elementAt(i);
                options[i] = ListOptions.createOption(candidate.getName(), candidate);
                if (candidate.getId() == currentId) {
                    selectedIndex = i;
                }
            }
            ViewHolder dialog = timer.showChoiceById(788, options);
            dialog.setIndex(selectedIndex);
            OptionCommand selected = dialog.getSource();
            if (selected.option == null) {
                return false;
            }
            trip = (TripProfile) selected.option.getValue();
        }
        registry.setLong("user.trip_type", trip.getId());

        FormItemFactory factory = new FormItemFactory(session);
        EditorForm[] forms = trip.getOptions();
        PropertyList items = new PropertyList();
        for (int i = 0; i < forms.length; i++) {
            FormItem[] formItems = factory.createItems(forms[i], true, !settingsOnly, timestamps, disableFlags).getProperties();
            for (int j = 0; j < formItems.length; j++) {
                items.add(formItems[j]);
            }
        }
        if (items.getProperties().length == 0) {
            return true;
        }
        if (!timer.confirmProperties(new StringBuffer().append(Messages.get(802)).append(" > ").append(trip.getName()).toString(), items)) {
            return false;
        }
        try {
            session.getProfileStore().save();
        } catch (WrappedIOException e) {
            timer.showErrorById(162);
        }
        return true;
    }
}
