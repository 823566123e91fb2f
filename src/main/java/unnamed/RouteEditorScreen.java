/*
 * Edits a route as rows of points (start, optional waypoints, destination) plus a trip type picked
 * by radio buttons. routePoints holds ChoiceRow objects in on-screen order, and every index used
 * by the option menu and events is a position in it. Adding, deleting and moving points go through
 * insertPoint, removePoint and the two swap helpers, which move row contents between existing
 * rows, so the first and last rows keep their start and destination labels. Accepting checks that
 * no row is blank and that the waypoint count fits the chosen type's limit before finish().
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class RouteEditorScreen extends GameFrame implements RouteEditor
{
	/** Point labels. */
	private static final int [] LABEL_IDS = { 913, 919, 918 }; // Start, Waypoint, Destination

	/** Point rows. */
	private Vector routePoints = new Vector();

	// Point-specific options
	private int selectedIndex = -1;
	private HintDictionary hints;
	private OptionMenu optionMenu;
	private LabelledButton acceptItem;
	private LabelledButton addWaypointItem;
	/**
	 * Positions that addOption returned in the current optionMenu; -1 marks an entry not offered,
	 * so onOptionChanged never matches it.
	 */
	private int addOptionIndex;
	private int moveUpOptionIndex;
	private int moveDownOptionIndex;
	private int deleteOptionIndex;
	/**
	 * Waypoint limit (rows other than start and destination) for the selected trip type; stays 0
	 * if no type matches the stored one, which blocks adding waypoints.
	 */
	private int maxPointCount;
	/**
	 * Null until accept or a trip type radio event sets it; volatile so getTripTypeCode sees the
	 * latest value from another thread.
	 */
	private volatile Byte tripTypeCode;
	private final ValueHolder tripTypeSelector;
	private LabelItem tripTypeDetail;
	/**
	 * Refilled by collectPointNames and returned as is by getRoutePoints, keyed by row position.
	 */
	private final Hashtable pointNames;
	private final Image iconImage;

	public RouteEditorScreen(
			AppController console,
			String page,
			String description,
			WaypointList points,
			HintDictionary hints)
	{
		super(console);
		this.hints = hints;

		this.pointNames = new Hashtable();
		String label;

		label = Messages.get(896);		
		acceptItem = new LabelledButton(ui, label, "  " + label + "  ", null,
									hasPointerEvents() ? 2 : 0);
		acceptItem.setForceTraversal(true);

		label = Messages.get(886);
		addWaypointItem = new LabelledButton(ui, label, "  " + label + "  ", null);
		addWaypointItem.setForceTraversal(true);

		TextItem pageItem =
			new TextItem(ui, page, MeasuredFont.getFont(1, 0), 1, 0);
		addWidget(pageItem.setExpandWeight(1).setAlign(12), true);

		tripTypeSelector = new ValueHolder();
		AppSettings settings = console.getSession();
		final TripData types = settings.getTripType();
		// The stored trip index defaults to 0; its general type decides which radio button starts
		// selected.
		final int index =
			(int) settings.getUserPointsRegistry().getLong("user.trip_type", 0);

		final byte typeID = types.getTrip(index).getGeneralTripType();
		WaypointTypes dict = types.getGeneralTypes();

		int n = dict.getTypeCount();

		for (int i = 0; i < n; i++) {
			byte code = dict.getTypeCode(i);
			int limit = dict.getWaypointLimit(i);
			// Each button carries a two-element array of its type code and waypoint limit, read
			// back in onEvent.
			Object userData = new Object [] { new Byte(code), new Integer(limit) };
			StateImages newAsset = dict.getIcon(code);
			RadioButton txtItem = new RadioButton(
					ui, tripTypeSelector, null,
					readImage(newAsset.getNormal()), readImage(newAsset.getSelected()),
					code == typeID, userData);

			txtItem.setForceTraversal(true);

			// The flag is true only for i = 0, 4, 8 and so on, so with six types it is set for the
			// first and fifth button.
			addWidget(txtItem, (i & 3) == 0);

			if (code == typeID) {
				maxPointCount = limit;
			}
		}

		setRowGap(0);

		// The detail label exists only if the selected type has a name; otherwise tripTypeDetail
		// stays null and later radio changes never update the label or maxPointCount.
		for (int i = 0; i < n; i++) {
			if (typeID == dict.getTypeCode(i)) {

				if (dict.getTypeName(i) != null) {
					tripTypeDetail = new LabelItem(ui, dict.getTypeName(i), true);
					addWidget(
						tripTypeDetail.setExpandWeight(1).setAlign(12),
							true);
					setRowGap(0);
				}
			}
		}

		iconImage = ImageFactory.scaleHalfCopy(ui.getImage(34), true);

		// Point rows are laid out after the trip type widgets, so they follow them on screen.
		fillPoints(points != null ? points.toArray() : null, description);

		addCommand(new Command(Messages.get(305), Command.SCREEN, 0));
		this.setCancelCommand(ui.cancelCommand);
		finishLayout();
	}

	/**
	 * Loads an image and closes the stream.
	 * Returns null on error.
	 */
	private static Image readImage(InputStream in)
	{
		// The stream is closed whether decoding succeeds or fails; a failed image yields null.
		try {
			try {
				return Image.createImage(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// NB: ignored
		}

		return null;
	}

	private static String pointLabel(MapPoint point, int limit)
	{
		// Falls back to the display name when the truncated name is null or empty.
		final String text = point.getTruncatedName(limit);

		if (text != null && text.length() > 0) {
			return text;
		}

		return point.getDisplayName();
	}

	public Byte getTripTypeCode()
	{
		return tripTypeCode;
	}

	public Hashtable getRoutePoints() {
		return pointNames;
	}

	private void fillPoints(MapPoint [] points, String hints)
	{
		// Replace a single place marker with empty start or end markers.
		if (points == null || (points.length == 1 && points[0] instanceof PlaceInfo))
			points = new MapPoint [0];

		boolean startFromCurrent = AppController.getInstance().getMapModel().isAvailable();

		// With fewer than two points the start is a new named point when the map model is
		// available, otherwise empty; one point becomes the destination, and points between first
		// and last become waypoints.
		addRow(913, (points.length < 2) ? (startFromCurrent ? PointFactory.createNamedPoint() : null) : points[0]); // Start
		for (int i = 1; i < points.length - 1; i++) {
			addRow(919, points[i]); // Waypoint
		}
		ChoiceRow row = addRow(918, (points.length > 0) ? points[points.length - 1] : null); // Destination

		// Hints are cut to the form width minus the scrollbar width so the line fits beside it.
		final String truncated =
			ListTruncator.truncateList(
					hints, ',', getAvailableWidth() - ScrollBar.getWidth(), LabelItem.getFont(true));

		addWidget(new LabelItem(ui, truncated, true), true);
		setRowGap(4);

		addWidget(acceptItem.setAlign(12), true);
		setRowGap(0);

		addWidget(addWaypointItem.setAlign(8), true);
		setRowGap(8);

		row.activeRow().repaint();
	}

	private ChoiceRow addRow(int prefixId, final MapPoint point)
	{
		ChoiceRow row = new ChoiceRow(this);

		addWidget(
				new LabelItem(ui, Messages.get(prefixId), longestLabel()).setAlign(7), true);
		addWidget(row.activeRow(), false);
		addWidget(row.labelRow.setAlign(3), false);
		row.setSelectedItem(point);

		routePoints.addElement(row);

		return row;
	}

	private void insertPoint(int index, int label)
	{
		// An index of -1 (nothing focused) means append at the end.
		final int lastIndex = routePoints.size() - 1;

		if (index == -1)
			index = lastIndex;

		int containerIndex = getRow(index).activeRow().getParentX();
		boolean appending = index == lastIndex;

		// Insert after the selected point unless it is the last one.
		if (!appending) {
			// Both the list position and the grid position move one step so the new row goes after
			// the selected one.
			index++;
			containerIndex++;
		}

		ChoiceRow row = new ChoiceRow(this);
		insertWidget(new LabelItem(ui, Messages.get(label), longestLabel()).setAlign(7), containerIndex, true);
		insertWidget(row.activeRow(), containerIndex, false);
		insertWidget(row.labelRow.setAlign(3), containerIndex, false);
		routePoints.insertElementAt(row, index);

		// Example with rows [S, D] and index -1: the new row N goes to position 1 giving [S, N,
		// D], then swapping rows 1 and 2 moves D's point up and leaves the empty row last, so the
		// empty row is the one repainted.
		if (appending) {
			// The new row went in before the destination; merge it with the destination row.
			mergeWithNext(lastIndex);
			row = getRow(lastIndex + 1);
		}

		row.activeRow().repaint();
	}

	private void removePoint(int index)
	{
		// Removing the first or last row first swaps its contents with its neighbour and then
		// removes the neighbour's row, so the Start and Destination rows stay on screen while the
		// point itself is dropped; middle rows are removed directly.
		if (index == 0) {
			if (mergeWithNext(index))
				index++;
		}
		else if (index == routePoints.size() - 1) {
			if (mergeIntoPrevious(index))
				index--;
		}
		ChoiceRow row = getRow(index);
		routePoints.removeElementAt(index);
		removeWidget(row.activeRow().getParentX());
	}

	private boolean mergeIntoPrevious(int index)
	{
		// Only the two rows' contents swap; their widgets stay in place, which is how shift up and
		// shift down work.
		if (index > 0) {
			ChoiceRow prev = getRow(index - 1);
			ChoiceRow current = getRow(index);
			prev.swapContents(current);
			return true;
		}

		return false;
	}

	private boolean mergeWithNext(int index)
	{
		final int next = index + 1;

		if (next < routePoints.size()) {
			return mergeIntoPrevious(next);
		}

		return false;
	}

	private OptionMenu buildOptionMenu(int index)
	{
		String label;
		
		if (index == -1) {
			label = Messages.get(305);
		} else {
			label = pointPrefix(index) + getRow(index).toString();
		}

		optionMenu = new OptionMenu(ui, label);
		addOptionIndex = -1;
		// size minus 2 is the number of waypoints, so adding is offered while it is below
		// maxPointCount.
		if (routePoints.size() - 2 < maxPointCount)
			addOptionIndex = optionMenu.addOption(Messages.get(886)); // Add waypoint

		moveUpOptionIndex = moveDownOptionIndex = deleteOptionIndex = -1;

		if (index != -1) {

			if (index > 0)
				moveUpOptionIndex = optionMenu.addOption(Messages.get(916)); // Shift up

			if (index + 1 < routePoints.size())
				moveDownOptionIndex = optionMenu.addOption(Messages.get(915)); // Shift down

			// Deleting is offered only with more than two rows, so start and destination always
			// remain.
			if (routePoints.size() > 2)
				deleteOptionIndex = optionMenu.addOption(Messages.get(891)); // Delete
		}

		return optionMenu;
	}

	private String pointPrefix(int index)
	{
		return Messages.get(917) + ' ' + (index + 1) + ": ";
	}

	public void onEvent(final BaseWidget field, final int extra)
	{
		if (field == acceptItem) {

			// The first blank row, if any, is reported with its 1-based number from pointPrefix.
			int index = collectPointNames();

			if (index != -1) {

				setScreen(
						new AutoCloseDialog(
								ui, Messages.get(262),
							pointPrefix(index) + Messages.get(128)));
			} else {

				RadioButton currentItem = tripTypeSelector.getValue();
				Object [] userData = (Object []) currentItem.computeContentHeight();
				Byte newCode = (Byte) userData[0];
				Integer newLimit = (Integer) userData[1];
				this.tripTypeCode = (currentItem != null) ? newCode : null;
				// Compare by the number of points entered.
				if (routePoints.size() - 2 > newLimit.intValue()) {
					setScreen(
						new AutoCloseDialog(ui, Messages.get(262), Messages.get(778)));
				} else {
					finish();
				}
			}
		}
		else if (field == addWaypointItem) {

			// Same limit check as the option menu; an unfocused form inserts at the end because
			// indexOf returns -1.
			if (routePoints.size() - 2 >= maxPointCount)
				setScreen(
					new AutoCloseDialog(ui, Messages.get(262), Messages.get(283)));
			else {
				selectedIndex = indexOf(getFocusedWidget());
				insertPoint(selectedIndex, 919); // Add waypoint
				repaint();
			}
		} else if (field instanceof LabelledButton && (!(field instanceof RadioButton) || extra != 2)) {

			// A button maps to a route row only if it shares that row's grid column, matched by
			// indexOf.
			selectedIndex = indexOf(field);

			if (selectedIndex != -1) {

				ChoiceRow row = getRow(selectedIndex);

				// Pressing the row's label button refreshes pointNames before the rows update; any
				// other button in the row clears the chosen point.
				if (row.labelRow == field) {
					collectPointNames();
					updateRows();

				} else {
					// Clear the point.
					row.setSelectedItem(null);
					row.activeRow().repaint();
				}
			}
		} else if ((field instanceof LabelledButton) && (field instanceof RadioButton) && (tripTypeDetail != null)) {
			RadioButton currentItem = tripTypeSelector.getValue();
			Object [] userData = (Object []) currentItem.computeContentHeight();
			Byte newCode = (Byte) userData[0];
			this.tripTypeCode = (currentItem != null) ? newCode : null;

			if (tripTypeCode != null) {
				final AppSettings settings = AppController.getInstance().getSession();
				final TripData tripType = settings.getTripType();
				WaypointTypes dict = tripType.getGeneralTypes();

				for (int i = 0; i < dict.getTypeCount(); i++) {

					if (tripTypeCode.byteValue() == dict.getTypeCode(i)) {
						tripTypeDetail.setLabel(dict.getTypeName(i));
						maxPointCount = dict.getWaypointLimit(i);
						repaint();
						break;
					}
				}
			}
		}
	}

	private int collectPointNames()
	{
		int emptyIndex = -1;		
		// Each row maps to its chosen MapPoint or, if none, to its trimmed typed text, which can
		// be empty.
		pointNames.clear();

		for (int i = 0; i < routePoints.size(); i++) {

			final Integer key = new Integer(i);
			ChoiceRow row = getRow(i);

			if (row.selectedItem != null) {
				pointNames.put(key, row.selectedItem);
			} else {
				final String text = row.textRow.getText().trim();

				// Only the first blank row is kept, and blank rows are still put in the table.
				if (emptyIndex == -1 && "".equals(text)) {
					emptyIndex = i;
				}
				pointNames.put(key, text);
			}
		}

		return emptyIndex;
	}

	protected void onShow()
	{
		updateOptions();
	}

	/**
	 * The menu is built for the focused row, or the generic one when no row is focused (index -1).
	 */
	public void updateOptions()
	{
		selectedIndex = indexOf(getFocusedWidget());
		setScreen(buildOptionMenu(selectedIndex));
	}

	private String longestLabel()
	{
		// Longest of the three prefix labels by character count, with ties keeping the earlier
		// one; every prefix LabelItem gets this same string.
		String label = Messages.get(LABEL_IDS[0]);

		for (int i = 1; i < LABEL_IDS.length; i++) {
			final String iString = Messages.get(LABEL_IDS[i]);

			if (label.length() < iString.length())
				label = iString;
		}
		
		return label;
	}

	private int indexOf(BaseWidget item)
	{
		if (item != null) {

			// Rows are matched by the grid column of their active widget, so any widget in that
			// column maps to the row.
			int gridX = item.getParentX();

			for (int i = 0; i < routePoints.size(); i++) {
				if (getRow(i).activeRow().getParentX() == gridX)
					return i;
			}
		}

		return -1;
	}

	public void onOptionChanged(OptionMenu menu, int index)
	{
		if (menu == optionMenu) {

			boolean repaint = false;

			if (index == addOptionIndex) {
				insertPoint(selectedIndex, 919); // Add waypoint
				repaint = true;
			}
			else if (index == deleteOptionIndex) {
				removePoint(selectedIndex);
				repaint = true;
			}
			else if (index == moveUpOptionIndex) {
				// Shift up and down repaint only when a swap happened, which fails at the first or
				// last row.
				repaint = mergeIntoPrevious(selectedIndex);
			}
			else if (index == moveDownOptionIndex) {
				repaint = mergeWithNext(selectedIndex);
			}

			if (repaint)
				repaint();
		}
	}

	public void goBack()
	{
		// Only resets the keyboard mode; it does not leave the screen.
		keyboard.setKeyboardType(KeyboardController.MODE_NONE);
	}

	private ChoiceRow getRow(int index)
	{
		return (ChoiceRow) routePoints.elementAt(index);
	}

	public void onPointsValidated(Hashtable result)
	{
		// Both callbacks hand the work to ui.postRunnable instead of touching widgets here; a null
		// selected point is ignored.
		ui.postRunnable(new RepaintTask(RouteEditorScreen.this, result));
	}

	public void onPointSelected(MapPoint point)
	{
		if (point != null)
			ui.postRunnable(new PointSelectTask(RouteEditorScreen.this, point));
	}

	/**
	 * These static accessors give package-level read access to private state; getRoutePoints
	 * returns the live Vector and getOffsetX and getOffsetY return the screen width and height.
	 */
	static UiController getManager(RouteEditorScreen x)
	{
		return x.ui;
	}

	static Image getMapImage(RouteEditorScreen x)
	{
		return x.iconImage;
	}

	static HintDictionary getHints(RouteEditorScreen x)
	{
		return x.hints;
	}

	static int getOffsetX(RouteEditorScreen x)
	{
		return x.getWidth();
	}

	static int getOffsetY(RouteEditorScreen x)
	{
		return x.getHeight();
	}

	static String truncatedPointName(MapPoint point, int limit)
	{
		return pointLabel(point, limit);
	}

	static ChoiceRow getRowAt(RouteEditorScreen x, int index)
	{
		return x.getRow(index);
	}

	static Vector getRoutePoints(RouteEditorScreen x)
	{
		return x.routePoints;
	}

	static LabelledButton getAcceptItem(RouteEditorScreen x)
	{
		return x.acceptItem;
	}

	static int getSelectedIndex(RouteEditorScreen x)
	{
		return x.selectedIndex;
	}

	/**
	 * The options command (the one SCREEN command this form adds) opens the point menu.
	 */
	public boolean isAdvancedCommand(Command c)
	{
		// Any SCREEN type command matches, not only the one added in the constructor.
		return c != null && c.getCommandType() == Command.SCREEN;
	}
}
