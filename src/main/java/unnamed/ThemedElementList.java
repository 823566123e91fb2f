package unnamed;

/**
 * This class provides all data about hierarchy of objects (see
 * {@link PairedElements} ), except that it also provides values of day-color,
 * night-color, type and level.
 */
public class ThemedElementList extends PairedElements implements
		SettingsSource {

	private final LongIndexedSource dayColors;

	private final LongIndexedSource nightColors;

	private final LongIndexedSource types;

	private final LongIndexedSource levels;

	/**
	 * All four sources are stored as given.
	 */
	public ThemedElementList(IndexedSearch elements, TextSource elementNames,
			LongIndexedSource dayColors, LongIndexedSource nightColors,
			LongIndexedSource types, LongIndexedSource levels) {
		super(elements, elementNames);
		this.dayColors = dayColors;
		this.nightColors = nightColors;
		this.types = types;
		this.levels = levels;
	}

	/**
	 * C to F return the day colours, night colours, types and levels, in that order.
	 */
	public LongIndexedSource getProviderC() {
		return dayColors;
	}

	public LongIndexedSource getProviderD() {
		return nightColors;
	}

	public LongIndexedSource getProviderE() {
		return types;
	}

	public LongIndexedSource getProviderF() {
		return levels;
	}
}
