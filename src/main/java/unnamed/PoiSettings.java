/*
 * Keeps an ordered list of POI filter strings persisted under the key "POI.FILTER.SETTINGS". Each
 * change builds or edits the array under the object lock and then saves, and a WrappedIOException
 * from save is ignored. reset clears the list and deletes the stored record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PoiSettings extends PersistentObject {
	private String[] filters = new String[0];

	public PoiSettings(AbstractFileStore fileSystem) {
		super("POI.FILTER.SETTINGS", fileSystem);
	}

	public synchronized String[] getFilters() {
		return filters;
	}

	protected short getVersion() {
		return 0;
	}

	public void readData(DataInputStream in) throws IOException {
		filters = DataStreams.readStringArray(in);
	}

	public void writeData(DataOutputStream out) throws IOException {
		// A null list is written as an empty array.
		if (null == filters) {
			filters = new String[0];
		}
		DataStreams.writeStringArray(filters,
				out);
	}

	public synchronized void reset() {
		filters = new String[0];
		fileSystem.delete("POI.FILTER.SETTINGS");
	}

	public synchronized void addFilter(String filter) {
		String[] newFilters = new String[filters.length + 1];
		System.arraycopy(filters, 0, newFilters, 0, filters.length);
		newFilters[filters.length] = filter;
		filters = newFilters;
		try {
			save();
		} catch (WrappedIOException e) {
		}
	}

	/**
	 * Builds an array one shorter. An empty list makes the length negative, and an index outside
	 * the list lets the loop overrun the new array, so both cases throw.
	 */
	public synchronized void removeFilter(int positionIdx) {
		String[] newFilters = new String[filters.length - 1];
		int j = 0;
		for (int i = 0; i < filters.length; i++) {
			if (positionIdx != i)
				newFilters[j++] = filters[i];
		}
		filters = newFilters;
		try {
			save();
		} catch (WrappedIOException e) {
		}
	}

	/**
	 * The array is edited in place, so an earlier getFilters result sees the change.
	 */
	public synchronized void replaceFilter(int positionIdx, String filter) {
		filters[positionIdx] = filter;
		try {
			save();
		} catch (WrappedIOException e) {
		}
	}
}
