package unnamed;

class PointSelectTask implements Runnable
{
    private final GeoPoint2 point;
    private final RouteEditorScreen owner;

    PointSelectTask(RouteEditorScreen owner, GeoPoint2 point)
    {
        this.owner = owner;
        this.point = point;
    }

    public void run()
    {
        RouteEditorScreen.getRowAt(this.owner, RouteEditorScreen.getSelectedIndex(this.owner)).setPoint(this.point);
    }
}
