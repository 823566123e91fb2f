/*
 * Callback that receives a label either as text or as an overlay item.
 */
package unnamed;

public interface LabelSink {

    void onText(String text);

    void onItem(OverlayImage item);
}
