/*
 * Stand-in for the phone's device API: JSR-75 (PIM API) PIMList.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList
{
  boolean isSupportedField(int field);

  Enumeration items() throws PIMException;
}
