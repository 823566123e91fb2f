/*
 * Builds a search form and hands back what the user chose through two getters. From top to bottom
 * it has a caption, a text field, a confirm button, a comma-separated hint, a search button and
 * rows of shortcut buttons. onEvent handles presses. The search button accepts only non-empty
 * trimmed text, stores it as both the selected value and the search text, and then finishes. The
 * confirm button stores only the search text and cancels. A shortcut stores the search text and
 * the value the shortcut resolves from it, then finishes.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Search screen with a text field, a confirm button,
 * a search button and optional shortcut buttons.
 */
public class SearchScreen extends GameFrame 
		implements WidgetListener {

	private final InputTextField searchField;
	private final LabelledButton searchButton;
	private final LabelledButton confirmButton;
	private volatile String selectedValue;
	private volatile String searchText;
	
	public SearchScreen(AppController midlet,
			String label, 
			String defaultText,
			HintDictionary validator,
			ShortcutItem[] shortcuts) {
		super(midlet);
		
		// This local shadows the searchText field and holds the button label, so the field stays
		// null until an event sets it.
		String searchText = Messages.get(761);
		this.searchButton = new LabelledButton(ui,
				searchText, 
				"  " + searchText + "  ", 
				null,
				hasPointerEvents() ? 2 : 0);
		this.searchButton.setForceTraversal(true);
		this.confirmButton = new LabelledButton(ui,
				null,
				ImageFactory.scaleHalfCopy(
						ui.getImage(34),
						true));
		if (hasPointerEvents()) {
			this.confirmButton.setLabel("xxx");
		}
		this.confirmButton.setForceTraversal(true);
		this.confirmButton.setSkipOnVerticalTraversal(false);
		// create search text field container
		String text = Messages.get(550);
		this.searchField = new InputTextField(ui,
				"" + defaultText,
				text,
				KeyboardController.MODE_ALTERNATE,
				validator);
		// search caption
		TextItem caption = new TextItem(ui, label, 
				MeasuredFont.getFont(1, 0), 
				1,
				0);
		caption.setExpandWeight(1);
		caption.setAlign(12);
		addWidget(caption, true);
		// search text field
		searchField.setAlign(15);
		searchField.setExpandWeight(1);
		addWidget(searchField, true);
		// add confirm button
		confirmButton.setAlign(3);
		addWidget(confirmButton, false);
		// add hint text
		String hintText = midlet.getSession().getSearchExample();
		MeasuredFont f = LabelItem.getFont(true);
		// The hint is cut at comma boundaries to fit textWidth pixels in the label font.
		int textWidth = getHeight() - ScrollBar.getWidth();
		hintText = ListTruncator.truncateList(hintText, 
				',',
				textWidth, 
				f);
		LabelItem hintItem = new LabelItem(ui, hintText, true);
		hintItem.setExpandWeight(1);
		hintItem.setAlign(4);
		addWidget(hintItem, true);
		// add search button
		searchButton.setAlign(12);
		addWidget(searchButton, true);
		// add shortcut buttons
		startRow(0);
		if (shortcuts != null && shortcuts.length > 0) {
			// Shortcut buttons are added only when the first shortcut's image has a positive
			// width.
			OverlayImage firstImage = (OverlayImage) shortcuts[0].getImageKey();
			if (firstImage.getWidth() > 0) {
				int shortcutCount = shortcuts.length;
				int maxWidth = 0;
				String label2 = null;
				// This finds the widest preferred width and its label. Because the comparison is
				// strict, ties keep the earlier item.
				for (int i = 0; i < shortcutCount; ++i) {
					ShortcutItem item = shortcuts[i];
					int width = item.getPrefWidth();
					if (width > maxWidth) {
						maxWidth = width;
						label2 = item.getLabel();
					}
				}
				// The column count starts at 3 in portrait or 2 in landscape, then moves by at
				// most one toward n. For example, in portrait with height 320, scroll bar 10 and
				// maxWidth 160, n is 1 and colCount becomes 2.
				boolean portrait = getHeight() > getWidth();
				int colCount = portrait?3:2;
				if (maxWidth > 0) {
					int n = (getHeight() - ScrollBar.getWidth()) / maxWidth;
					if (n < colCount) {
						--colCount;
					} else if (n > colCount) {
						++colCount;
					}
				}
				for (int i = 0; i < shortcutCount; ++i) {
					ShortcutItem item = shortcuts[i];
					// Every shortcut measures against the widest label, so all shortcuts are given
					// the same reference width.
					item.setWidthReferenceLabel(label2);
					// Items at multiples of colCount begin a row; with colCount 3, items 0, 3 and
					// 6 do.
					boolean newRow = i == 0 || (i % colCount) == 0;
					addWidget(item.setAlign(3).setExpandWeight(1), newRow);
					if (newRow) {
						startRow(0);
					}
				}
			}
		}
		searchField.repaint();
		setCancelCommand(ui.cancelCommand);
		refresh();
	}
	
	public void refreshSearch() {
		searchButton.repaint();
	}
	
	public String getSelectedValue() {
		return selectedValue;
	}
	
	public String getSearchText() {
		return searchText;
	}

	public void onOptionChanged(OptionMenu sender, int optionIndex) {
	}

	public void onEvent(BaseWidget sender, int eventType) {
		if (sender == searchButton) {
			// finish runs only when validation stored a value and did not switch to the error
			// dialog.
			if (!validateSearch())
				finish();
		} else if (sender == confirmButton) {
			this.searchText = this.searchField.getText().trim();
			// Cancelling leaves selectedValue as it was.
			cancel();
		} else if (sender instanceof ShortcutItem) {
			ShortcutItem item = (ShortcutItem) sender;
			this.searchText = this.searchField.getText().trim();
			selectedValue = item.resolveText(this.searchText);
			finish();
		}
	}
		
	/**
	 * Checks whether the entered search criteria is
	 * valid, and otherwise shows an error dialog.
	 * 
	 * @return true if the dialog stack was modified and display 
	 *            should not be changed, false to continue with
	 *            normal execution
	 */
	private boolean validateSearch() {
		String value = searchField.getText().trim();
		if (value.length() > 0) {
			this.selectedValue = value;
			this.searchText = value;
			return false;
		} else {
			String title = Messages.get(262);
			String message = Messages.get(550);
			// An empty entry shows an auto-closing dialog, and returning true tells onEvent not to
			// finish.
			WidgetScreen screen = new AutoCloseDialog(ui, title, message);
			setScreen(screen);
			return true;
		}
	}

}
