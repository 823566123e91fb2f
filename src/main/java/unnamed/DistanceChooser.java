package unnamed;

/**
 * A distance chooser class.
 */
public class DistanceChooser {

	/**
	 * The preferred search distances in meters
	 */
	private static final int[] distances = new int[]{100, 500, 1000, 2000, 5000, 10000};

	/**
	 * The UI controller
	 */
	private final UiController ui;

	/**
	 * The choice list
	 */
	private ListEntry[] options;

	/**
	 * Constructs the object
	 *
	 * @param ui the UI controller
	 */
	public DistanceChooser(UiController ui) {
		this.ui = ui;
	}

	/**
	 * Creates the choice list
	 */
	private void buildOptions() {
		// Values below 1000 show in metres. Larger ones show in kilometres by integer division,
		// for example 2000 becomes "2" followed by the kilometre unit.
		String M = Messages.get(336);
		String KM = Messages.get(274);
		options = new ListEntry[distances.length];
		for (int i = 0; i < distances.length; i++) {
			int value = distances[i];
			String description;
			if (value < 1000) {
				description = new StringBuffer().append(String.valueOf(value)).append(M).toString();
			} else {
				description = new StringBuffer()
					.append(String.valueOf(value / 1000))
					.append(KM).toString();
			}
			options[i] = ListOptions.createOption(description);
		}
	}

	/**
	 * Suggests the user to select proper distance. The method returns
	 * -1 if the user has canceled the dialog.
	 *
	 * @return The selected distance or -1  if the user has canceled the dialog
	 */
	public int chooseDistance() {
		// The options are built once on first use and reused afterwards.
		if (options == null) {
			buildOptions();
		}
		ViewHolder dialog = ui.showChoiceById(37, options);
		int index = dialog.getSource().index;
		// The list index maps directly onto distances because the options are built in the same
		// order. A negative index means the dialog was cancelled.
		return index >= 0 ? distances[index] : -1;
	}

}
