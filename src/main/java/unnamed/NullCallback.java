/*
 * Implements ControlMarker with no members beyond a public no-argument constructor.
 */
package unnamed;

public class NullCallback implements ControlMarker {

  public NullCallback() {
  }

}
