/*
 * Runs the application's main menu on its own thread. run() initializes the controller, then
 * loops: a ControlMarker carried by a MarkerException is dispatched to its screen, and runMenuLoop
 * then shows the menu until another MarkerException arrives or exit is confirmed. The volatile
 * stopped flag is the shared stop state: requestStop sets it and calls context.exit(false), and
 * waitUntilStopped polls it from another thread, interrupting this one every 500 ms. Errors that
 * escape the inner handler end the loop and are shown through showError.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class MainMenuThread extends Thread {
	private final AppController context;
	private final UiController ui;
	/**
	 * True only until the first main menu dialog is created.
	 */
	private volatile boolean firstRun = true;
	private volatile boolean stopped;

	public MainMenuThread(AppController context, UiController ui) {
		super("MainMenu");
		this.context = context;
		this.ui = ui;
	}

	public void run() {
		// Marker to act on at the top of the next loop pass; null means only the menu is shown.
		ControlMarker marker = null;
		try {
			this.context.initialize();
		} catch (MarkerException e) {
			// A MarkerException without a marker stops the thread before the screen is activated;
			// one with a marker becomes the first action of the loop.
			if ((marker = e.getMarker()) == null) {
				requestStop();
				return;
			}
		}

		ui.getScreenHost().setActive(true);
		MainMenu regMenu = new MainMenu(this.context);

		// Carried across menu returns so the dialog reopens on the last chosen option.
		int selectedOptionIndex = 0;
		try {
			while (!this.stopped) {
				try {
					if (marker instanceof ErrorMessage) {
						String gotoMenuMessage = ((ErrorMessage) marker).getMessage();
						if (gotoMenuMessage != null) {
							ui.showInfo(gotoMenuMessage);
						}
					} else if (marker instanceof ServiceError) {
						ServiceError serviceError = (ServiceError) marker;
						String message = serviceError.getMessage();
						// With no message the service menu opens at once; otherwise it opens only
						// if the user answers yes.
						if (message == null || ui.showYesNo("", message)) {
							// Show the service request menu
							ServiceRequest menu = new ServiceRequest(context);
							int id = serviceError.getServiceId();
							// Integer.MIN_VALUE stands for an absent id, which refreshes the menu
							// instead of looking up one type.
							if (id != Integer.MIN_VALUE) {
								menu.lookupByType(id);
							} else {
								menu.refresh();
							}
						}
					} else if (marker instanceof ActionPoint) {
						ActionPoint actionPoint = (ActionPoint) marker;
						// Action codes 0, 1 and 2 each open a different screen; any other value
						// opens nothing and goes on to the menu.
						switch (actionPoint.getAction()) {
							case 2:
								new PointActionMenu(context).showRoutePoints(new GeoPoint(actionPoint.getPoint()));
								break;
							case 1:
								new NavigationMenu(context).navigateToDestination(actionPoint.getPoint());
								break;
							case 0:
								new MessagesScreen(context).showMessages(true);
								break;
							default:
						}
					} else if (marker instanceof NullCallback) {
						regMenu.autoLogin();
					} else if (marker instanceof TypedPoint) {
						TypedPoint typedPoint = (TypedPoint) marker;
						// A ProblemException from these navigation calls is reported through the
						// UI, and the loop continues to the menu.
						try {
							switch (typedPoint.getType()) {
								case 0: {
									MapPoint point = typedPoint.getPoint();
									if (point != null) {
										PoiSelector.rememberPoint(ui, point);
										new NavigationMenu(context).navigateTo(context.getMapController(), point, false);
									}
									break;
								}
								case 3: {
									MapPoint point = typedPoint.getPoint();
									String label = Messages.get(889);
									new NavigationMenu(context).startRouteTo(label, point);
									break;
								}
								case 1:
									new NavigationMenu(context).continueTrip(context.getMapController());
									break;
								case 2:
									new NavigationMenu(context).showTripView(context.getMapController());
									break;
								case 4: {
									MapPoint point = typedPoint.getPoint();
									new NavigationMenu(context).navigateToDestination(point);
									break;
								}
								default:
							}
						} catch (ProblemException e) {
							ui.handleException(e);
						}
					} else if (marker instanceof NoOpControlMarker) {
						MessageListScreen pointDetails = new MessageListScreen(context);
						pointDetails.refresh();
					}

					// Cleared so each marker is handled once; a new one can only come from the
					// catch below.
					marker = null;

					selectedOptionIndex = runMenuLoop(regMenu, selectedOptionIndex);
				} catch (MarkerException e) {
					// A marker-less exception requests stop, and the while test then ends the
					// loop.
					if ((marker = e.getMarker()) == null) {
						requestStop();
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is caught before Throwable so that it gets a fixed message instead
			// of t.getMessage(), which can be null.
			this.stopped = true;
			this.context.showError(Messages.get(756));
		} catch (Throwable t) {
			this.stopped = true;
			this.context.showError(t.getMessage());
		}
	}

	/**
	 * Loops until exit is confirmed and returns the selected index; every other choice opens a
	 * screen and comes back here. A MarkerException thrown by those screens is not caught here and
	 * reaches run().
	 */
	private int runMenuLoop(MainMenu regMenu, int selectedOptionIndex) {
		for (; ;) {
			// Each pass deactivates the server link and updates the map before the menu is shown.
			context.getServerLink().setActive(false);
			context.getMapController().update();
			UiFactory cmdFactory = context.getResourceProvider().getUiFactory();

			Command voiceLeadTo = null;
			Command voiceSearch = null;
			Command[] commands = null;
			// Voice commands exist only when the resource provider supplies a UiFactory; without
			// one, commands stays null.
			if (cmdFactory != null) {
				String leadToCodes = Messages.get(871);
				voiceLeadTo = cmdFactory.createCommand(TextUtils.split(leadToCodes, ','), false);
				String pointCodes = Messages.get(875);
				voiceSearch = cmdFactory.createCommand(TextUtils.split(pointCodes, ','), true);
				commands = new Command[]{voiceLeadTo, voiceSearch};
			}

			ViewHolder mainMenuDialog = ui.getDialogFactory().createMainMenu(firstRun, commands);
			firstRun = false;

			mainMenuDialog.setIndex(selectedOptionIndex);

			OptionCommand result = mainMenuDialog.getSource();
			mainMenuDialog = null;
			// The result holds both the chosen command and the option index; the index is kept for
			// the next dialog.
			selectedOptionIndex = result.index;

			PoiSelector selector;
			MapPoint point;
			if (result.command == ui.settingsCommand) {
				new PointActionMenu(context).refresh();
				continue;
			} else if (cmdFactory != null && cmdFactory.isCommandEnabled(result.command)) {
				// Perform a voice command
				String voiceCmdValue = cmdFactory.getCommandLabel(result.command);
				point = null;
				// An empty voice label skips the search and leaves point null, so lead-to falls
				// back to an interactive route from here and search opens the point menu.
				if (!"".equals(voiceCmdValue)) {
					String title = Messages.get(761);
					selector = new PoiSelector(context);
					point = selector.searchPoint(title, voiceCmdValue, context.getMapModel().getPosition());
				}
				if (result.command == voiceLeadTo) {
					if (point != null) {
						NavigationMenu menu = new NavigationMenu(context);
						menu.navigateToDestinationSkipQuestions(point);
						continue;
					}
					try {
						GpsFacade nav = context.getNavigationLayer();
						NavigationMenu navMenu = new NavigationMenu(context);
						navMenu.navigateFromHereTo(nav, context.getMapController(), Messages.get(391));
					} catch (ProblemException e) {
						ui.handleException(e);
					}
					continue;
				} else if (result.command == voiceSearch) {
					if (point != null) {
						new PointActionMenu(context).showRoutePoints(new GeoPoint(point));
					} else {
						new PointActionMenu(context).refresh();
					}
					continue;
				}
			}

			// HELP and EXIT are handled by command type before the option index; other types fall
			// through.
			switch (result.command.getCommandType()) {
				case Command.HELP:
					new HelpMenu(context).refresh();
					continue;
				case Command.EXIT:
					if (ui.confirmClose()) {
						requestStop();
						return selectedOptionIndex;
					}
					continue;
			}

			// Every option except 3 requires autoLogin not to return -1; on -1 the menu is shown
			// again.
			if (selectedOptionIndex != 3 && regMenu.autoLogin() == -1) {
				continue;
			}

			switch (selectedOptionIndex) {
				case 0:
					new NavigationMenu(context).refresh();
					break;
				case 1:
					openMapView();
					break;
				case 2:
					new PointActionMenu(context).refresh();
					break;
				case 3:
					new OptionsMenu2(context).refresh();
					break;
				default:
			}
		}
	}

	private void openMapView() {
		GeoPoint pointCoords;
		// Without a visible background map the user has to pick a point first
		if (!context.getSession().getUserPointsRegistry().getBoolean("user.bgmap_visible", true)
				|| !(context.getMapController().hasRouteMap() || context.showBackgroundMap(true))) {
			// Reached when the bgmap setting (default true) is off, or when there is no route map
			// and showBackgroundMap(true) returns false; a cancelled selection returns without
			// opening anything.
			PoiSelector selector = new PoiSelector(context);
			MapPoint point = selector.selectPoint(Messages.get(761));
			if (point == null) {
				return;
			}
			pointCoords = new GeoPoint(point);
		} else {
			// With a map available, the point screen opens with null coordinates.
			pointCoords = null;
		}
		new PointActionMenu(context).showRoutePoints(pointCoords);
	}

	/**
	 * Sets the shared flag before asking the controller to exit, so waitUntilStopped can return.
	 */
	private void requestStop() {
		this.stopped = true;
		this.context.exit(false);
	}

	/**
	 * Called from another thread; interrupt() wakes this thread if it is blocked, and the wait
	 * ends once stopped is set or the caller itself is interrupted.
	 */
	public void waitUntilStopped() {
		try {
			while (!this.stopped) {
				interrupt();
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			// Stop waiting when interrupted
		}
	}
}
