/*
 * Holds parallel arrays of type codes, waypoint limits and names, with icons looked up by code in
 * a hashtable. onResult either loads all of these from a PropertyBag under fixed keys or stores
 * them there, with one nested bag per icon.
 */
package unnamed;

import java.util.Hashtable;

public class WaypointTypes implements ResultCallback {

	private byte[] typeCodes;

	private int[] waypointLimits;

	private final Hashtable iconsByCode;

	private String[] typeNames;

	public WaypointTypes() {
		this(new byte[0], new int[0], new StateImages[0], new String[0]);
	}

	public WaypointTypes(byte[] typeCodes, int[] waypointLimits, StateImages[] icons,
			String[] typeNames) {
		int length = typeCodes.length;
		// Only codes, limits and icons are checked for equal length.
		if ((length != waypointLimits.length) || (length != icons.length)) {
			throw new IllegalArgumentException("GTI");
		}
		this.typeCodes = typeCodes;
		this.waypointLimits = waypointLimits;
		this.iconsByCode = new Hashtable();
		this.typeNames = typeNames;
		for (int i = 0; i < length; i++) {
			putIcon(typeCodes[i], icons[i]);
		}
	}

	public int getTypeCount() {
		return typeCodes.length;
	}

	public byte getTypeCode(int index) {
		return typeCodes[index];
	}

	public String getTypeName(int index) {
		// typeNames is null after a load from a bag that had no names.
		if (typeNames == null) {
			return null;
		}
		return typeNames[index];
	}

	public int getWaypointLimit(int index) {
		return waypointLimits[index];
	}

	public void onResult(PropertyBag container, boolean load) {
		if (load) {
			typeCodes = container.getByteArray("gen.type.codes"); //$NON-NLS-1$
			waypointLimits = container.getIntArray("gen.type.wpt.limits"); //$NON-NLS-1$
			typeNames = container.getStringArray("gen.type.name"); //$NON-NLS-1$
			// When the bag has no limits, each type gets a limit of 20.
			if (waypointLimits == null) {
				int[] w = new int[typeCodes.length];
				for (int i = 0; i < w.length; i++) {
					w[i] = 20;
				}
				waypointLimits = w;
			}
			// Icons are rebuilt from the nested bags keyed by each code's hex form.
			iconsByCode.clear();
			for (int i = 0; i < typeCodes.length; i++) {
				byte code = typeCodes[i];
				putIcon(code, new StateImages(container.getProperties(iconKey(code))));
			}
		} else {
			container.put("gen.type.codes", typeCodes); //$NON-NLS-1$
			container.put("gen.type.wpt.limits", waypointLimits); //$NON-NLS-1$
			container.put("gen.type.name", typeNames); //$NON-NLS-1$
			for (int i = 0; i < typeCodes.length; i++) {
				byte code = typeCodes[i];
				PropertyBag iconSetContainer = new PropertyBag();
				getIcon(code).onResult(iconSetContainer, false);
				container.put(iconKey(code), (ResourceLoader) iconSetContainer);
			}
		}
	}

	private void putIcon(byte code, StateImages data) {
		// A repeated code replaces the icon stored earlier for that code.
		iconsByCode.put(new Byte(code), data);
	}

	public StateImages getIcon(byte code) {
		return (StateImages) iconsByCode.get(new Byte(code));
	}

	/**
	 * Code 10 gives "gen.type.icon.a". Negative bytes are sign-extended, so code -1 gives
	 * "gen.type.icon.ffffffff".
	 */
	private String iconKey(byte code) {
		return new StringBuffer().append("gen.type.icon").append('.') //$NON-NLS-1$
				.append(Integer.toHexString(code)).toString();
	}

}
