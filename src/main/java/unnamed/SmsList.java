/*
 * Holds a message, a name and a table of entries. equals compares all three, and toString prints
 * them with each key and value.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class SmsList {
    /**
     * message and name start as empty strings, and equals calls equals on both, so neither may be
     * set to null.
     */
    String message = "";
   
    String name = "";

    Hashtable entries = new InsertionOrderedTable();
    
    public String getName() {
        return this.name;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public int size() {
        return this.entries.size();
    }
    
    public Enumeration keys() {
    	return this.entries.keys();
    }
    
    public Object get(final String eventName) {
        return this.entries.get(eventName);
    }
    
    public boolean equals(final Object obj) {
    	if(!(obj instanceof SmsList)) {
    		return false;
    	}
    	final SmsList list = (SmsList)obj;
		return this.message.equals(list.message) && this.name.equals(list.name)
				&& Utils.mapsEqual(list.entries, entries);

    }
    
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        
        buf.append("AbstractSmsList [");
        buf.append("msg: \'" + this.message + "\' ");
        buf.append("name: \'" + this.name + "\' ");
        buf.append("hashtable: [");
        // A list with message "hi", name "x" and one entry a=1 prints "AbstractSmsList [msg: 'hi'
        // name: 'x' hashtable: [(k: a, v:1)] ]".
        for(final Enumeration enum_ = this.entries.keys(); enum_.hasMoreElements();) {
            final Object key = enum_.nextElement();
            final Object value = this.entries.get(key);
            buf.append("(k: " + key + ", v:" + value + ")");
        }
        buf.append("] ]");
        return buf.toString();
    }
    
}
