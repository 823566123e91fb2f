/*
 * Stand-in for the phone's device API: JSR-75 (PIM API) PIMException.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 */
package javax.microedition.pim;

public class PIMException extends Exception
{
  public PIMException(String message)
  {
    super(message);
  }
}
