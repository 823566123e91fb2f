package unnamed;

/**
 * Saves a point as one of the user's points ("My points", the PointStore), under a name the user confirms.
 */
public class PlaceSaver {

    private final AppController context;

    public PlaceSaver(AppController context) {
        this.context = context;
    }

    /**
     * Tells whether the point is among the user's points.
     */
    public static boolean isSaved(MapPoint point) {
        MapPoint[] points = AppController.getInstance().getSession().getContactStore().getPoints(false);
        for (int i = 0; i < points.length; i++) {
            if (points[i].equals(point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the name and stores the point.
     *
     * @return true if the point was saved
     */
    public boolean save(MapPoint point) {
        UiController ui = context.getUi();
        TextFieldItem nameProperty = new TextFieldItem(845, point.getDisplayName(), 64);
        if (!ui.confirmPropertiesById(846, new PropertyList(nameProperty))) {
            return false;
        }
        point.setName(nameProperty.getValue());
        PointStore store = context.getSession().getContactStore();
        store.addPoint(point);
        try {
            store.save();
        } catch (WrappedIOException e) {
            ui.showErrorById(162);
            return false;
        }
        return true;
    }

    public boolean savePoint(MapPoint point) {
        return save(point);
    }
}
