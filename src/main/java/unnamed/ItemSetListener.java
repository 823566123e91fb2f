/*
 * Item source that also accepts a vector of items with flags.
 */
package unnamed;

import java.util.Vector;

public interface ItemSetListener extends ItemSource {
    void setItems(Vector items, SoundSignature source, boolean update, boolean selectItem);
}
