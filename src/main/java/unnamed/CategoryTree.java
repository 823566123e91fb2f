/*
 * Holds a category hierarchy as parallel arrays of ids, parent ids and names, plus NamedNode
 * objects built from them and grouped by depth. onResult either loads those arrays from a
 * PropertyBag under the keys "ids", "par", "nam" and an optional "hsh", or writes them back when
 * load is false. On load it links each node to its parent and places it in a per-depth bucket in
 * categoryLevels. The getters address a node by (level, index) into those buckets, and
 * getChildIndices finds children by scanning the next level down. Most access is synchronized on
 * the instance, and copyFrom snapshots another tree under that tree's lock before swapping the
 * copies in under its own.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class CategoryTree implements ResultCallback {

	private Integer hash;
	private NamedNode[] categories = new NamedNode[0];
	private NamedNode[][] categoryLevels = new NamedNode[0][];
	private long[] ids = new long[0];
	private long[] parentIds = new long[0];
	private String[] names = new String[0];

	/**
	 * New arrays are built while holding only other's lock and assigned while holding only this
	 * lock, so the two monitors are never held together. The arrays are fresh, but they hold
	 * references to the same NamedNode objects as other.
	 */
	public void copyFrom(CategoryTree other) {
		Integer hash;
		NamedNode[] categories;
		NamedNode[][] categoryLevels;
		long[] ids;
		long[] parentIds;
		String[] names;
		synchronized(other) {
			hash = other.hash;
			categories = new NamedNode[other.categories.length];
			System.arraycopy(other.categories, 0, categories, 0, categories.length);

			NamedNode[][] otherLevels = other.categoryLevels;
			categoryLevels = new NamedNode[otherLevels.length][];
			for (int i = 0; i < categoryLevels.length; i++) {
				NamedNode[] otherLevel = otherLevels[i];
				NamedNode[] level = new NamedNode[otherLevel.length];
				categoryLevels[i] = level;
				System.arraycopy(otherLevel, 0, level, 0, level.length);
			}

			ids = new long[other.ids.length];
			System.arraycopy(other.ids, 0, ids, 0, ids.length);
			parentIds = new long[other.parentIds.length];
			System.arraycopy(other.parentIds, 0, parentIds, 0, parentIds.length);
			names = new String[other.names.length];
			System.arraycopy(other.names, 0, names, 0, names.length);
		}
		synchronized(this) {
			this.hash = hash;
			this.categories = categories;
			this.categoryLevels = categoryLevels;
			this.ids = ids;
			this.parentIds = parentIds;
			this.names = names;
		}
	}


	public synchronized Integer getHash() {
		return hash;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when level or index is outside the buckets built by
	 * onResult.
	 */
	public synchronized NamedNode getCategory(int level, int index) {
		return categoryLevels[level][index];
	}

	/**
	 * Roots sit at depth 0, so for n roots the result is just 0..n-1, and it is empty when nothing
	 * is loaded.
	 */
	public synchronized int[] getTopLevelIndices() {
		if (categoryLevels.length == 0) {
			return new int[0];
		}
		int[] result = new int[categoryLevels[0].length];
		for (int i = 0; i < result.length; i++) {
			result[i] = i;
		}
		return result;
	}

	/**
	 * Children are found by a linear scan of level+1 that compares each node's parent with equals.
	 * The deepest level has no children and yields an empty array.
	 */
	public synchronized int[] getChildIndices(int level, int index) {
		if (categoryLevels.length <= level) {
			throw new ArrayIndexOutOfBoundsException();
		}

		if (level + 1 == categoryLevels.length) {
			return new int[0];
		}

		NamedNode parent = getCategory(level, index);

		NamedNode[] row = categoryLevels[level + 1];

		IntBlockList children = new IntBlockList(4);
		for (int i = 0; i < row.length; i++) {
			if (parent.equals(row[i].getParentNode())) {
				children.add(i);
			}
		}

		return children.toArray();
	}

	/**
	 * Linear search of the names array in which the first match wins, so a duplicate name hides
	 * later entries. It returns the node at that position, which is null if its parent never
	 * resolved, and null when no name matches.
	 */
	public synchronized NamedNode findCategory(String categoryName) {
		for (int i = 0;i < names.length;i++) {
			if (names[i].equals(categoryName)) {
				return categories[i];
			}
		}
		return null;
	}

	public synchronized void onResult(PropertyBag container, boolean load) {
		if (load) {
			Integer hash;
			long[] ids;
			long[] parentIds;
			String[] names;

			// An empty container resets the tree to no categories and no hash.
			if (container.isEmpty()) {
				hash = null;
				ids = new long[0];
				parentIds = new long[0];
				names = new String[0];
			} else {
				hash = container.containsKey("hsh") ? container.getInteger("hsh") : null;
				ids = container.getLongArray("ids");
				parentIds = container.getLongArray("par");
				names = container.getStringArray("nam");
			}
			// Maps each built node's id (as a Long) to its NamedNode so that children can find
			// their parent.
			Hashtable idMap = new Hashtable();
			this.ids = new long[ids.length];
			System.arraycopy(ids, 0, this.ids, 0, ids.length);
			this.parentIds = new long[parentIds.length];
			System.arraycopy(parentIds, 0, this.parentIds, 0, parentIds.length);
			this.names = new String[names.length];
			System.arraycopy(names, 0, this.names, 0, names.length);
			
			int count = ids.length;
			this.hash = hash;
			categories = new NamedNode[count];
			boolean skipped;
			boolean added;
			// A node may be listed before its parent, so passes repeat until a pass skips nothing
			// or adds nothing. Example: ids [2,1] with parents [1,-1]. Pass one skips 2 and builds
			// root 1, and pass two builds 2 under 1. A node whose parent never appears stays null
			// in categories.
			do {
				skipped = false;
				added = false;
				for (int i = 0; i < count; i++) {
					if (categories[i] == null) {
						NamedNode node;
						// A parent id of -1 marks a root.
						if (parentIds[i] == -1) {
							node = new NamedNode(ids[i], names[i]);
						} else {
							NamedNode parent = (NamedNode) idMap.get(new Long(parentIds[i]));
							if (parent == null) {
								skipped = true;
								continue; // don't store in map
							} else {
								node = new NamedNode(ids[i], names[i], parent);
							}
						}
						Long key = node.getNodeId();
						categories[i] = node;
						idMap.put(key, node);
						added = true;
					}
				}
			} while (skipped && added);

			// Buckets the built nodes by depth, counted by walking parent links, so a root is
			// level 0 and its child is level 1. The outer array grows to level+1 whenever a deeper
			// node turns up.
			NamedNode[][] categoryLevels = new NamedNode[0][];
			for (int i = 0; i < categories.length; i++) {
				int level = -1;
				NamedNode category = categories[i];
				if (category == null) {
					continue;
				}
				for (NamedNode node = category; node != null; node = node.getParentNode()) {
					level++;
				}
				if (categoryLevels.length <= level) {
					NamedNode[][] larger = new NamedNode[level + 1][];
					System.arraycopy(categoryLevels, 0, larger, 0, categoryLevels.length);
					categoryLevels = larger;
				}
				NamedNode[] lev = categoryLevels[level];
				// A node equal to one already in its level is not added again, so duplicate
				// entries collapse into one.
				if (lev != null) {
					boolean found = false;
					for (int j = 0; j < lev.length; j++) {
						if (lev[j].equals(category)) {
							found = true;
							break;
						}
					}
					if (!found) {
						NamedNode[] larger = new NamedNode[lev.length + 1];
						System.arraycopy(lev, 0, larger, 0, lev.length);
						larger[lev.length] = category;
						categoryLevels[level] = larger;
					}
				} else {
					categoryLevels[level] = new NamedNode[] { category };
				}
			}
			this.categoryLevels = categoryLevels;
		} else {
			// Saving writes the arrays under the same keys that loading reads. The hash key is
			// left out when there is no hash, and loading turns its absence back into null.
			container.put("ids", ids);
			container.put("nam", names);
			container.put("par", parentIds);
			if (hash != null) {
				container.put("hsh", hash.intValue());
			}
		}
	}

	/**
	 * Returns, in array order, the labels of built nodes whose id the filter accepts, skipping
	 * entries that never resolved.
	 */
	public String[] filterNames(CategoryFilter filter) {
		Vector v = new Vector();
		for (int i = 0; i < categories.length; i++) {
			NamedNode category = categories[i];
			if (category != null && filter.containsId(category.getNodeIdValue())) {
				v.addElement(category.getLabel());
			}
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

}
