/*
 * Shows a three-field form for maximum, minimum and hws fuel consumption, prefilled from the
 * session's user settings with defaults 9.0, 6.0 and 8.0, and writes back each field the user
 * confirmed.
 */
package unnamed;

public class FuelConsumptionConfig extends BaseScreen2
{
	private final SettingsStore settings;

	public FuelConsumptionConfig(AppController context)
	{
		super(context);
		// The store is fetched once at construction, so every refresh reads and writes the same
		// settings object.
		settings = context.getSession().getUserPointsRegistry();
	}

	/**
	 * Shows the fuel consumption form and stores every accepted value in range.
	 */
	public void refresh() {
            PropertyList properties = new PropertyList();
            FloatField maxFuel = new FloatField(185, settings.getFloat("fuel.consumption.max", 9.0f), 1);
            FloatField minFuel = new FloatField(186, settings.getFloat("fuel.consumption.min", 6.0f), 1);
            FloatField hwsFuel = new FloatField(184, settings.getFloat("fuel.consumption.hws", 8.0f), 1);
            properties.add(maxFuel);
            properties.add(minFuel);
            properties.add(hwsFuel);
            // Nothing is stored unless the dialog is confirmed.
            if (ui.confirmPropertiesById(603, properties))
            {
                    if ((maxFuel.isActive()) && !maxFuel.isInvalid()) {
                        float value = maxFuel.getValue();
                        // The upper bound is exclusive: 99.9 is stored, while 100.0 is dropped and
                        // the earlier setting kept. Each field is checked on its own, so one bad
                        // value does not block the others.
                        if ((value >= 0.0F) && (value < 100.0F)) {
                            settings.setFloat("fuel.consumption.max", value);
                        }
	        }
	    if ((minFuel.isActive()) && !minFuel.isInvalid()) {
                float value = minFuel.getValue();
	        if ((value >= 0.0F) && (value < 100.0F)) {
                    settings.setFloat("fuel.consumption.min", value);
                }
	    }
	    if ((hwsFuel.isActive()) && !hwsFuel.isInvalid()) {
                float value = hwsFuel.getValue();
                if ((value >= 0.0F) && (value < 100.0F)) {
                    settings.setFloat("fuel.consumption.hws", value);
                }
	    }
	}
    }
}
