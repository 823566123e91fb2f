/*
 * Callback interface for index selection, range moves and resizes, drag reordering and scale
 * deltas.
 */
package unnamed;

public interface NumberSink
{
    void onSelect2(int index);
    void onMove(int start, int count);
    void onResize(int start, int count);
    void onDrag(int dragIndex, int newIndex);
    void onScale(double delta);
}
