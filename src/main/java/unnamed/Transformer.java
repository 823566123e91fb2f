/*
 * A widget that maps another widget to an arbitrary result object.
 */
package unnamed;

public interface Transformer extends Widget {
   Object transform(Widget widget);
}
