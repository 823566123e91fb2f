package unnamed;

/** Contact book options.
 */
class ContactBookFilters implements ContactSource {
	private final ContactBook contactBook;
	
	ContactBookFilters(ContactBook c) { contactBook = c; }
	
	/** Returns filters for the contacts.
	 * @return always null
	 */
	public ContactFilter[] getContacts() {
		// Callers must handle null here rather than an empty array.
		return null;
	}
}
