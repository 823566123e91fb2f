package unnamed;

/**
 * <p>
 * Used to prompt user about his mail. Allows entering mail and reading
 * regulations.
 */
public class EmailPrompt {
	private final UiController ui;

	public EmailPrompt(UiController ui) {
		this.ui = ui;
	}

	/**
	 * Asks for an email address without the regulations checkbox.
	 */
	public RegistrationInfo requestEmail() {
		return promptEmail(953,
				125, null, null, false);
	}

	public RegistrationInfo requestEmailAndRegulation() {
		return promptEmail(953,
				125, null, null, true);
	}

	public RegistrationInfo requestEmailWithLogin(String userId,
			String password) {
		return promptEmail(953,
				123, userId, password, true);
	}

	/**
	 * <p>
	 * Prompts a user for entering e-mail address and optionally acceptance of
	 * regulations.
	 * 
	 * @return registration info with the entered email, info without data if
	 *         the email was left empty, or null if the user cancelled the
	 *         prompt or declined the regulations
	 */
	public RegistrationInfo promptEmail(int titleId, int infoLabelId,
			String userId, String password, boolean withRegulation) {

		final FormItem infoLabel = new StringFormItem(infoLabelId);
		final TextFieldItem mailProperty = new TextFieldItem(2, "", 150, 1);

		FormItem idPassLabel = null;
		if ((userId != null) && (password != null)) {
			idPassLabel = new StringFormItem(Messages.get(
					964) + ": " + userId
					+ "\n"
					+ Messages.get(965)
					+ ": " + password + '\n'
					+ Messages.get(549));
		}
		final FormItem regulationLabel = new StringFormItem(
				508);
		final CheckBoxItem showRegulations = new CheckBoxItem(
				509, false);

		PropertyList properties = new PropertyList(new FormItem[] {
				infoLabel, mailProperty });
		if (idPassLabel != null)
			properties.add(idPassLabel);
		if (withRegulation) {
			properties.add(regulationLabel);
			properties.add(showRegulations);
		}

		// The form repeats after an invalid address and an error. It ends on cancel, an empty or
		// valid address, or declined regulations.
		while (ui.confirmPropertiesNo(Messages.get(titleId), properties)) {
			final String mailValue = mailProperty.getValue();
			boolean skipped = false;
			// confirm regulation if it needs confirmation
			if (withRegulation) {
				// Regulations are shown only when the box is active and checked. An unchecked box
				// passes without any confirmation.
				if (showRegulations.isActive() && showRegulations.isChecked()) {

					skipped = !confirmRegulations();
				}
			}
			// Declining the regulations returns null, the same as cancelling.
			if (skipped)
				break;

			// An empty address is accepted before validation and yields info without data.
			if (mailValue.equals("")) {
				return new RegistrationInfo(this, (String[][]) null);
			} else if (isValidEmail(mailValue)) {
				// Row 0 holds the keys and row 1 the matching values.
				final String[] keys = { "email" };
				final String[] values = { mailValue };
				return new RegistrationInfo(this, new String[][] { keys, values });
			} else {
				ui.showErrorById(124);
			}
		}
		return null;
	}

	/**
	 * Checks if the string represents valid e-mail address
	 * <p>
	 * Checks that there is an '@' which is not the first character, that a
	 * '.' follows it, and that no '.' stands right before or after the '@'.
	 * This is not a complete check.
	 * 
	 * @param email
	 *            string to check
	 * @return true if the string probably represents a valid email, false
	 *         otherwise.
	 */
	private boolean isValidEmail(String email) {
		if (email.equals(""))
			return false;

		// determining the location of '@' character
		int index = email.indexOf('@');
		if ((index == -1) || (index == 0)) {
			return false;
		}

		int index2 = email.lastIndexOf('.');
		if ((index2 == -1) || (index2 < index)) {
			return false;
		}

		return (email.length() > index + 1)
				&& (email.charAt(index + 1) != '.')
				&& (email.charAt(index - 1) != '.');
	}

	/**
	 * Asks user for regulation confirmation.
	 * <p>
	 * Loads the regulations and shows them to the user; if they cannot be
	 * loaded, asks the user to confirm without them.
	 * 
	 * @return true if and only if confirmed regulations.
	 */
	private boolean confirmRegulations() {
		final SyncRequest regulationsJob = new SyncRequest();
		// If the regulation text loads, its answer decides. Otherwise the user confirms without
		// seeing it.
		if (ui.runJobById(191, regulationsJob))
			return ui.showYesNo(Messages.get(510),
					regulationsJob.getResponse());
		else
			// Regulations could not be loaded
			return ui.confirmById(71,
					508);
	}
}
