package unnamed;

/**
 * Edits the parts of an address through a property dialog.
 * 
 */
public class AddressEditor {

	// Our panel that this address box integrated into
	private final UiController display;

	public AddressEditor(UiController display) {
		this.display = display;
	}

	/**
	 * Shows the address dialog until both country and city are non-empty. Cancel returns false and
	 * leaves point unchanged. Confirm copies the changed fields back and returns true. The
	 * country, city, street and corner of point must be non-null because each is trimmed.
	 */
	boolean editAddress(String title, Address point) {
		// Country property
		TextFieldItem countryProp = new TextFieldItem(84,
				point.getCountry().trim(), 50);

		// City property
		TextFieldItem cityProp = new TextFieldItem(65,
				point.getCity().trim(), 50);

		// Street name property
		TextFieldItem streetProp = new TextFieldItem(769,
				point.getStreet().trim(), 50);

		// Street number property
		FormItem numberProp = buildNumberProperty(point);
        
        // Corner name property
        TextFieldItem cornerProp = new TextFieldItem(852,
                point.getStreetCorner().trim(), 50);

        // Hausing property
        TextFieldItem hausingProp = new TextFieldItem(228,
                "", 50);
        
        // Structure property
        TextFieldItem structureProp = new TextFieldItem(770,
                "", 50);
        
		// The items are built once, outside the loop, so a rejected entry reappears with the
		// user's text still in it.
		while (true) {
			// Build property list for editor
			PropertyList props = new PropertyList(countryProp).add(cityProp)
					.add(streetProp).add(numberProp);

			// Enable this for manual corner input
			props.add(cornerProp);

			// Input the address
			if (!display.confirmProperties(title, props)) {
				return false;
			}

			// Don't allow null strings
			if ("".equals(countryProp.getValue().trim())
					|| "".equals(cityProp.getValue().trim())) {
				display.showInfoById(83);
			} else {
				break;
			}
		}

		// Perform country updates
		if (countryProp.isActive()) {
			// Store the country and reset the dependent ids
			String estr = countryProp.getValue().trim();
			// A new country invalidates the country, city and street ids, so all three are reset
			// to -1.
			point.setCountry(estr);
			point.setCountryId(-1);
			point.setCityId(-1);
			point.setStreetId(-1);
			point.setModified(false);
		}

		if (cityProp.isActive()) {
			// Store the city and reset the dependent ids
			String cstr = cityProp.getValue().trim();
			// A new city invalidates only the city and street ids; the country id is kept.
			point.setCity(cstr);
			point.setCityId(-1);
			point.setStreetId(-1);
			if (!"".equals(point.getCity().trim())) {
				saveCityPreference(point);
			}
			point.setModified(false);
		}

		if (streetProp.isActive()) {
			// Store the street and reset its id
			String sstr = streetProp.getValue().trim();
			point.setStreet(sstr);
			point.setStreetId(-1);
			point.setModified(false);
		}
        
        if (cornerProp.isActive()) {
            String cstr = cornerProp.getValue().trim();
            point.setStreetCorner(cstr);
            point.setModified(false);
        }

        // The house number is rebuilt from all three parts when any one of them changed.
        if (numberProp.isActive() || hausingProp.isActive() || structureProp.isActive()) {
			// Store the house number
			point.setStreetNr(formatNumber(numberProp, hausingProp,
					structureProp));
			point.setModified(false);
		}

		return true;
	}

	/**
	 * Joins the number, housing and structure into one string, each suffix behind its upper-case
	 * letter. A leading letter of either case typed by the user is dropped first so it is not
	 * doubled. Example: "12", "к2" and "3" give "12К2С3". An integer field holding 0 gives an
	 * empty string.
	 */
	private static String formatNumber(FormItem numberProp, TextFieldItem hausingProp, TextFieldItem structureProp) {
        StringBuffer number = new StringBuffer();
		if (numberProp instanceof TextFieldItem) {
			TextFieldItem prop = (TextFieldItem) numberProp;
			if (prop.isActive()) {
                number.append(prop.getValue().trim());
            }
            
            if (hausingProp.isActive()) {
                String hausing = hausingProp.getValue().trim();
                if (!hausing.equals("")) {
                    if (hausing.startsWith("к") || hausing.startsWith("К")) {
                        hausing = hausing.substring(1);
                    }
                    if (hausing.length() > 0) {
                        number.append("К").append(hausing);
                    }
                }
            }
            
            if (structureProp.isActive()) {
                String structure = structureProp.getValue().trim();
                if (!structure.equals("")) {
                    if (structure.startsWith("с") || structure.startsWith("С")) {
                        structure = structure.substring(1);
                    }
                    if (structure.length() > 0) {
                        number.append("С").append(structure);
                    }
                }
            }
		} else if (numberProp instanceof IntegerInputField) {
			IntegerInputField prop = (IntegerInputField) numberProp;
			number.append(prop.getValue() == 0 ? "" : Integer.toString(prop
					.getValue()));
		}
		return number.toString();
	}

	/**
	 * A street number that parses as an int starts the field at that value; anything else, such as
	 * "12A", starts it at 0.
	 */
	private static FormItem buildNumberProperty(Address point) {
		// Check if number field is numeric
		try {
			int number = Integer.parseInt(point.getStreetNr().trim());
			return new IntegerInputField(848, number);
		}
		// Not a number, start from zero
		catch (NumberFormatException nfe) {
			return new IntegerInputField(848, 0);
		}
	}

	// Save the city and country as the user's own
	static void saveCityPreference(Address validatedPoint) {
		// Stores the trimmed city and country, with the city id boxed as a Long.
		AppController app = AppController.getInstance();
		app.getSession()
				.getUserPointsRegistry()
				.setValues(
						new String[] { "user.my_city_name",
								"user.my_city_id",
								"user.my_country_name" },
						new Object[] { validatedPoint.getCity().trim(),
								new Long(validatedPoint.getCityId()),
								validatedPoint.getCountry().trim() });
	}

}
