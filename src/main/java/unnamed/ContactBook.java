package unnamed;

import java.util.Vector;

/**
 * Container for the phone address-book.
 */
public class ContactBook {
	private ContactFilter[] contacts;

	/**
	 * Any failure to load or instantiate ContactReader, not only its absence, falls back to
	 * ContactBookFilters, which is given this book.
	 */
	public ContactBook() {
		ContactSource source;
		try {
			// use the optional contact source class when it is present
			source =(ContactSource)Class.forName("unnamed.ContactReader").newInstance();
		} catch (Exception e) {
			source = new ContactBookFilters(this);
		}
		// The contacts come from whichever source was built; isLoaded reports whether it returned
		// an array.
		this.contacts=source.getContacts();
	}

	public String[] getNames()
	{
		String[] options=new String[contacts.length];
		for(int i=0; i<contacts.length; i++)
		{
			options[i]=contacts[i].joinedNames();
		}
		return options;
	}

	/**
	 * @param number number in the +CCC-CC-NNN-NN-NN where +CCC is optional
	 */
	public String lookupName(String number)
	{
		// Null and empty numbers give "" without scanning the contacts.
		if(number==null || "".equals(number)) return "";

		String[] prefixList=new String[]{"+48","+7","+420","+421","+49"};
		String prefix = "";
		boolean addPrefix=false;
		// Only the first listed prefix that matches is stripped, so contacts are matched on the
		// number without it.
		for(int i=0; i<prefixList.length; i++)
		{
			prefix = prefixList[i];
			if(number.startsWith(prefix))
			{
				number = number.substring(prefix.length());
				addPrefix=true;
				break;
			}
		}

		for(int i=0; i<contacts.length; i++)
		{
			ContactFilter contact = contacts[i];
			if(contact.matchesNumber(number)) return contact.joinedNames();
		}
		// No contact matched: the stripped prefix is put back, so the caller gets its number
		// unchanged, e.g. "+48123" comes back as "+48123".
		return new StringBuffer().append(addPrefix?prefix:"").append(number).toString();
	}

	public String[] findNumbers(String idOrName)
	{
		// A contact whose joined names equal the argument exactly narrows the result to that one
		// contact. Otherwise the numbers of every pattern match are gathered in contact order.
		ContactFilter[] selectedContacts = matchContacts(idOrName);
		for(int i=0; i<selectedContacts.length; i++)
		{
			if(selectedContacts[i].joinedNames().equals(idOrName))
			{
				selectedContacts = new ContactFilter[]{selectedContacts[i]};
				break;
			}
		}

		// nie ma kontaktu
		if(selectedContacts.length==0) return new String[]{};

		Vector tmpContacts = new Vector();
		for(int i=0; i<selectedContacts.length; i++)
		{
			ContactFilter storedContact = selectedContacts[i];
			for(int j=0; j<storedContact.size(); j++)
			{
				tmpContacts.addElement(storedContact.numberAt(j));
			}
		}

		String result[] = new String[tmpContacts.size()];
		tmpContacts.copyInto(result);
		return result;
	}

	/**
	 * Get the contacts whose names match a given pattern.
	 * @param id Pattern to match; an empty pattern matches all contacts.
	 * @return An array containing the matching contacts.
	 */
	private ContactFilter[] matchContacts(String id)
	{
		Vector matchedVector=new Vector();
		// An empty pattern returns the book's own array, not a copy.
		if("".equals(id)) return contacts;
		for(int i=0;i<contacts.length;i++)
		{
			ContactFilter contact = contacts[i];
			if(contact.matchesName(id)) matchedVector.addElement(contact);
		}
		ContactFilter[] matchedContacts=new ContactFilter[matchedVector.size()];
		matchedVector.copyInto(matchedContacts);
		return matchedContacts;
	}

	public String[] findNames(String id)
	{
		ContactFilter[] sc=matchContacts(id);
		int count=sc.length;
		String[] result=new String[count];
		for(int i=0;i<count;i++) result[i]=sc[i].joinedNames();
		return result;
	}

	public boolean isLoaded() {
		return contacts!=null;
	}
}
