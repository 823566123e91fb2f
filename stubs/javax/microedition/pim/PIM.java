/*
 * Stand-in for the phone's device API: JSR-75 (PIM API) PIM, the phone's contact book.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 *
 * The contact list holds the contacts of the UTF-8 text file named by the system property
 * "pellevio.contacts", one a line: "Name;number[;number...]" (empty lines and lines starting
 * with '#' are skipped). Without the setting the list is empty.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class PIM
{
  public static final int CONTACT_LIST = 1;
  public static final int READ_ONLY = 1;

  public static final String CONTACTS_FILE_PROPERTY = "pellevio.contacts";

  private static final PIM INSTANCE = new PIM();

  public static PIM getInstance()
  {
    return INSTANCE;
  }

  public PIMList openPIMList(int listType, int mode) throws PIMException
  {
    if (listType != CONTACT_LIST)
    {
      throw new PIMException("only the contact list");
    }
    return new FileContactList(System.getProperty(CONTACTS_FILE_PROPERTY));
  }

  private static class FileContactList implements ContactList
  {
    private final String fileName;

    FileContactList(String fileName)
    {
      this.fileName = fileName;
    }

    public boolean isSupportedField(int field)
    {
      return field == Contact.NAME || field == Contact.TEL;
    }

    public Enumeration items() throws PIMException
    {
      Vector contacts = new Vector();
      if (fileName == null || fileName.length() == 0)
      {
        return contacts.elements();
      }
      try
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
        try
        {
          String line;
          while ((line = in.readLine()) != null)
          {
            line = line.trim();
            if (line.length() > 0 && line.charAt(0) != '#')
            {
              contacts.addElement(new FileContact(split(line)));
            }
          }
        }
        finally
        {
          in.close();
        }
      }
      catch (IOException e)
      {
        throw new PIMException("cannot read " + fileName + ": " + e);
      }
      return contacts.elements();
    }

    private static String[] split(String line)
    {
      Vector parts = new Vector();
      int start = 0;
      int semicolon;
      while ((semicolon = line.indexOf(';', start)) >= 0)
      {
        parts.addElement(line.substring(start, semicolon).trim());
        start = semicolon + 1;
      }
      parts.addElement(line.substring(start).trim());
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
    }
  }

  /** fields[0] is the name, the rest are numbers. */
  private static class FileContact implements Contact
  {
    private final String[] fields;

    FileContact(String[] fields)
    {
      this.fields = fields;
    }

    public int countValues(int field)
    {
      if (field == NAME)
      {
        return 1;
      }
      return field == TEL ? fields.length - 1 : 0;
    }

    public String getString(int field, int index)
    {
      if (field != TEL || index < 0 || index >= fields.length - 1)
      {
        throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
      }
      return fields[index + 1];
    }

    public String[] getStringArray(int field, int index)
    {
      if (field != NAME || index != 0)
      {
        throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
      }
      return new String[] { fields[0] };
    }
  }
}
