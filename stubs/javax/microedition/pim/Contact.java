/*
 * Stand-in for the phone's device API: JSR-75 (PIM API) Contact.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 */
package javax.microedition.pim;

public interface Contact
{
  /** The name parts (string array field). */
  int NAME = 106;
  /** A telephone number (string field). */
  int TEL = 115;

  int countValues(int field);

  String getString(int field, int index);

  String[] getStringArray(int field, int index);
}
