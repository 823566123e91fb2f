package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SmsService {
    private String[] numbers, contents;
    private int position = 0;
    private Hashtable additionalInfo = new Hashtable();
    
    public String getFriendlyName() {
        return (String) additionalInfo.get("friendly.name");
    }
    
    public String getMessage() {
        return (String) additionalInfo.get("message");
    }

    public String getPrice() {
        return (String) additionalInfo.get("price");
    }

    public String getServiceCode() {
        return (String) additionalInfo.get("service.code");
    }

    public String getPostOkMessage() {
        return (String) additionalInfo.get("post.ok.message");
    }

    public String getPostFailMessage() {
        return (String) additionalInfo.get("post.fail.message");
    }

    public boolean hasHttpUrl() {
        String httpUrl = (String) additionalInfo.get("http.url");
        return httpUrl != null && httpUrl.trim().length() != 0;
    }
    
    public String getHttpUrl() {
        return (String) additionalInfo.get("http.url");
    }
    
    public String getTokenCode() {
        return (String) additionalInfo.get("token.code");
    }

    public void read(DataInputStream dis) throws IOException {
        additionalInfo.clear();
        numbers = DataStreams.readStringArray(dis);
        contents = DataStreams.readStringArray(dis);
        String[] keys = DataStreams.readStringArray(dis);
        String[] values = DataStreams.readStringArray(dis);
        
        for (int i = 0; i < keys.length; i++)
            additionalInfo.put(keys[i], values[i]);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof SmsService))
            return false;
        
        SmsService service = (SmsService) object;
        if (service.numbers.length != numbers.length ||
            service.contents.length != contents.length ||
            service.contents.length != numbers.length   ||
            service.additionalInfo.size() != additionalInfo.size())
            return false;
        
        for (int i = 0; i < service.contents.length; i++)
            if (!service.contents[i].equals(contents[i]) ||
                !service.numbers[i].equals(numbers[i]))
                return false;
            
        return Utils.mapsEqual(service.additionalInfo, additionalInfo);
    }
    
    public void rewind() {
        position = 0;
    }
    
    /**
     * Checks if the datagram has more pairs of (recipient, text) fields.
     *
     * @return {@code true} if there are still pairs of (recipient, message)
     * left in the datagram
     */
    public boolean hasMorePairs() {
        return position < contents.length;
    }

    /**
     * Returns the recipient's number and the body of the text message
     * respectively as the contents of a string array.
     */
    public String[] nextPair() {
        String[] pair = new String[2];
        if (!hasHttpUrl()) {
            pair[0] = numbers[position];
            pair[1] = contents[position];
        }
        position++;

        return pair;
    }
    
    /*
     * Given a parameterized template string with special tokens '{' '}'
     * and a map associating the name of the parameter with its value,
     * fills in the template with the values. For example:
     *
     * String template = "Hello {user}, how do you like {product}";
     * Hashtable t = new Hashtable();
     * t.put("user", "john");
     * t.put("product", "my phone");
     *
     * fillTemplate(template, t);
     * would produce the string:
     *
     * "Hello john, how do you like my phone"
     *
     * If the value of a parameter is not set, its name is wrapped
     * in '{' '}' and written as is. An unterminated '{' and the text after
     * it are written verbatim.
     */
    public static String fillTemplate(String s, Hashtable tags) {
        StringBuffer buffer = new StringBuffer();
        if (s.indexOf('{') < 0) // optimization for the common case
            buffer.append(s);
        else {
            int tokenEndPos = 0;
            int parseStart = 0;
            int tokenStartPos = s.indexOf('{', parseStart);

            while (tokenStartPos != -1 && tokenStartPos < s.length()) {
                buffer.append(s.substring(parseStart, tokenStartPos));
                tokenEndPos = s.indexOf('}', tokenStartPos);
                if (tokenEndPos != -1) {

                    String tag = s.substring(tokenStartPos + 1, tokenEndPos);
                    if (tags.containsKey(tag))
                        buffer.append(tags.get(tag));
                    else
                        buffer.append('{').append(tag).append('}');

                    parseStart = tokenEndPos + 1;
                } else {
                    tokenEndPos = tokenStartPos - 1;
                    break;
                }

                tokenStartPos = s.indexOf('{', parseStart);
            }
            
            buffer.append(s.substring(tokenEndPos + 1));
        }

        return buffer.toString();
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SmsService [");
            buf.append("numbers: (");
            for (int index = 0; index < numbers.length; index++) {
                buf.append(numbers[index]);
                buf.append(",");
            }
            buf.append(") ");
            buf.append("contents: (");
            for (int index = 0; index < contents.length; index++) {
                buf.append(contents[index]);
                buf.append(",");
            }
            buf.append(") ");
            buf.append("additionalInfo: [");
                for (Enumeration enumAddInfo = additionalInfo.keys(); enumAddInfo.hasMoreElements();){
                    Object key = enumAddInfo.nextElement();
                    Object value = additionalInfo.get(key);
                    buf.append("(k: " + key + ", v:" + value+ ")");
               }
        buf.append("] ]");
        
        return buf.toString();
    }

	public String[] firstPair() {
        String[] pair = new String[2];
        if (!hasHttpUrl()) {
            pair[0] = numbers[0];
            pair[1] = contents[0];
        }
        return pair;

	}

}
