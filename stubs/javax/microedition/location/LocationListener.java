/*
 * Stand-in for the phone's device API: JSR-179 (Location API) LocationListener.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 */
package javax.microedition.location;

public interface LocationListener
{
  void locationUpdated(LocationProvider provider, Location location);

  void providerStateChanged(LocationProvider provider, int newState);
}
