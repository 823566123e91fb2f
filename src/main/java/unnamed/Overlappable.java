/*
 * Declares a single test of whether two Overlappable objects overlap.
 */
package unnamed;

public interface Overlappable {
    boolean overlaps(Overlappable other);
}
