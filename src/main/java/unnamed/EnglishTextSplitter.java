/*
 * Returns the source unchanged as a one-element array, ignores hints, and names itself "en".
 */
package unnamed;

public class EnglishTextSplitter implements Lookup {
    public String[] resolve(String source, StringFilter hints) {
        return new String[] { source };
    }

    public String getName() {
        return "en";
    }
}
