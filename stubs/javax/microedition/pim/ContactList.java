/*
 * Stand-in for the phone's device API: JSR-75 (PIM API) ContactList.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList
{
}
