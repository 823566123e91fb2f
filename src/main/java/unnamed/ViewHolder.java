/*
 * Exposes an option command source and accepts an index.
 */
package unnamed;

public interface ViewHolder {
    OptionCommand getSource();
    void setIndex(int index);
}
