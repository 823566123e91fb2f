package unnamed;

/**
 * Where the contact book gets its contacts from: the phone's address book,
 * or nothing when the phone has none.
 */
public interface ContactSource
{
  /** The contacts, or null when there is no address book. */
  ContactFilter[] getContacts();
}
