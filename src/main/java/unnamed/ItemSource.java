/*
 * Supplies a titled list of labelled entries, each possibly disabled, with selected and default
 * indices.
 */
package unnamed;

public interface ItemSource {
  int getCount();
  String getLabel(int index);
  boolean isEnabled(int index);
  int getSelectedIndex();
  int getDefaultIndex();
  String getTitle();
}
