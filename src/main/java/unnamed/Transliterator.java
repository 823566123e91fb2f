package unnamed;

/**
 * Normalizes a string by replacing accented characters with their non-accented
 * forms.
 *
 */
public class Transliterator {
    /**
     * Replacement of the German sharp s.
     */
    private static final String[] sharpSForms = {"SS"};
    
    /**
     * Replacements of the German umlauts; the first form drops the umlaut,
     * the second one appends an "E".
     */
    private static final String[][] umlautForms = {{"O", "OE"}, {"A", "AE"}, {"U", "UE"}};
    
    /**
     * Normalize the passed string.
     *
     * @param name the string to be normalized
     * @return normalized form of the string
     */
    public static String normalize(String name) {
        // Only the first variant is built, so umlauts take their first form and the text is
        // converted to upper case.
        return normalizeVariants(name, false, true)[0];
    }
    
    /**
     * Normalize the passed string. This method offers a more detailed control
     * over the normalization process.
     *
     * @param name the name to be normalized
     * @param includeOptional whether the second form of the umlauts is
     * produced as well
     * @param normalizeCase whether the name is converted to upper case first
     */
    public static String[] normalizeVariants(String name, boolean includeOptional, boolean normalizeCase) {
        if (normalizeCase)
            name = toUpperString(name);
        
        int length = name.length();
        // ret[1] stays null unless includeOptional is set.
        String[] ret = new String[2];
        
        int numOpts = includeOptional ? 2 : 1;
        for (int opt = 0; opt < numOpts; opt++) {
            boolean space = false;
            boolean leading = true;
            StringBuffer norm = new StringBuffer(length);
            
            for (int i = 0; i < length; i++) {
                char ch = name.charAt(i);
                
                // Runs of these separators collapse to one space, and leading or trailing
                // separators are dropped. With normalizeCase, " a--b. " becomes "A B".
                boolean isSpace = " -.,".indexOf(ch) != -1;
                if (isSpace)
                    space = true;
                else {
                    if (space) {
                        // No space is written before the first kept character.
                        if (!leading)
                            norm.append(' ');
                        space = false;
                    }
                    
                    appendNormalized(norm, ch, opt);
                    leading = false;
                }
            }
            
            ret[opt] = norm.toString();
        }
        
        return ret;
    }
    
    private static void appendNormalized(StringBuffer norm, char ch, int opt) {
        char upper = toUpperChar(ch);
        // A character with no case counts as upper, so its replacement stays upper case.
        boolean isUpper = (upper == ch);
        
        // "ĄĆĘŁŃÓŚŹŻÁÉÈÚÓÍÑČÇŔŇÀÂÊËÎÏÔÛÙŸĎĚŇŘŠŤŮÝŽĂÂ"
        int pos = ("\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b\u00c1\u00c9\u00c8\u00da\u00d3\u00cd\u00d1" +
          "\u010c\u00c7\u0154\u0147\u00c0\u00c2\u00ca\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u010e\u011a\u0147" +
          "\u0158\u0160\u0164\u016e\u00dd\u017d\u0102\u00c2").indexOf(upper);
        
        
        if (pos >= 0) {
            char outc = "ACELNOSZZAEEUOINCCRNAAEEIIOUUYDENRSTUYZAA".charAt(pos);
            if (!isUpper)
                outc = Character.toLowerCase(outc);
            norm.append(outc);
        } else {
            // The position found here indexes sharpSForms.
            pos = "\u00df".indexOf(upper);
            if (pos != -1) {
                String outs = sharpSForms[pos];
                if (!isUpper)
                    outs = outs.toLowerCase();
                norm.append(outs);
            } else {
                // The position picks the row of umlautForms, and opt picks its column.
                pos = "\u00D6\u00C4\u00DC".indexOf(upper);
                if (pos != -1) {
                    String outs = umlautForms[pos][opt];
                    if (!isUpper)
                        outs = outs.toLowerCase();
                    norm.append(outs);
                }
                else
                    norm.append(ch);
            }
        }
    }
    
    public static String toUpperString(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
            sb.append(toUpperChar(text.charAt(i)));
        return sb.toString();
    }

    /**
     * Converts a single char to upper case. Unlike the method from the Character
     * class, this method converts even things like diacretics.
     */
    public static char toUpperChar(char ch) {
        // The tables below are used only when Character.toUpperCase leaves the character
        // unchanged.
        char outch = Character.toUpperCase(ch);
        if (outch != ch)
            return outch;
        
        // "ąćęłńóśźżáéèúóíñčçŕňàâêëîïôûùÿďěňřšťůýžăâ"
        int ind =
                ("\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c\u00e1\u00e9\u00e8\u00fa\u00f3\u00ed\u00f1" +
                "\u010d\u00e7\u0155\u0148\u00e0\u00e2\u00ea\u00eb\u00ee\u00ef\u00f4\u00fb\u00f9\u00ff\u010f\u011b" +
                "\u0148\u0159\u0161\u0165\u016f\u00fd\u017e\u0103\u00e2").indexOf(ch);
        
        if (ind == -1)
            return ch;
        
        return
                ("\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b\u00c1\u00c9\u00c8\u00da\u00d3\u00cd\u00d1" +
                "\u010c\u00c7\u0154\u0147\u00c0\u00c2\u00ca\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u010e\u011a" +
                "\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u0102\u00c2").charAt(ind);
    }
}
