/*
 * Runnable that sets the point as the selected item of the editor's selected row, reading that
 * index when run, not when built.
 */
package unnamed;

class PointSelectTask implements Runnable
{
    private final MapPoint point;
    private final RouteEditorScreen owner;

    PointSelectTask(RouteEditorScreen owner, MapPoint point)
    {
        this.owner = owner;
        this.point = point;
    }

    public void run()
    {
        RouteEditorScreen.getRowAt(this.owner, RouteEditorScreen.getSelectedIndex(this.owner)).setSelectedItem(this.point);
    }
}
