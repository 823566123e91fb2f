/*
 * Immutable triple of strings; parse turns a flat array into entries by taking each three
 * consecutive strings as docsType, localName and data, in that order.
 */
package unnamed;

public class HelpEntry {

    private final String docsType;
    private final String localName;
    private final String data;

    public HelpEntry(String docsType, String localName, String data) {
        this.docsType = docsType;
        this.localName = localName;
        this.data = data;
    }

    public String getDocsType() {
        return docsType;
    }

    public String getLocalName() {
        return localName;
    }

    public String getData() {
        return data;
    }

    public static HelpEntry[] parse(String[] data) {
        try {
            // Six strings give two entries, seven fail with this message, and an empty array gives
            // an empty result.
            if ((data.length % 3) != 0) {
                throw new Exception("Data for help menu is incorrect.");
            }
            HelpEntry[] helpInfoHelpers = new HelpEntry[data.length / 3];
            for (int i = 0, j = 0; i < helpInfoHelpers.length; i++) {
                helpInfoHelpers[i] = new HelpEntry(data[j++], data[j++], data[j++]);
            }
            return helpInfoHelpers;
        } catch (Throwable t) {
            // Rethrows the caught exception unchanged, including a NullPointerException for a null
            // array, even though parse declares none.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
