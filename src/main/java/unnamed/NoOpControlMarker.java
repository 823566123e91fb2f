/*
 * Implements ControlMarker without adding any fields or methods of its own.
 */
package unnamed;

public class NoOpControlMarker implements ControlMarker {

}
