package unnamed;

/**
 * A language options class.
 */
public class LanguageChooser extends BaseScreen2 {

	/**
	 * The list of available languages.
	 */
	private final LocaleManager localeSource;

	/**
	 * Constructs the object.
	 *
	 * @param context the controller
	 */
	public LanguageChooser(AppController context) {
		super(context);
		localeSource = context.getRegistryLoader();
	}

	public void refresh() {
		try {
			// Obtains a list of available locales
			String[] locales = localeSource.getLocales();
			// The names must have at least as many entries as the locales, because the two arrays
			// are read by the same index.
			String[] languages = localeSource.getLanguageNames();

			// Builds the language selection menu items
			ListEntry[] options = new ListEntry[locales.length];
			for (int i = 0; i < locales.length; i++) {
				options[i] = ListOptions
					.createOption(languages[i], locales[i]);
			}

			// Prompts the user to choose a language
			ViewHolder dialog = ui.showChoiceById(280,
				options);
			ListEntry selectedOption = dialog.getSource().option;
			if (selectedOption == null) {
				return;
			}

			// Loads the corresponding resources
			String selectedLocale = (String) selectedOption
				.getValue();
			localeSource.changeLocale(selectedLocale);

			// After any locale change this always throws. The catch below passes this and every
			// other throwable on unchanged, so the method returns normally only on cancel.
			throw new MarkerException(new ErrorMessage());
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any exception unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
