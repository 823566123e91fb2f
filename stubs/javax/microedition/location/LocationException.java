/*
 * Stand-in for the phone's device API: JSR-179 (Location API) LocationException.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 * Unchecked here: the code throws it from GpsFacade.connect(), which declares no exception.
 */
package javax.microedition.location;

/**
 * JSR-179 declares it a checked Exception.
 */
public class LocationException extends RuntimeException
{
  public LocationException()
  {
    super();
  }

  public LocationException(String message)
  {
    super(message);
  }
}
