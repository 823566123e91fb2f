/*
 * Runnable that applies pending row selections to a route editor screen, then repaints. Keys are
 * row indexes as Integers; MapPoint values become that row's selected item and other values are
 * ignored. It then repaints only the first row still lacking a selection, or, when every row has
 * one, the accept item and the whole screen.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

class RepaintTask implements Runnable
{
    private final Hashtable pending;
    private final RouteEditorScreen owner;

    RepaintTask(RouteEditorScreen owner, Hashtable pending)
    {
        this.owner = owner;
        this.pending = pending;
    }

    public void run()
    {
        Enumeration e = this.pending.keys();
        while (e.hasMoreElements())
        {
            Integer key = (Integer)e.nextElement();
            ChoiceRow row = RouteEditorScreen.getRowAt(this.owner, key.intValue());
            Object value = this.pending.get(key);
            if (value instanceof MapPoint)
                row.setSelectedItem((MapPoint)value);
        }
        int n = RouteEditorScreen.getRoutePoints(this.owner).size();
        for (int i = 0; i < n; ++i)
        {
            ChoiceRow row = RouteEditorScreen.getRowAt(this.owner, i);
            if (row.selectedItem == null)
            {
                row.activeRow().repaint();
                return;
            }
        }
        RouteEditorScreen.getAcceptItem(this.owner).repaint();
        this.owner.repaint();
    }
}
