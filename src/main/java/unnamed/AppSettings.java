/*
 * Groups the application's persistent stores, all built over one file system, and hands them out
 * through getters. saveAll loads the stores one after another. saveStore turns a load failure into
 * a reset plus a message. applyOptions resets chosen groups of stores and, after a successful auto
 * login, starts server sync jobs. The trip store is created apart from the others by
 * initTripStore, which must run before getTripStore, resetTripState or buildDeviceKey are used. As
 * a TimedTask, update saves the settings store and updates traffic stats and the odometer, while
 * the category tree and filter buffers are shared under one lock.
 */
package unnamed;

import java.io.IOException;

/**
 * An app settings storage.
 */
public class AppSettings implements TimedTask {

	/**
	 * Left null until initTripStore assigns it; resetTripState and buildDeviceKey dereference it
	 * directly.
	 */
	private RegistrationStore tripStore;

	private final DeviceRecord gpsStore;

	private final PoiSettings mapStore;
	private final PoiCategorySettings routeStore;
	private final CategoryTree pointsBuffer;
	private final CategoryFilter featureBuffer;
	private final ProfileCategorySettings routeDownloader;
	private final StoredDataFile lanCatalog;
	private final StoredDataFile lndFilter;

	private final MapListStore searchStore;
	private final TripInfoStorage tripInfoStore;
	private final PointStore contactStore;
	private final RecentPoints mapSettingsStore;
	private final SettingsStore userPointsRegistry;

	private final UnitsStore resourceStore;

	private final NetworkTrafficMonitor localeStore;

	private final TripTypeStore tripTypeStore;
	private final WaypointStore tripSettingsStore;
	private final PaintingSkin serverStore;
	private final Odometer waypointStore;
	private RsMetadataStore profileStore;
	private final SearchHistory preferenceStore;

	/**
	 * Volatile so a reader sees the latest array written by setFreeSearchExamples;
	 * getSearchExample copies it into a local first, so one call works on a single array.
	 */
	private volatile String[] freeSearchExamples;

	/**
	 * Guards pointsBuffer and featureBuffer as a pair, so copyState and getStateStrings cannot see
	 * one buffer already replaced by restoreState and the other not yet.
	 */
	private final Object lock = new Object();

	public AppSettings(AbstractFileStore fileSystem) {
		userPointsRegistry = new SettingsStore(fileSystem);
		resourceStore = new UnitsStore(Messages.get(336),
			Messages.get(274), fileSystem);
		serverStore = new PaintingSkin(fileSystem);
		waypointStore = new Odometer(fileSystem);
		gpsStore = new DeviceRecord(fileSystem);
		searchStore = new MapListStore(fileSystem);
		mapStore = new PoiSettings(fileSystem);
		routeStore = new PoiCategorySettings(fileSystem);
		pointsBuffer = new CategoryTree();
		featureBuffer = new CategoryFilter();
		// The two data files are given the buffer objects created just above, which restoreState
		// fills before it saves them.
		lanCatalog = new StoredDataFile(pointsBuffer, "nx.lan.cat", fileSystem);
		lndFilter = new StoredDataFile(featureBuffer, "nx.lnd.flt", fileSystem);
		routeDownloader = new ProfileCategorySettings(fileSystem);
		contactStore = new PointStore(fileSystem);
		mapSettingsStore = new RecentPoints(fileSystem);
		tripInfoStore = new TripInfoStorage(fileSystem);
		tripTypeStore = new TripTypeStore(fileSystem);
		tripSettingsStore = new WaypointStore(fileSystem);
		localeStore = new NetworkTrafficMonitor(fileSystem);
		preferenceStore = new SearchHistory(fileSystem);
		profileStore = new RsMetadataStore(fileSystem);
	}

	/**
	 * Force loading of all the stores into memory at once
	 */
	public final void saveAll(UiController uiController) {
		// Each pair is the info message shown on a version mismatch and the error message used on
		// an I/O failure; since saveStore handles both failures itself, a bad store is reset and
		// loading continues with the next store.
		saveStore(uiController, userPointsRegistry, 507,
			506);
		saveStore(uiController, resourceStore, 507,
			506);
		saveStore(uiController, localeStore, 507,
			506);
		saveStore(uiController, gpsStore, 104,
			103);
		saveStore(uiController, mapStore, 104, 458);
		saveStore(uiController, routeStore, 460,
			459);
		saveStore(uiController, lanCatalog, 460,
			459);
		saveStore(uiController, lndFilter, 460,
			459);
		saveStore(
			uiController, routeDownloader, 468, 467);
		saveStore(uiController, contactStore, 822,
			820);
		saveStore(uiController, searchStore, 737,
			736);
		saveStore(uiController, mapSettingsStore, 822,
			489);
		saveStore(uiController, tripInfoStore, 787,
			152);
		// A messageID of -1 makes saveStore reset these stores on a version mismatch without
		// showing any info message.
		saveStore(uiController, tripTypeStore, -1, 153);
		saveStore(uiController, tripSettingsStore, -1,
			153);
		saveStore(uiController, serverStore, 507,
			506);
		saveStore(uiController, waypointStore, 410,
			506);
		saveStore(uiController, preferenceStore, 507,
			506);
		saveStore(uiController, profileStore, 507,
			506);
	}

	public void initTripStore(UiController uiController) {
		// If the first construction fails with an IOException, the error is shown and construction
		// is tried once more; a second failure becomes a RuntimeException whose text is message
		// 501 followed by 491 when the failure is or wraps an AppException, and 494 otherwise.
		try {
			tripStore = new RegistrationStore();
		} catch (IOException e) {
			PacketErrors.showErrorDialog(uiController, e, 502);

			String msg = Messages.get(501);
			try {
				tripStore = new RegistrationStore();
			} catch (AppException ex) {
				throw new RuntimeException(msg + Messages.get(491));
			} catch (WrappedIOException ex) {
				if (ex.cause instanceof AppException) {
					throw new RuntimeException(msg + Messages.get(491));
				} else {
					throw new RuntimeException(
						msg + Messages.get(494));
				}
			}
		}
	}

	/**
	 * Force load the specified store
	 *
	 * @param messageID the message shown when the store could not be loaded, or -1
	 * @param errorMessageID the message shown on an I/O error
	 */
	private static void saveStore(
			UiController uiController,
			PersistentObject persistent, int messageID, int errorMessageID) {
		try {
			// Both handled failures reset the store, so callers find it in its reset state rather
			// than half loaded; only the I/O case shows an error dialog.
			persistent.load();
		} catch (IOException e) {
			persistent.reset();
			PacketErrors.showErrorDialog(uiController, e, errorMessageID);
		} catch (VersionMismatchException e) {
			persistent.reset();
			if (messageID != -1) {
				uiController.showInfo(Messages.get(messageID));
			}
		}
	}

	public RegistrationStore getTripStore() {
		return tripStore;
	}

	public DeviceRecord getGpsStore() {
		return gpsStore;
	}

	public MapListStore getSearchStore() {
		return searchStore;
	}

	public PointStore getContactStore() {
		return contactStore;
	}

	public RecentPoints getMapSettingsStore() {
		return mapSettingsStore;
	}

	public SettingsStore getUserPointsRegistry() {
		return userPointsRegistry;
	}

	/**
	 * Returns the same object as getUserPointsRegistry.
	 */
	public SettingsStore getSettings() {
		return userPointsRegistry;
	}

	public WaypointStore getTripSettingsStore() {
		return tripSettingsStore;
	}

	public PaintingSkin getServerStore() {
		return serverStore;
	}

	public Odometer getWaypointStore() {
		return waypointStore;
	}

	public void resetTripState() {
		try {
			// Only a WrappedIOException from clear is swallowed; any other exception from clear
			// still propagates.
			tripStore.clear();
		} catch (WrappedIOException ignored) { // Non-critical error
		}
	}

	public TripInfoStorage getTripInfoStore() {
		return tripInfoStore;
	}

	public PoiSettings getMapStore() {
		return mapStore;
	}

	public PoiCategorySettings getRouteStore() {
		return routeStore;
	}

	public CategoryTree getPointsBuffer() {
		return pointsBuffer;
	}

	public CategoryFilter getFeatureBuffer() {
		return featureBuffer;
	}

	/**
	 * Reads indices 0 through 8, so the array needs at least nine entries. Index 5 is checked last
	 * and runs both applyRouteOptions and applyLandscapeMap, so with indices 5 and 6 both set the
	 * route reset runs twice.
	 */
	public void applyOptions(boolean[] options) {
		if (options[0]) {
			gpsStore.reset();
		}
		if (options[1]) {
			contactStore.reset();
		}
		if (options[2]) {
			mapSettingsStore.reset();
		}
		if (options[3]) {
			userPointsRegistry.reset();
			resourceStore.reset();
			localeStore.reset();
			mapStore.reset();
			preferenceStore.reset();
			// Index 3 resets all the general settings stores together and also clears the command
			// handler's time shift.
			AppController.getInstance().getCommandHandler().resetTimeShift();
		}
		if (options[4]) {
			tripInfoStore.reset();
		}
		if (options[6]) {
			applyRouteOptions();
		}
		if (options[7]) {
			applyLandscapeMap();
		}
		if (options[8]) {
			waypointStore.reset();
		}
		if (options[5]) {
			applyRouteOptions();
			applyLandscapeMap();
		}
	}

	/**
	 * Applies landscape map options by synchronizing them with the server
	 */
	private void applyLandscapeMap() {
		lndFilter.reset();
		lanCatalog.reset();
		// Set after the two resets so the landscape map comes back enabled.
		userPointsRegistry.setBoolean("map.landscape.enabled",
			true);  // enable by default after reset
		// user logged in, allow user to sync settings with server
		AppController context = AppController.getInstance();
		UiController uiController = context.getUi();
		// Only an autoLogin result of 0 starts the settings sync job; any other result leaves the
		// reset values local.
		switch (new MainMenu(context).autoLogin()) {
			case 0:  // only if was logged in already
				uiController.runJobById(118, new SettingsSyncPacket());
				break;
			default:
				break;
		}
	}

	/**
	 * Applies route options by synchronizing them with the server
	 */
	private void applyRouteOptions() {
		routeStore.reset();
		AppController context = AppController.getInstance();
		UiController uiController = context.getUi();
		// On an autoLogin result of 0, both sync jobs are started through runJobById and
		// getCategories is then called; otherwise only the local reset stands.
		switch (new MainMenu(context).autoLogin()) {
			case 0: // user logged in, allow user to sync settings with server
				uiController.runJobById(118, new PoiSyncTask());
				uiController.runJobById(118, new SubCategoriesFetch());
				routeStore.getCategories();
				break;
			default:
				break;
		}
	}

	public TripData getTripType() {
		return tripTypeStore.getTripTypes();
	}

	public void setTripTypes(TripData tripTypes) throws WrappedIOException {
		tripTypeStore.setTripTypes(tripTypes);
		// The stored choice falls back to the suggested id and is cast to int. Example: a stored 7
		// with trip ids 3 and 5 is not found, so 0 is written; with no stored value and a
		// suggested id of 5, the value 5 is kept.
		int tripType = (int) userPointsRegistry.getLong("user.trip_type",
			tripTypes.getSuggestedId());
		boolean found = false;
		TripProfile[] types = tripTypes.getTrips();
		for (int i = 0; i < types.length; i++) {
			if (types[i].getId() == tripType) {
				found = true;
				break;
			}
		}
		userPointsRegistry.setLong("user.trip_type", found ? tripType : 0);
		// The trip types are saved only after user.trip_type has been checked against them.
		tripTypeStore.save();
	}

	public UnitsStore getResourceStore() {
		return resourceStore;
	}

	public NetworkTrafficMonitor getLocaleStore() {
		return localeStore;
	}

	public SearchHistory getProfileStore() {
		return preferenceStore;
	}

	public byte[] buildDeviceKey() {
		String[] props = new String[]{"microedition.platform", "microedition.encoding",
			"microedition.configuration", "microedition.profiles"};
		// Starts from the trip store identifier and appends the four device properties in order,
		// skipping any that are null. Example: identifier "A1", platform "X" and the other three
		// null give the bytes of "A1X" in the default encoding. A change in any of these
		// properties yields a different key.
		StringBuffer result = new StringBuffer(tripStore.getIdentifier());
		for (int i = 0; i < props.length; i++) {
			String val = System.getProperty(props[i]);
			if (val != null) {
				result.append(val);
			}
		}
		return result.toString().getBytes();
	}

	public void restoreState(CategoryTree tree,
							 CategoryFilter filter) throws WrappedIOException {
		// The buffers are updated before the files are saved, so a WrappedIOException from a save
		// leaves the new content in memory; if lanCatalog fails, lndFilter is not saved.
		synchronized (lock) {
			pointsBuffer.copyFrom(tree);
			featureBuffer.copyFrom(filter);
			lanCatalog.save();
			lndFilter.save();
		}
	}

	public void copyState(CategoryTree outTree, CategoryFilter outFilter) {
		synchronized (lock) {
			outTree.copyFrom(pointsBuffer);
			outFilter.copyFrom(featureBuffer);
		}
	}

	public ProfileCategorySettings getGatewayStore() {
		return routeDownloader;
	}

	public String[] getStateStrings() {
		synchronized (lock) {
			return pointsBuffer.filterNames(featureBuffer);
		}
	}

	/**
	 * Set the free search examples that should be used by the various views
	 *
	 * @param examples free search examples
	 */
	public void setFreeSearchExamples(String[] examples) {
		// Assigned first because getSearchExample(false) below reads this field.
		freeSearchExamples = examples;

		PropertyStore resources = AppController.getInstance()
			.getResourceProvider().getPropertyStore();
		if (resources != null) {
			// getSearchExample returns one entry chosen by the clock, and that single entry is
			// split on commas; the prompt is rebuilt only when it has three or more parts,
			// otherwise VOICE_PROMPT keeps its old value.
			String[] examples2 = TextUtils
				.split(getSearchExample(false), ',');
			if (examples2.length >= 3) {
				StringBuffer sb = new StringBuffer();
				sb.append(Messages.get(9))
					.append('\n');
				sb.append('"').append(examples2[0].trim()).append('"')
					.append('\n');
				sb.append('"').append(Messages.get(11))
					.append(' ').append(examples2[1].trim()).append('"').append('\n');
				sb.append('"').append(Messages.get(12))
					.append(' ').append(examples2[2].trim()).append('"');

				// The prompt has four lines: message 9, the first part in quotes, then message 11
				// with the second part, and message 12 with the third part, each in quotes.
				resources.put("VOICE_PROMPT", sb.toString());
			}
		}
	}

	public long getTime() {
		// Constant value returned to the TimedTask side; update holds the work done on each run.
		return 15000;
	}

	public void update() {
		userPointsRegistry.saveQuietly();
		localeStore.updateStats();
		waypointStore.onTick();
	}

	public PropertyBag getPreferenceStore() {
		return preferenceStore.getTrips();
	}

	/**
	 * Get an free search example we can show to the user we time change the
	 * example every 0.5 second
	 *
	 * @return an example to show to the user
	 */
	public String getSearchExample() {
		return getSearchExample(true);
	}

	public String getSearchExample(boolean addPrefix) {
		String[] examples = freeSearchExamples;
		if (examples == null || examples.length == 0) {
			// With no examples set, falls back to message 182 split on newlines.
			examples = TextUtils.split(Messages.get(182), '\n');
		}
		int count = examples.length;
		// The index advances once per 500 ms of wall clock and wraps by count. Example: three
		// examples at 1750 ms give 1750 / 500 = 3 and 3 % 3 = 0, the first example. With
		// addPrefix, message 179 and a space come first.
		return count == 0 ? "" : new StringBuffer()
			.append(addPrefix ? new StringBuffer()
				.append(Messages.get(179)).append(" ").toString() : "")
			.append(examples[(int) (System.currentTimeMillis() / 500 % count)]).toString();
	}

	/**
	 * getTripSource and getTripSink return the same profileStore under two different types.
	 */
	public RouteDataSource getTripSource() {
		return profileStore;
	}

	public RsMetadataStore getTripSink() {
		return profileStore;
	}
}
