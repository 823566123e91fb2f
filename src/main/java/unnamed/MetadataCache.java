/*
 * Caches two id-keyed tables, one of `ImageProperties` and one of `PropsComponent`, and reports
 * their current keys as `int` arrays. The setters pair by table: `setTurns` adds to the first
 * table and `setSegmentIndices` removes from it, while `setWaypoints` adds to the second and
 * `setTurnIndices` removes from it. Two index getters return fixed one-element arrays. A
 * `ResponseHandler` over this cache is created on first request.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class MetadataCache implements RouteDataSource
{
	private static final int[] defaultMetadataIds = new int[] { 1 };
	private static final int[] defaultConditionIds = new int[] { 1 };

	private final Hashtable metadataById = new Hashtable();
	private final Hashtable conditionsById = new Hashtable();
	private ResponseHandler dataSource;

	protected MetadataCache() {
	}

	public int[] getIndexArray() {
		return defaultMetadataIds;
	}

	public int[] getSegmentIndices() {
		return defaultConditionIds;
	}

	/**
	 * The array is sized from `size()` and holds each key once. Its order is Hashtable enumeration
	 * order, which is unspecified.
	 */
	public int[] getTurnIndices() {
		Enumeration en = metadataById.keys();
		int[] retval = new int[metadataById.size()];
		int j = 0;
		while (en.hasMoreElements()) {
			retval[j] = ((Integer) en.nextElement()).intValue();
			++j;
		}
		return retval;
	}

	public int[] getSoundIndices() {
		Enumeration en = conditionsById.keys();
		int[] retval = new int[conditionsById.size()];
		int j = 0;
		while (en.hasMoreElements()) {
			retval[j] = ((Integer) en.nextElement()).intValue();
			++j;
		}
		return retval;
	}

	/**
	 * A `null` array does nothing. An id already present is replaced, and duplicates within one
	 * array leave the later element.
	 */
	public void setTurns(ImageProperties[] metadataArray) {
		if (metadataArray != null) {
			for (int i = 0; i < metadataArray.length; ++i) {
				ImageProperties m = metadataArray[i];
				Integer idString = new Integer(m.getId());
				metadataById.remove(idString);
				metadataById.put(idString, m);
			}
		}
	}

	/**
	 * Removes the listed ids from the `ImageProperties` table. Absent ids and a `null` array are
	 * ignored.
	 */
	public void setSegmentIndices(int[] metadataArray) {
		if (metadataArray != null) {
			for (int i = 0; i < metadataArray.length; ++i) {
				Integer idString = new Integer(metadataArray[i]);
				metadataById.remove(idString);
			}
		}
	}

	
	public void setWaypoints(PropsComponent[] conditionArray) {
		if (conditionArray != null) {
			for (int i = 0; i < conditionArray.length; ++i) {
				PropsComponent condition = conditionArray[i];
				Integer idString = new Integer(condition.getId());
				conditionsById.remove(idString);
				conditionsById.put(idString, condition);
			}
		}
	}

	/**
	 * Removes the listed ids from the `PropsComponent` table. Absent ids and a `null` array are
	 * ignored.
	 */
	public void setTurnIndices(int[] conditionArray) {
		if (conditionArray != null) {
			for (int i = 0; i < conditionArray.length; ++i) {
				Integer idString = new Integer(conditionArray[i]);
				conditionsById.remove(idString);
			}
		}
	}

	public ImageProperties getTurn(int id) {
		return (ImageProperties)
			metadataById.get(new Integer(id));
	}

	public PropsComponent getWaypoint(int id) {
		return (PropsComponent)
			conditionsById.get(new Integer(id));
	}
	
	protected void clearAll() {
		metadataById.clear();
		conditionsById.clear();
	}

	/**
	 * Returns the live table itself, so subclass changes show up in every getter and index list.
	 */
	protected Hashtable getMetadataMap() {
		return metadataById;
	}

	protected Hashtable getConditionMap() {
		return conditionsById;
	}

	/**
	 * Creates the handler on the first call. The synchronized re-check keeps two threads that both
	 * saw `null` from each building one.
	 */
	public ResponseHandler getRouteSummary() {
		if (dataSource == null) {
			synchronized (this) {
				if (dataSource == null)
					dataSource = new RestrictionChecker(this);
			}
		}
		return dataSource;
	}
}
