/*
 * Lets the user pick a MapPoint through nested choice lists, titled from the outer text and this
 * menu's caption. A null option ends with null, and a nested menu recurses with the same outer
 * text.
 */
package unnamed;

public class NestedOptionMenu {
	private final ListEntry[] options;
	private final String caption;

	public NestedOptionMenu(ListEntry[] options, String captionText) {
		this.options = options;
		this.caption = captionText;
	}

	public MapPoint findPoint(UiController ui, String outerText) {
		ViewHolder dlg = ui.showChoice(Messages.formatPair(outerText, caption), options);

		while (true) {
			ListEntry option = dlg.getSource().option;
			if (option == null) {
				return null;
			}
			Object value = option.getValue();
			if (value instanceof MapPoint) {
				return (MapPoint) value;
			} else if (value instanceof NestedOptionMenu) {
				NestedOptionMenu submenu = (NestedOptionMenu) value;
				MapPoint point = submenu.findPoint(ui, outerText);
				// A null from the submenu keeps the loop reading this dialog's option.
				if (point != null) {
					return point;
				}
			}
		}
	}
}
