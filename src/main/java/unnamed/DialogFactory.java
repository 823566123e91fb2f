package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Each create method builds the UiFactory-based screen when the resource provider has a factory,
 * and the fallback screen otherwise.
 */
public class DialogFactory {

	private final UiController ui;
	
	/**
	 * Creates a new DialogFactory using the
	 * specified UI controller.
	 */
	public DialogFactory(UiController ui) {
		this.ui = ui;
	}
	
	/**
	 * Creates the main menu.
	 * 
	 * @param showVoiceRecognition whether voice recognition is shown when
	 *            the setting leaves it to the first menu
	 * @param extraCommands the voice commands
	 */
	public ViewHolder createMainMenu(boolean showVoiceRecognition, Command[] extraCommands) {
		// create options
		OptionList model = new OptionList();
		// Options appear in the menu in the order they are added.
		model.add(ListOptions.createOption(375, 
				new Integer(48),
				new IconItem(ui, 47)));
		model.add(ListOptions.createOption(19, 
				new Integer(46),
				new IconItem(ui, 45)));
		model.add(ListOptions.createOption(761, 
				new Integer(50),
				new IconItem(ui, 49)));
		model.add(ListOptions.createOption(599, 
				new Integer(52),
				new IconItem(ui, 51)));
		
		AppController midlet = AppController.getInstance();
		UiFactory factory = midlet.getResourceProvider().getUiFactory();
		Command cancelCommand = new Command(Messages.get(160), Command.EXIT, 0);
		Command helpCommand = new Command(Messages.get(229), Command.HELP, 0);
		if (factory != null) {
			PropertyStore store = midlet.getResourceProvider().getPropertyStore();
			
			// show voice recognition command?
			boolean hasVoice = false;
			// Voice recognition is only considered when the property store exists and is empty.
			if (store != null && store.isEmpty()) {
				int n = (int) AppController.getInstance().getSession().getUserPointsRegistry()
					.getLong("voice.recognition", 2L);
				// A setting of 1 always shows voice recognition. A setting of 0 defers to
				// showVoiceRecognition. Any other value, including the default 2, hides it.
				hasVoice = (n == 1) || ((n == 0) && showVoiceRecognition);
			}
			return new CommandScreen(this, 
					model, 
					ui.createSelectCommand(),
					cancelCommand,
					helpCommand,
					extraCommands,
					hasVoice,
					factory);
		} else {
			return new ListDialogScreen(this, 
					model, 
					ui.createSelectCommand(),
					cancelCommand,
					helpCommand);
		}
	}

	/**
	 * Creates a new option list.
	 * 
	 * @param title the list title
	 * @param entries the list entries
	 * @param selectCommand the select in-list command
	 * @param cancelCommand the list cancel command
	 */
	public ViewHolder createOptionList(String title,
			ListEntry[] entries,
			Command selectCommand, 
			Command cancelCommand,
			Command[] optionalCommands,
			boolean selection) {
		UiFactory factory = AppController.getInstance().getResourceProvider().getUiFactory();
		if (factory != null) {
			return new OptionListDialog(this,
					title,
					entries,
					selectCommand,
					cancelCommand,
					optionalCommands,
					selection,
					factory);
		} else {
			// Without a factory the last argument is always true, whatever selection was passed.
			return new OptionListScreen(this,
					title,
					entries,
					selectCommand,
					cancelCommand,
					optionalCommands,
					true);
		}
	}
	
	public ViewHolder createSimpleOptionList(String title,
			ListEntry[] entries,
			Command cancelCommand,
			Command[] optionalCommands) {
		UiFactory factory = AppController.getInstance().getResourceProvider().getUiFactory();
		if (factory != null) {
			// No select command here. The dialog gets selection true, while the fallback list
			// below gets false.
			return new OptionListDialog(this,
					title,
					entries,
					null,
					cancelCommand,
					optionalCommands,
					true,
					factory);
		} else {
			return new OptionListScreen(this,
					title,
					entries,
					null,
					cancelCommand,
					optionalCommands,
					false);
		}
	}
	
	public TextBase createDialogById(int message) {
		 // Message 262 is the default title shared by the untitled dialog helpers.
		 return createTitledDialog(Messages.get(262), Messages.get(message));
	}
	
	public TextBase createDialog(String message) {
		 return createTitledDialog(Messages.get(262), message);
	}
	
	public TextBase createDialogByIds(int titleMessage, int contentsMessage) {
		return createTitledDialog(Messages.get(titleMessage), Messages.get(contentsMessage));
	}
	
	public TextBase createDialogWithId(String title, int contentsMessage) {
		return createTitledDialog(title, Messages.get(contentsMessage));
	}
	
	public TextBase createTitledDialog(String title, String contents) {
		// The dialog has no OK command and no optional commands, only a cancel command.
		return createCommandDialog(title, contents, (Command) null, ui.createCancelCommand(), (Command[]) null);
	}
	
	public TextBase createCommandDialog(
			String title,
			String contents,
			Command okCommand,
			Command cancelCommand,
			Command[] optionalCommands) {
		UiFactory factory = AppController.getInstance().getResourceProvider().getUiFactory();
		if (factory != null) {
			return new UiDialogScreen(this,
					title,
					contents,
					okCommand,
					cancelCommand,
					optionalCommands,
					factory);
		} else {
			return new TextDialog(this,
					title,
					contents,
					okCommand,
					cancelCommand,
					optionalCommands);
		}
	}
	
	public TextBase createDialogWithTitleId(int title, String contents) {
		return createDefaultDialog(Messages.get(title), contents);
	}
	
	public TextBase createDefaultDialog(String title, String contents) {
		// infoCommand fills the OK slot and confirmCommand the cancel slot.
		return createCommandDialog(title, contents, ui.infoCommand, ui.confirmCommand, null);
	}
	
	public Refreshable2 createBlankScreen() {
		return new TripSummaryUpdater(this);
	}

	public Refreshable2 createListScreen() {
		return new GpsStatusDialog(this);
	}
	
	public Refreshable2 createPhoneScreen(PoiPoint owner,
			Command cancelCommand) {
		return new PhoneScreen(this,
				owner,
				cancelCommand);
	}
	
	public GpsWaitScreen createCoordinatesView(GeoPoint point) {
		return new GpsWaitScreen(this, point);
	}

	public PoiCommandMenu createPoiDialog(Poi info) {
		// No owner and mode 0.
		return createPoiDialogMode(null, info, 0);
	}
	
	public PoiCommandMenu createPoiDialogMode(
			PoiPoint owner,
			Poi info,
			int mode) {
		return new PoiCommandMenu(this, owner, info, mode);
	}
	
	public PointDetailsScreen createPointDialog(MapPoint point, String title, int mode) {
		return new PointDetailsScreen(this, point, title, mode);
	}

	public Refreshable2 createGalleryScreen() {
		return new TrafficStatsTask(this);
	}

	/**
	 * Creates a new job progress screen showing the specified progress task.
	 * 
	 * @param operation the operation name
	 * @param runner the progress runner
	 * @param actionCommand the action command, or null
	 * @param cancelCommand the cancel command
	 */
	public AsyncJobTask createJobDialog(
			String operation,
			String location, 
			ProgressTask runner,
			Command actionCommand, 
			Command cancelCommand) {
		UiFactory factory = AppController.getInstance().getResourceProvider().getUiFactory();
		// The check is inverted compared with the other methods, but the rule is the same: factory
		// present selects BgTaskDialog.
		if (factory == null) {
			return new TaskDialog(this, operation, location, runner, actionCommand, cancelCommand);
		} else {
			return new BgTaskDialog(this, operation, location, runner, actionCommand, cancelCommand, factory);
		}
	}
	
	/**
	 * Creates a layout for a screen with command buttons.
	 * 
	 * @param headerText the text to show in the header, or null for no header
	 * @param selectCommand the default command
	 * @param cancelCommand the cancel command
	 * @param contentItem the main content item
	 * @return the configured canvas surface
	 */
	private TouchDispatcher buildContentScreen(
			String headerText, 
			Command selectCommand, 
			Command cancelCommand,
			Command[] optionalCommands, 
			Widget contentItem) {
		return buildContentScreenWithGrid(headerText, selectCommand, cancelCommand, optionalCommands, contentItem, false);
	}
	
	/**
	 * Creates a layout for a screen with command buttons.
	 * 
	 * @param headerText the text to show in the header, or null for no header
	 * @param selectCommand the default command
	 * @param cancelCommand the cancel command
	 * @param contentItem the main content item
	 * @param useGrid whether additional commands are shown in a grid
	 * @return the configured canvas surface
	 */
	private TouchDispatcher buildContentScreenWithGrid(
			String headerText, 
			Command selectCommand, 
			Command cancelCommand,
			Command[] optionalCommands, 
			Widget contentItem,
			boolean useGrid) {
		// The header goes NORTH, the content CENTER, and in full screen the soft key bar SOUTH.
		ViewContainer content = new ViewContainer();
		content.setLayout(new BorderLayout());
		// add header, if requested
		if (headerText != null) {
			// create title text
			MultiLineTextItem headerItem = new MultiLineTextItem(ui);
			TextState headerModel = new TextState();
			headerItem.setModel(headerModel);
			headerModel.setText(headerText);
			content.add(headerItem, BorderLayout.NORTH);
		}
		// add content
		content.add(contentItem, BorderLayout.CENTER);
		// create layered pane
		ViewContainer layers = new ViewContainer();
		// The content is the bottom layer. buildCommandBar may add a command list layer above it.
		layers.add(content, new Object());
		final TouchDispatcher top = new TouchDispatcher(layers);
		SettingsStore settings = AppController.getInstance().getSession().getUserPointsRegistry();
		// Full screen is the default when the setting is absent. Only in full screen does the
		// screen draw its own soft key bar. Otherwise the commands are added to the canvas
		// directly.
		boolean fullscreen = settings.getBoolean("settings.other.full_screen", true);
		if (fullscreen) {
			top.setFullScreen(true);
			buildCommandBar(selectCommand, cancelCommand, optionalCommands, contentItem,
					useGrid, content, layers, top);
		} else {			
			top.setHandler(new FixedCommandKeyHandler(this, top, cancelCommand));
			addCommands(selectCommand, cancelCommand, optionalCommands, top);		
		}
		return top;
	}
	
	/**
	 * Adds the soft key bar and, for more than one optional command,
	 * a command grid or a command list to the screen layout.
	 */
	private void buildCommandBar(Command selectCommand, Command cancelCommand,
			Command[] optionalCommands, Widget contentItem, boolean useGrid,
			ViewContainer content, ViewContainer layers, TouchDispatcher top) {
		// Left starts as select and right as cancel. Optional commands can then replace the left
		// command.
		SoftKeys model = new SoftKeys();
		if (selectCommand != null) {
			model.setLeftCommand(selectCommand);
		}
		if (cancelCommand != null) {
			model.setRightCommand(cancelCommand);
		}
		Control commandListControl;
		CommandPad commandList;
		if (optionalCommands != null && optionalCommands.length > 0) {
			// set command on select too
			if (selectCommand != null) {
				// With optional commands present, select moves to the center key so the left key
				// is free.
				model.setCenterCommand(selectCommand);
			}
			if (optionalCommands.length > 1) {
				String moreText = Messages.get(305);
				Command moreCommand = new Command(moreText, Command.SCREEN, 0);
				// Two or more optional commands put a "more" command on the left key. Exactly one
				// is placed there directly.
				model.setLeftCommand(moreCommand);
				// use a grid command menu?
				if (useGrid) {
					// create list model
					MenuCommandAdapter menuModel = new MenuCommandAdapter();
					for (int i = 0; i < optionalCommands.length; ++i) {
						menuModel.addCommandItem(optionalCommands[i]);
					}
					// set header text
					ImageState headerModel = new ImageState();
					headerModel.setText(Messages.get(178));
					headerModel.setImage(56);
					menuModel.setSelectedItem(headerModel);
					// create grid
					PagedGrid cmdGrid = new PagedGrid(ui, 2, 3);
					commandListControl = cmdGrid;
					// In grid mode there is no command pad, so the handlers receive a null pad.
					commandList = null;
					cmdGrid.setModel(menuModel);
					cmdGrid.setListener(new IndexedCommandHandler(
							this,
							top,
							optionalCommands));
					// show the grid above the content item
					ViewContainer worldPanel = new ViewContainer();
					worldPanel.add(contentItem, new Object());
					worldPanel.add(cmdGrid, new Object());
					
					content.add(worldPanel, BorderLayout.CENTER);
				// no grid, use command list
				} else {
					CommandListModel model2 = new CommandListModel();
					for (int i = 0 ; i < optionalCommands.length ; i++) {
						model2.add(optionalCommands[i]);
					}
					CommandList cmdTouch = new CommandList(ui);
					commandListControl = cmdTouch;
					commandList = new CommandPad(ui);
					// The pad and list are passed to the soft key handler below, which gets null
					// for both when no list is built.
					commandList.setActive(false);
					commandList.setListener(new TouchReleaseHandler(
							this,
							commandList,
							commandListControl));
					cmdTouch.setModel(model2);
					cmdTouch.setListener(new CommandSelectHandler(this, 
							commandList, top));
					/*
					 * The command list is placed on the east side of a panel
					 * at the bottom, layered over the command pad.
					 */
					ViewContainer tmp = new ViewContainer();
					tmp.setLayout(new BorderLayout());
	
					tmp.add(cmdTouch, BorderLayout.EAST);
					
					ViewContainer landscape = new ViewContainer();
					landscape.setLayout(new BorderLayout());
					landscape.add(tmp, BorderLayout.SOUTH);
					// now build the whole layout
					ViewContainer worldPanel = new ViewContainer();
					worldPanel.add(commandList, new Object());
					worldPanel.add(landscape, new Object());
					// add panel to layer pane
					layers.add(worldPanel, new Object());
				}
			} else {
				model.setLeftCommand(optionalCommands[0]);
				commandListControl = null;
				commandList = null;
			}
		} else {
			commandListControl = null;
			commandList = null;
		}
		
		// Built last, so the model already holds the final left, center and right commands.
		SoftKeyBar bar = new SoftKeyBar(ui);
		bar.setModel(model);
		bar.setListener(new KeyNavigationHandler(
				this,
				commandListControl, 
				commandList, 
				top, 
				model,
				bar));
		content.add(bar, BorderLayout.SOUTH);
	}
		
	private void addCommands(Command selectCommand, Command cancelCommand,
				Command[] optionalCommands, TouchDispatcher top) {
		if (selectCommand != null) {
			top.addCommand(selectCommand);
		}
		if (cancelCommand != null) {
			top.addCommand(cancelCommand);
		}
		if (optionalCommands != null) {
			for (int i = 0; i < optionalCommands.length; ++i) {
				top.addCommand(optionalCommands[i]);
			}
		}
	}
	
	/**
	 * Returns false for a null command, without vibrating. Otherwise the command is dispatched
	 * through the screen host with the given canvas.
	 */
	private boolean runCommand(TouchDispatcher canvas, Command command, boolean vibrate) {
		if (command != null) {
			if (vibrate) {
				AppController.getInstance().getResourceProvider().vibrateFeedback();
			}
			ui.getScreenHost().dispatchCommand(command, canvas);
			return true;
		} else {
			return false;
		}
	}
	
	static UiController getUi(DialogFactory renderer) {
		return renderer.ui;
	}

	UiController getUi() {
		return ui;
	}
	
	/**
	 * Static entry to the private builder. It behaves exactly like buildContentScreen on the given
	 * factory.
	 */
	static TouchDispatcher buildContentScreenStatic(DialogFactory renderer, 
			String headerText, Command selectCommand, Command cancelCommand,
			Command[] optionalCommands, Widget contentItem) {
		return renderer.buildContentScreen(headerText, selectCommand, cancelCommand, optionalCommands, contentItem);		
	}
	
	static TouchDispatcher buildContentScreenStaticWithGrid(DialogFactory renderer, 
			String headerText, Command selectCommand, Command cancelCommand,
			Command[] optionalCommands, Widget contentItem, boolean useGrid) {
		return renderer.buildContentScreenWithGrid(headerText, selectCommand, cancelCommand, optionalCommands, contentItem, useGrid);		
	}
	
	/**
	 * Static entry to runCommand with the same return value.
	 */
	static boolean runCommandStatic(DialogFactory renderer, TouchDispatcher canvas,
			Command command, boolean vibrate) {
		return renderer.runCommand(canvas, command, vibrate);
	}
}
