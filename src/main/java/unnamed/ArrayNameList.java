package unnamed;

/**
 * Simple stub, which converts an array of Strings into a {@link TextSource}
 * instance
 * 
 */
public class ArrayNameList implements TextSource {

	private final String[] names;

	public ArrayNameList(String[] data) {
		names = data;
	}

	public String valueAt(int index) {
		return names[index];
	}

	public int size() {
		return names.length;
	}

    /**
     * out must be a String array with at least one slot. The name at index is written into slot 0.
     */
    public void put(int index, Object out) {
        String[] outArray=(String[]) out;
        outArray[0]=names[index];
    }
}
