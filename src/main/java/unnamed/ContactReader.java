/*
 * Reads the device address book through the PIM API in read-only mode and turns each contact into
 * a ContactFilter holding its name strings and phone numbers. It returns null when the list lacks
 * name or phone support, and also when any exception occurs, so callers cannot tell these cases
 * apart.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public class ContactReader implements ContactSource {

    public ContactFilter[] getContacts() {
        try {
            PIM pim = PIM.getInstance();
            ContactList contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            if (!contactList.isSupportedField(Contact.NAME) || !contactList.isSupportedField(Contact.TEL)) {
                return null;
            }
            Vector contactVector = new Vector();
            Enumeration e = contactList.items();
            while (e.hasMoreElements()) {
                Contact c = (Contact) e.nextElement();
                String[] names;
                Vector namesVector = new Vector();
                // A NAME value is itself a string array of name parts. The non-null parts of all
                // values are flattened into one list.
                int namesCount = c.countValues(Contact.NAME);
                for (int i = 0; i < namesCount; i++) {
                    names = c.getStringArray(Contact.NAME, i);
                    for (int j = 0; j < names.length; j++) {
                        String contactName = names[j];
                        if (contactName != null) {
                            namesVector.addElement(contactName);
                        }
                    }
                }
                names = new String[namesVector.size()];
                namesVector.copyInto(names);
                // A contact without phone numbers still gets an entry, with an empty number array.
                String[] numbers = new String[c.countValues(Contact.TEL)];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = c.getString(Contact.TEL, i);
                }
                contactVector.addElement(new ContactFilter(names, numbers));
            }
            ContactFilter[] contacts = new ContactFilter[contactVector.size()];
            contactVector.copyInto(contacts);
            return contacts;
        } catch (Exception e) {
            return null;
        }
    }
}
