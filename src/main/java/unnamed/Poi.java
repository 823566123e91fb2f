/*
 * Holds point-of-interest data and serializes it as a PropertyBag with short keys, written to and
 * read from streams. write always stores name, coordinate, category ids and icon size, and stores
 * the other fields only when they are non-null; the PropertyBag constructor reads the same keys
 * back. Options are PropertyBags whose "t", "lbl" and "val" entries the getOption helpers read.
 * equals compares every field, with byte arrays compared element by element and option bags
 * compared by those three entries.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Point of interest data, stored and restored through a {@link PropertyBag}.
 */
public class Poi {

	protected String name;

	protected GeoPoint coordinate;

	protected int categoryId;

	protected int subcategoryId;
	protected int iconSize;

	protected byte[] icon;

	protected String address;

	protected byte[] marker;

	protected String description;

	/**
	 * Array form persisted under "pdo".
	 */
	protected PropertyBag[] options;

	/**
	 * When non-empty, write rebuilds options from this list, replacing any earlier array.
	 */
	protected Vector optionList = new Vector();

	public void write(OutputStream out) throws IOException {
		PropertyBag prop = new PropertyBag();

		prop.put("n", name);
		prop.put("c", coordinate);
		prop.put("ci", categoryId);
		prop.put("si", subcategoryId);
		prop.put("di", iconSize);

		if (icon != null) {
			prop.put("i", icon);
		}
		if (marker != null) {
			prop.put("m", marker);
		}
		if (address != null) {
			prop.put("a", address);
		}
		if (description != null) {
			prop.put("h", description);
		}
		// An empty list leaves the existing options array to be written unchanged.
		if (optionList.size() > 0) {
			options = new PropertyBag[optionList.size()];
			optionList.copyInto(options);
		}
		if (options != null) {
			prop.put("pdo", options);
		}

		prop.save(out);
	}

	public Poi() {
	}

	public Poi(PropertyBag prop) {
		this.name = prop.getString("n");
		this.coordinate = (GeoPoint) prop.getObject("c");
		this.categoryId = prop.getInteger("ci");
		this.subcategoryId = prop.getInteger("si");
		this.iconSize = prop.getInteger("di");

		this.icon = prop.getByteArray("i");
		this.marker = prop.getByteArray("m");
		this.address = prop.getString("a");
		this.description = prop.getString("h");

		// Each loaded element is cast to PropertyBag; optionList stays empty after loading.
		ResourceLoader[] persisted = prop.getObjectArray("pdo");
		if (persisted != null) {
			this.options = new PropertyBag[persisted.length];
			for (int i = 0; i < persisted.length; i++) {
				this.options[i] = (PropertyBag) persisted[i];
			}
		}
	}

	/**
	 * An IOException propagates; an InstantiationException from loading becomes a RuntimeException
	 * carrying only its message.
	 */
	public static Poi read(InputStream in) throws IOException {
		try {
			PropertyBag prop = PropertyBag.load(in);
			return new Poi(prop);
		} catch (InstantiationException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param coordinate
	 *            the coordinate to set
	 */
	public void setCoordinate(GeoPoint coordinate) {
		this.coordinate = coordinate;
	}

	/**
	 * @param categoryId
	 *            the categoryId to set
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @param subcategoryId
	 *            the subcategoryId to set
	 */
	public void setSubcategoryId(int subcategoryId) {
		this.subcategoryId = subcategoryId;
	}

	public void setIconSize(int defaultIconSize) {
		this.iconSize = defaultIconSize;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * @return the categoryId
	 */
	public int getCategoryId() {
		return categoryId;
	}

	/**
	 * @return the subcategoryId
	 */
	public int getSubcategoryId() {
		return subcategoryId;
	}

	/**
	 * @return the icon
	 */
	public byte[] getIcon() {
		return icon;
	}

	/**
	 * @return the marker
	 */
	public byte[] getMarker() {
		return marker;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	public PropertyBag[] getOptions() {
		return options;
	}

	public int getOptionType(PropertyBag poiOption) {
		return poiOption.getInteger("t");
	}

	public String getOptionLabel(PropertyBag poiOption) {
		return poiOption.getString("lbl");
	}

	public String getOptionValue(PropertyBag poiOption) {
		return poiOption.getString("val");
	}

	/**
	 * @return a {@link String} representation of this {@link Poi}.
	 */
	public String toString() {
		// Gives the class name, coordinate, name and the category.subcategory pair in brackets.
		return new StringBuffer().append(getClass().getName()).append("[").append(coordinate).append("; ").append(
				name).append("; (").append(categoryId).append(".").append(subcategoryId).append(")]").toString();
	}

	/**
	 * @param obj
	 *            object to compare this {@link Poi} to
	 * @return true if {@link Object} is an identical instance of type {@link Poi}, <br>
	 *         false otherwise
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Compares exact classes, so a subclass instance never equals a plain Poi.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Poi other = (Poi) obj;
		if (categoryId != other.categoryId || subcategoryId != other.subcategoryId) {
			return false;
		}
		if (iconSize != other.iconSize) {
			return false;
		}
		// Name and coordinate use equals directly, while address is compared null-safely.
		if (!name.equals(other.name) || !coordinate.equals(other.coordinate)
				|| !(address == null ? other.address == null : address.equals(other.address))) {
			return false;
		}
		if (icon == null) {
			if (other.icon != null) {
				return false;
			}
		} else if (!sameBytes(icon, other.icon)) {
			return false;
		}
		if (marker == null) {
			if (other.marker != null) {
				return false;
			}
		} else if (!sameBytes(marker, other.marker)) {
			return false;
		}
		if (description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!description.equals(other.description)) {
			return false;
		}
		if (options == null) {
			if (other.options != null) {
				return false;
			}
		} else if (!sameBags(options, other.options)) {
			return false;
		}
		return true;
	}

	/**
	 * The caller passes a non-null a; a null b or a different length gives false.
	 */
	private static boolean sameBytes(byte[] a, byte[] b) {
		if (b == null || a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	private static boolean sameBags(PropertyBag[] a, PropertyBag[] b) {
		if (b == null || a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			// Entries at the same index match when both are null, or when their "t", "lbl" and
			// "val" values are equal.
			if (a[i] == null || b[i] == null ? a[i] != b[i]
					: !same(a[i].getInteger("t"), b[i].getInteger("t"))
					|| !same(a[i].getString("lbl"), b[i].getString("lbl"))
					|| !same(a[i].getString("val"), b[i].getString("val"))) {
				return false;
			}
		}
		return true;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * @return a {@link MapPoint} with this point's name and coordinate.
	 */
	public MapPoint toPoint() {
		MapPoint result = new MapPoint(name);
		result.setCoordinates(this.coordinate);
		return result;
	}

}
