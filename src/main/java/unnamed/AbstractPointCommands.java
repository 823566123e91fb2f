/*
 * Shows a modal details screen for a map point with a row of item commands, and acts on whichever
 * command the user picks. A subclass fills a vector, usually through addPointCommands, then calls
 * buildScreen, which stores the built screen in view. refresh needs that view: it shows the screen
 * and dispatches on the chosen ValuedCommand's category. runUntilSettled calls refresh repeatedly,
 * so actions such as dialling or sending leave the screen open. The loop ends only when a
 * category-0 label command or the default command is chosen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

abstract class AbstractPointCommands implements Refreshable2 {

	protected TouchDispatcher view;

	/**
	 * Command returned by the last showDelegate call; runUntilSettled reads it after each refresh
	 * to decide whether to stop.
	 */
	private Command selectedCommand;

	/**
	 * The UI's cancel command in mode 0, its close command otherwise; choosing it makes
	 * runUntilSettled return false.
	 */
	private final Command defaultCommand;

	/**
	 * Only the values 0, 1 and 3 are tested; any other value takes the branches where all three
	 * tests are false.
	 */
	private final int mode;

	private final DialogFactory owner;

	AbstractPointCommands(DialogFactory owner, int mode) {
		this.owner = owner;
		this.mode = mode;
		this.defaultCommand = isModeZero() ? DialogFactory.getUi(owner).createCancelCommand()
				: DialogFactory.getUi(owner).closeCommand;
	}

	protected boolean isModeZero() {
		return mode == 0;
	}

	protected boolean isModeOne() {
		return mode == 1;
	}

	protected boolean isModeThree() {
		return mode == 3;
	}

	protected boolean isNonEmpty(String string) {
		return string != null && !"".equals(string);
	}

	protected ValuedCommand createLabelCommand(String label, int priority) {
		// Category 0 with icon -1: refresh takes no action for it, and runUntilSettled stops when
		// it is chosen.
		return new ValuedCommand(label, Command.ITEM, priority, -1, 0, null);
	}

	protected ValuedCommand createNumberCommand(String label, int priority, String number) {
		// Category 1: refresh passes the string value to AppController.call.
		return new ValuedCommand(label, Command.ITEM, priority, 92, 1, number);
	}

	protected ValuedCommand createNextPageCommand(String label, int priority, String page) {
		// Category 2: refresh opens the string value with openUrl; this and the previous-page
		// command differ only in icon.
		return new ValuedCommand(label, Command.ITEM, priority, 95, 2, page);
	}

	protected ValuedCommand createPrevPageCommand(String label, int priority, String page) {
		return new ValuedCommand(label, Command.ITEM, priority, 89, 2, page);
	}

	protected ValuedCommand createPointCommand(int priority, MapPoint point) {
		return new ValuedCommand(Messages.get(355), Command.ITEM, priority, 93, 3, point);
	}

	protected ValuedCommand createMapCommand(int priority, MapPoint point) {
		return new ValuedCommand(Messages.get(391), Command.ITEM, priority, 29, 4, point);
	}

	protected ValuedCommand createDetailsCommand(int priority, MapPoint point) {
		return new ValuedCommand(Messages.get(762), Command.ITEM, priority, 117, 5, point);
	}

	protected ValuedCommand createRouteCommand(int priority, MapPoint point) {
		return new ValuedCommand(Messages.get(846), Command.ITEM, priority, 75, 6, point);
	}

	protected ValuedCommand createDeleteCommand(int priority, MapPoint point) {
		return new ValuedCommand(Messages.get(591), Command.ITEM, priority, 22, 7, point);
	}

	/**
	 * Priorities start at 2 and rise by one per added command, and the next free priority is
	 * returned for any commands added after these. Example: mode 0 with an unsaved point adds map
	 * 2, category-6 command 3, point 4, delete 5 and returns 6. Mode 1 adds details 2, point 3,
	 * delete 4 and returns 5.
	 */
	protected int addPointCommands(Vector commandsVector, MapPoint point) {
		int priority = 2;
		if (!isModeOne()) {
			commandsVector.addElement(createMapCommand(priority++, point));
		}
		if (!isModeZero() && !isModeThree()) {
			commandsVector.addElement(createDetailsCommand(priority++, point));
		}
		// The category-6 command, which saves the point, is offered only while PlaceSaver does not
		// report the point as saved.
		if (!isModeOne() && !PlaceSaver.isSaved(point)) {
			commandsVector.addElement(createRouteCommand(priority++, point));
		}
		commandsVector.addElement(createPointCommand(priority++, point));
		commandsVector.addElement(createDeleteCommand(priority++, point));
		return priority;
	}

	protected void buildScreen(PlaceDetails model, Vector commandsVector) {
		// In modes 1 and 3 a category-0 label command at priority 0 serves as the select command;
		// choosing it makes runUntilSettled return true.
		Command selectCommand = (isModeOne() || isModeThree()) ? createLabelCommand(Messages
				.get(551), 0) : null;
		Command[] commands;
		// An empty vector is passed on as null rather than as an empty array.
		if (commandsVector.size() > 0) {
			commands = new Command[commandsVector.size()];
			commandsVector.copyInto(commands);
		} else {
			commands = null;
		}
		PoiInfoPanel textView = new PoiInfoPanel(DialogFactory.getUi(owner));
		textView.setModel(model);
		textView.setListener(new ScrollListener(DialogFactory.getUi(owner)));
		// The title is message 98 in mode 0 and message 71 otherwise.
		view = DialogFactory.buildContentScreenStaticWithGrid(owner, (isModeZero()) ? Messages
				.get(98) : Messages.get(71), selectCommand, defaultCommand, commands, textView,
				true);
	}

	public void refresh() {
		view.setModal(true);
		selectedCommand = DialogFactory.getUi(owner).showDelegate(view);
		// Results that are not ValuedCommands, such as the default command, fall through with no
		// action.
		if (selectedCommand instanceof ValuedCommand) {
			ValuedCommand ec = (ValuedCommand) selectedCommand;
			AppController context = AppController.getInstance();
			switch (ec.getCategory()) {
				case 1:
					String phone = (String) ec.getValue();
					context.call(phone);
					break;
				case 2:
					String link = (String) ec.getValue();
					context.openUrl(link);
					break;
				case 3:
					MapPoint point = (MapPoint) ec.getValue();
					PoiSelector.rememberPoint(DialogFactory.getUi(owner), point);
					new MessagesScreen(context).sendPoint(point);
					break;
				case 4:
					point = (MapPoint) ec.getValue();
					TypedPoint typed = new TypedPoint(point);
					// Category 4 ends by throwing, so callers of refresh and runUntilSettled
					// receive the wrapped point as a MarkerException rather than as a return
					// value.
					throw new MarkerException(typed);
				case 5:
					point = (MapPoint) ec.getValue();
					PoiSelector.rememberPoint(DialogFactory.getUi(owner), point);
					MapView.showPoint(context, point);
					break;
				case 6:
					point = (MapPoint) ec.getValue();
					// The point is saved only if it is not saved already. Info 857 is shown only
					// when save returns true; info 369 is shown if the point was already saved.
					if (!PlaceSaver.isSaved(point)) {
						if (new PlaceSaver(context).save(point)) {
							DialogFactory.getUi(owner).showInfoById(857);
						}
					} else {
						DialogFactory.getUi(owner).showInfoById(369);
					}
					break;
				case 7:
					point = (MapPoint) ec.getValue();
					new PointActionHandler(context).handlePoint(point);
					break;
			}
		}
	}

	/**
	 * Returns true when the loop ended on a category-0 command and false when it ended on the
	 * default command.
	 */
	public boolean runUntilSettled() {
		do {
			refresh();
			if (selectedCommand instanceof ValuedCommand) {
				ValuedCommand ec = (ValuedCommand) selectedCommand;
				if (ec.getCategory() == 0) {
					break;
				}
			}
			if (selectedCommand == defaultCommand) {
				break;
			}
		} while (true);
		return selectedCommand != defaultCommand;
	}
}
