/*
 * Stand-in for the phone's device API: JSR-179 (Location API) QualifiedCoordinates.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates
{
  private final float horizontalAccuracy;
  private final float verticalAccuracy;

  public QualifiedCoordinates(double latitude, double longitude, float altitude,
      float horizontalAccuracy, float verticalAccuracy)
  {
    super(latitude, longitude, altitude);
    // Negative accuracies accepted here; JSR-179 throws.
    this.horizontalAccuracy = horizontalAccuracy;
    this.verticalAccuracy = verticalAccuracy;
  }
}
