/*
 * Device model that supplies its own screen and panel objects, reads a device identifier from
 * system properties and remaps three raw key codes.
 */
package unnamed;

public class PhoneDevice extends BaseModel {

	public BaseScreen createScreen() {
		return new BacklightTimer(this);
	}

	public final String getSubtitle() {
		// Tries five property names in order and returns the first non-empty value, or null when
		// none is set.
		String[] propNames = { "com.samsung.imei", "IMEI", "imei",
				"phone.imei", "com.nokia.mid.imei" };
		for (int i = 0; i < propNames.length; i++) {
			String property = System.getProperty(propNames[i]);
			if (property != null && property.length() > 0) {
				return property;
			}
		}

		return null;
	}
	
	public int mapKeyCode(int keyCode) {
		switch (keyCode) {
		case -10:
			return 28;
		case -7:
			return 23;
		case -6:
			return 22;
		default:
			// Any other key code keeps the base model's mapping.
			return super.mapKeyCode(keyCode);
		}
	}

	public CellParamsSource getPanel() {
		return new SystemPropertyProvider(this);
	}

}
