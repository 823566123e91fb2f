/*
 * Acts as the application's central object, creating, wiring and tearing down the services the
 * rest of the program reaches through getInstance and the getters. The calls must come in order:
 * the constructor builds what needs no MIDlet, startApp stores the MIDlet, properties and splash
 * canvas and opens storage, and the first onPause creates the UI and backlight controller. Only
 * then can initialize build the remaining services in dependency order while updating the splash
 * message. Ending the program goes through showError or exit, which share a one-element boolean
 * flag so that only the first of them proceeds.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

import lombok.SneakyThrows;

/**
 * Registered as the command listener of the error alert built in showError.
 */
public final class AppController implements CommandListener, MidletDelegate {

    /**
     * Set only partway through initialize, after readRegistration, so getInstance throws until
     * then.
     */
    private static AppController INSTANCE;
    private MIDlet midlet;
    private Hashtable properties;
    private SplashCanvas imageCanvas;
    private Display display;
    private UiController ui;
    

    private final DevicePlatform systemControl;
    private AbstractFileStore fileSystem;
    private MainMenuThread guidanceThread;
    private RouteController mapController;
    private final ServerSyncTask serverLink;
    private AppSettings session;
    private PositionSource navigationCore;
    private ThreadPool taskQueue;
    private SoundQueue screenDisplay;

    private BacklightController backlightControl;
    private Refreshable bookmarkSource;
    private BatteryWarner licenseChecker;
    private ListenerTimer timerQueue;

    private CountryBorder roamingPolicy;

    private ServerTimeSync commandHandler;
    private MonapiHandler smsHandler;

    private String[] serverConfig;
    private ContactBook resourceCache;
    /**
     * Used as both the monitor and the flag for showError and exit; it is created in startApp, so
     * neither may run before that.
     */
    private boolean[] shutdownLock;
    /**
     * Replaced as a whole by loadInfoData and read without locking by findHelpInfo and
     * getHelpInfos.
     */
    private volatile HelpEntry[] helpInfos;
    private FontCache bookmarkStore;
    private UpdateChecker gpsSupport;
    private MessageInbox clipboardStore;
    private LocaleManager registryLoader;
    private SoundStore symbolSet;
    /**
     * Both color bytes stay -128 until setColors is called.
     */
    private byte colorA = -128;
    private byte colorB = -128;
    private int sizes[];
    
    

    /**
     * Builds only the objects that need neither the MIDlet nor its properties; serverLink is bound
     * to the "main" thread pool created just before it.
     */
    public AppController() {
       

        systemControl = DebugFlags.createInstance();
        timerQueue=new ListenerTimer(100L);
        taskQueue = new ThreadPool("main");
        serverLink = new ServerSyncTask(this, taskQueue);
    }

    /**
     * Must run before onPause and initialize, which use display, fileSystem and the splash canvas
     * stored here. Storage is named after the MIDlet-Name attribute.
     */
    public void startApp(MIDlet midlet2, Hashtable properties2, SplashCanvas ia) {
        
        this.midlet = midlet2;
        this.properties = properties2;
        this.imageCanvas = ia;
        this.display = Display.getDisplay(midlet2);
        this.registryLoader = new LocaleManager(properties2);
        loadStrings(systemControl.getPropertyStore());

        fileSystem = systemControl.createStorage(midlet2.getAppProperty("MIDlet-Name"));
        shutdownLock = new boolean[1];
        this.symbolSet = new SoundStore();
    }

    @SneakyThrows
    public void loadStrings(PropertyStore resourcesAccesor) {
        String languageLocale = registryLoader.getLanguageCode();
        InputStream is = getClass().getResourceAsStream("/res/i18n/" + languageLocale + "/strings.table");
        String[] strings = TextUtils.readStringArray(is);
        Messages.init(strings);
        if (resourcesAccesor != null) {
            resourcesAccesor.putAll(Messages.buildStringTable());
        }
        is.close();
    }

    /**
     * Resumes the platform and storage. On the first call it creates the backlight controller, the
     * UI and the main-menu thread, and on later calls it only resumes the backlight. The position
     * source and sound queue are resumed only once initialize or ensureScreenDisplay has created
     * them.
     */
    public void onPause() {
        if (systemControl != null) {
            systemControl.onResume();
        }
        if (fileSystem != null) {
            fileSystem.onResume();
        }
        // initialize relies on ui and backlightControl from this branch, so it must not run before
        // the first call here.
        if (guidanceThread == null) {
            backlightControl = new BacklightController(systemControl.createScreen());
            ui = new UiController(display, backlightControl, false, false);
            guidanceThread = new MainMenuThread(this, this.ui);
            guidanceThread.start();
        } else {
            if (backlightControl != null) {
                backlightControl.onResume();
            }
        }
        if (navigationCore != null) {
            navigationCore.onResume();
        }
        if (screenDisplay != null) {
            screenDisplay.onResume();
        }
    }

    /**
     * Pauses the services in the reverse of the order onPause resumes them, clearing queued sounds
     * before pausing the sound queue.
     */
    public void onDestroy() {
        if (screenDisplay != null) {
            screenDisplay.clearQueues();
            screenDisplay.onPause();
        }
        if (navigationCore != null) {
            navigationCore.onPause();
        }
        if (backlightControl != null) {
            backlightControl.onPause();
        }
        if (fileSystem != null) {
            fileSystem.onPause();
        }
        if (systemControl != null) {
            systemControl.onPause();
        }
    }

    /**
     * The argument is ignored; the app always exits silently, and anything thrown during shutdown
     * is dropped.
     */
    public void onFocusChanged(boolean unconditional) {
        try {
            exit(true);
        } catch (Throwable th) {
        }
    }

    @SneakyThrows
    public void initialize() {
        long startSplashTime = System.currentTimeMillis();

        // A failed platform start shows the error alert, which also sets the shutdown flag, and
        // MarkerException then aborts the rest of initialize.
        try {
            systemControl.onStart();
        } catch (Throwable e11) {
            showError(e11.getMessage());
            throw new MarkerException();
        }
        try {
            roamingPolicy = new CountryBorder();
        } catch (IOException e111) {
            showError("CS");
            throw new MarkerException();
        }

        // Runs before INSTANCE is set, so code reached from here cannot use getInstance yet.
        readRegistration();
        INSTANCE = this;

       
        timerQueue.start();
        this.sizes=this.imageCanvas.getImageSize();
        imageCanvas.setMessage("...");
        session = new AppSettings(fileSystem);
       
        // This registry supplies all of the user.*, first.run and monapi.* settings read below.
        SettingsStore registry = session.getUserPointsRegistry();
        bookmarkStore = new FontCache(registry);
        session.initTripStore(ui);
        session.saveAll(ui);
        bookmarkStore.reloadFonts();
        SubCategoriesFetch.fetchSubCategories(ui.getDataStore(), fileSystem);

        timerQueue.addListener(session);
        bookmarkSource = systemControl.getRefreshable();
        // Brightness defaults to 100. State 2 wins if backlight shutdown is on, otherwise state 1
        // if keep-backlight is on, otherwise 0; on a fresh install keep-backlight defaults to
        // true, so the state is 1.
        backlightControl.setValue((int) registry.getLong("user.backlight_brightness", 100L));
        if (registry.getBoolean("user.backlight_shutdown", false)) {
            backlightControl.setState(2);
        } else if (registry.getBoolean("user.keep_backlight", true)) {
            backlightControl.setState(1);
        } else {
            backlightControl.setState(0);
        }

        commandHandler = new ServerTimeSync(this);
        gpsSupport = new UpdateChecker(ui, registry, this.midlet);
        gpsSupport.onStart();

        imageCanvas.setMessage("..");
        
        clipboardStore = new MessageInbox(fileSystem);
        mapController = new RouteController(session.getTripSettingsStore(), this);
        // Needs mapController and serverLink, so it is built after them. The next calls reach the
        // GPS facade through navigationCore and therefore must follow this line.
        navigationCore = new PositionSource(registry, serverLink, systemControl.getPanel(), mapController);
        serverLink.start();
        getCommandHandler().onFallbackLocation(getMapModel().getLastKnownLocation());
        getNavigationLayer().addListener(getCommandHandler());
        getNavigationLayer().addListener(session.getWaypointStore());
        smsHandler = systemControl.getController();
        // A message saved by an earlier failed decode is retried here and cleared only when the
        // handler accepts it; the sender defaults to an empty string.
        String messageString = session.getUserPointsRegistry().getString("monapi.msg.to.decode", null);
        if (messageString != null) {
            String senderNumber = session.getUserPointsRegistry().getString("monapi.sender.to.decode", "");
            if (smsHandler.tryHandleMessage(senderNumber, messageString)) {
                session.getUserPointsRegistry().setString("monapi.sender.to.decode", null);
                session.getUserPointsRegistry().setString("monapi.msg.to.decode", null);
            }
        }

        licenseChecker = new BatteryWarner();
        if (licenseChecker.hasBatteryInfo()) {
            licenseChecker.start();
        }
        boolean servicePurchased = false;
        boolean soundConfigured = false;
        boolean wizardPassed = false;
        String monapiMessage = null;
        // first.run is cleared only near the end of initialize, so a run that aborts earlier reads
        // the message again next time.
        if (registry.getBoolean("first.run", true)) {
            monapiMessage = readMonapiMessage();
        }
        this.loadInfoData();
        // Keep the splash screen visible for at least three seconds.
        long actualSplashTime = System.currentTimeMillis() - startSplashTime;
        // Sleeps for the remainder: for example, 1200 ms of work gives a 1800 ms sleep, while 3500
        // ms gives none.
        if (actualSplashTime < 3000L) {
            try {
                Thread.sleep(3000L - actualSplashTime);
            } catch (InterruptedException e6) {
            }
        }

        // The wizard runs only while the user is unregistered and has never passed it. If decoding
        // the message fails with MessageDecodeException, the message is saved for the next start;
        // an IOException drops it.
        if (!session.getTripStore().isRegistered() && registry.getLong("user.wizard_passed", 0L) == 0L) {
            if (monapiMessage != null) {
                try {
                    ui.showInfo(smsHandler.getAlertText(monapiMessage));
                } catch (IOException e9) {
                    monapiMessage = null;
                } catch (MessageDecodeException e5) {
                    session.getUserPointsRegistry().setString("monapi.msg.to.decode", monapiMessage);
                    ui.showErrorById(339);
                    monapiMessage = null;
                }
            }
            LoginTask wizard = new LoginTask(this);

            wizard.refresh();
            // soundConfigured, taken from isDone, later skips resource loading; wizardPassed is
            // persisted so the wizard is not shown again.
            servicePurchased = wizard.isFailed();
            soundConfigured = wizard.isDone();
            wizardPassed = wizard.isConnected();
            if (wizardPassed) {
                registry.setLong("user.wizard_passed", 1L);
            }
        }
        // Read again after the wizard, which may have registered the user.
        boolean isUserRegistered = session.getTripStore().isRegistered();
        // A failure to start GPS is ignored, and startup continues without it.
        if (registry.getBoolean("user.auto_gps", true)) {
            try {
                getNavigationLayer().ensureRunning();
            } catch (ProcessException e) {
            }
        }
        if (isUserRegistered) {
            if (registry.getBoolean("user.auto.server.connection", true)) {
                serverLink.requestWake();
            }
            if (!soundConfigured) {
                imageCanvas.setMessage(".");
                // The sound code is applied both when loading succeeds with the cache ready and
                // when loading throws IOException.
                ExtResourceCache manager = systemControl.createResourceCache(fileSystem);
                try {
                    manager.loadResources();
                    if (manager.isReady()) {
                        handleServiceError(manager);
                    }
                } catch (IOException ex) {
                    handleServiceError(manager);
                }
            }
        }
        imageCanvas.setMessage(null);
        // Dropping the canvas lets it be collected; getSizes keeps the size read earlier.
        imageCanvas= null;
        // The file named "mp.backgroundmap" is deleted on every start.
        fileSystem.delete("mp.backgroundmap");
        if (isUserRegistered) {
            ensureServices();
            try {
                // showBackgroundMap may throw MarkerException without declaring it
                if (false) {
                    throw (MarkerException) null;
                }
                // Any other exception from showing the map is dropped so that initialize can
                // finish.
                showBackgroundMap(false);
            } catch (MarkerException e1) {
                throw e1;
            } catch (Exception e2) {

            }
        }
        registry.setBoolean("first.run", false);
        if (monapiMessage != null) {
            smsHandler.onMessage("", monapiMessage);
        }
        // Shows a test-build notice only when the brand name matches this one value.
        if(INSTANCE.getBrandName().equals("navifon"))
        {
            ui.getDialogFactory().createDialog("This is beta version of TrailPhone"+"In some cases it could not work stable. \n " +
                    "This version is for testing only. Not for sale.").show();
        }
    }
    /**
     * Loads help entries for the current language. helpInfos becomes null when the resource is
     * missing or holds no strings, and an exception leaves the previous value in place.
     */
    public void loadInfoData() {
        try {
            InputStream is = getClass().getResourceAsStream("/res/info_" + registryLoader.getLanguageCode() + ".bin");
            if (is != null) {
                String[] infoData = DataStreams.readStringArray(is);
                if (infoData.length != 0) {
                    helpInfos = HelpEntry.parse(infoData);
                } else {
                    helpInfos = null;
                }
            } else {
                helpInfos = null;
            }
        } catch (Exception e) {
        }
    }

    @SneakyThrows
    private void readRegistration() {
        String encodedUserId = midlet.getAppProperty("X-Reg-ID");
        String encodedPassword = midlet.getAppProperty("X-Reg-Pass");
        try {
            if (encodedUserId != null && encodedPassword != null) {
                serverConfig = new String[] { StringDecoder.decode(encodedUserId), StringDecoder.decode(encodedPassword) };
            }
        } catch (Exception e) {
            showError("UID: " + encodedUserId + encodedPassword);
            throw new MarkerException();
        }
    }

    private String readMonapiMessage() {
        String monapiMessage = midlet.getAppProperty("NE-MonAPI-message");
        return monapiMessage;
    }

    /**
     * Without a stored background map it returns whether the server link can connect. With one, it
     * loads the map only when the visible setting is on, its default, either as a UI job that
     * waits or directly. It returns true even when the map is hidden.
     */
    public boolean showBackgroundMap(boolean waitForOpening) {
        if (!hasBackgroundMap()) {
            return serverLink.canConnect(ui);
        }
        if (session.getUserPointsRegistry().getBoolean("user.bgmap_visible", true)) {
            if (waitForOpening) {
                ui.runJobById(755, mapController.createBackgroundMapJob());
            } else {
                mapController.loadBackgroundMap();
            }
        }
        return true;
    }

    /**
     * A storage error while checking is treated the same as an absent map.
     */
    public boolean hasBackgroundMap() {
        try {
            return fileSystem.exists("nx.bgmap.0");
        } catch (WrappedIOException e) {
            return false;
        }
    }

    /**
     * On the first failure it applies the sound code from a fresh resource cache and retries once.
     * Errors from the retry are reported through the UI instead of being thrown.
     */
    private void ensureServices() {
        try {
            ensureScreenDisplay();
        } catch (Exception e) {
            ExtResourceCache manager = systemControl.createResourceCache(fileSystem);
            handleServiceError(manager);
            try {
                // ensureScreenDisplay throws these without declaring them
                if (false) {
                    throw (ProblemException) null;
                }
                if (false) {
                    throw (IOException) null;
                }
                ensureScreenDisplay();
            } catch (ProblemException ex) {
                ui.handleException(ex);
            } catch (IOException ex) {
               ui.showInfoById(693);
            }
        }
    }

    private void handleServiceError(ExtResourceCache erm) {
        new SoundCodeInitializer(this, erm).applySoundCode();
    }

    /**
     * Throws until initialize has reached readRegistration.
     */
    public static AppController getInstance() {
        if (INSTANCE == null) {
            throw new NullPointerException();
        }
        return INSTANCE;
    }

    public UiController getUi() {
        return ui;
    }

    public AbstractFileStore getFileSystem() {
        return fileSystem;
    }

    public ThreadPool getTaskQueue() {
        return taskQueue;
    }

    public ServerSyncTask getServerLink() {
        return serverLink;
    }

    public AppSettings getSession() {
        return session;
    }

    /**
     * Valid only after initialize has built navigationCore.
     */
    public GpsFacade getNavigationLayer() {
        return navigationCore.getGpsFacade();
    }

    public SoundQueue getScreenDisplay() {
        return screenDisplay;
    }

    public DevicePlatform getResourceProvider() {
        return systemControl;
    }

    public BacklightController getBacklightControl() {
        return backlightControl;
    }

    /**
     * A stored, non-empty list overrides the built-in property, and either one is split on commas;
     * for example, "a,b" gives {"a", "b"}.
     */
    public String[] getServerUrls() {
        String serverList = session.getUserPointsRegistry().getString("serversList", null);
        if (serverList == null || serverList.length() == 0) {
            serverList = getString("server.conn.urls");
        }
        String[] serverUrls = TextUtils.split(serverList, ',');
        return serverUrls;
    }

    /**
     * The forced-roaming setting wins; otherwise it reports whether the current GPS position lies
     * inside the country border.
     */
    public boolean isRoaming() {
        if (session.getUserPointsRegistry().getBoolean("user.roaming.gprs", false)) {
            return true;
        }
        return roamingPolicy.containsPoint(navigationCore.getGpsPosition());
    }

    @SneakyThrows
    public void ensureScreenDisplay() {
        try {
            if (screenDisplay == null) {
                screenDisplay = systemControl.createPool(taskQueue);
            }
        } catch (MediaException ex) {
            throw new ProblemException(Messages.get(813) + Messages.get(452));
        }
    }

    public ListenerTimer getTimerQueue() {
        return timerQueue;
    }

    public RouteController getMapController() {
        return mapController;
    }

    public UpdateChecker getDatabase() {
        return gpsSupport;
    }

    public String getBrandName() {
        return getString("brand.name");
    }

    public boolean supportsGps() {
        return true;
    }

    public CountryBorder getRoamingPolicy() {
        return roamingPolicy;
    }

    public Display getDisplay() {
        return display;
    }

    public String getAppProperty(String key) {
        return midlet.getAppProperty(key);
    }

    public String[] getServerConfig() {
        return serverConfig;
    }

    public boolean hasScreenDisplay() {
        return screenDisplay != null;
    }

    public void setColors(byte back, byte text) {
        colorA = back;
        colorB = text;
    }

    public byte getColorA() {
        return colorA;
    }

    public byte getColorB() {
        return colorB;
    }

    public MonapiHandler getSmsHandler() {
        return smsHandler;
    }

    public String getVersionName() {
        return getString("naviexpert.version");
    }

    /**
     * Created lazily on the first request.
     */
    public ContactBook getResourceCache() {
        if (resourceCache == null) {
            resourceCache = new ContactBook();
        }
        return resourceCache;
    }

    /**
     * Builds "key=value | " pairs; for example, the GPS field gives "GPS_TYPE=3 | ". Null platform
     * properties and a null IMEI are left out, and a missing hex id is written as empty. getString
     * throws if any bundled key is absent.
     */
    public final String getDeviceInfo() {
        StringBuffer result = new StringBuffer();
        appendField(result, "DEVICE_CODE", DebugFlags.getVersion());
        appendField(result, "GPS_TYPE", 3);
        String[] props = new String[] { "microedition.platform", "microedition.encoding", "microedition.configuration",
                "microedition.profiles" };
        for (int i = 0; i < props.length; i++) {
            String key = props[i];
            String value = System.getProperty(key);
            if (value != null) {
                appendField(result, key, value);
            }
        }
        appendField(result, "freeMemory", Runtime.getRuntime().freeMemory());
        appendField(result, "totalMemory", Runtime.getRuntime().totalMemory());
        appendField(result, "brand", getString("brand.name"));
        appendField(result, "naviexpert.locale", getString("naviexpert.locale"));
        String imei = systemControl.getSubtitle();
        if (imei != null) {
            appendField(result, "imei", imei);
        }
        String hexId = midlet.getAppProperty("Midlet-Hexid");
        appendField(result, "midlet.hexid", hexId == null ? "" : hexId);
        appendField(result, "rev.time", getString("timestamp.revision"));
        return result.toString();
    }

    private static StringBuffer appendKey(StringBuffer buffer, String key) {
        return buffer.append(key).append("=");
    }

    private static void appendField(StringBuffer buffer, String key, String value) {
        appendKey(buffer, key).append(value).append(" | ");
    }

    private static void appendField(StringBuffer buffer, String key, int value) {
        appendKey(buffer, key).append(value).append(" | ");
    }

    private static void appendField(StringBuffer buffer, String key, long value) {
        appendKey(buffer, key).append(value).append(" | ");
    }

    public FontCache getBookmarkStore() {
        return bookmarkStore;
    }

  
    /**
     * Reads the initial map center from the properties; a missing key makes the parse throw.
     */
    public void fillMapCenter(GeoPoint buffer) {
        buffer.longitude = Double.parseDouble((String)properties.get("initial.map.longitude"));
        buffer.latitude = Double.parseDouble((String)properties.get("initial.map.latitude"));

    }

    public float getInitialZoom() {
        return Float.parseFloat((String)properties.get("initial.map.zoom"));
    }

    /**
     * Clears all map content and resets the search store.
     */
    public void refreshMap() {
        mapController.clearAll();
        session.getSearchStore().reset();
    }

    /**
     * Returns the first entry whose docs type equals the argument, or null when none matches or no
     * entries are loaded.
     */
    public HelpEntry findHelpInfo(String type) {
        if (helpInfos != null) {
            for (int i = 0; i < helpInfos.length; i++) {
                if (helpInfos[i].getDocsType().equals(type)) {
                    return helpInfos[i];
                }
            }
        }
        return null;
    }

    public HelpEntry[] getHelpInfos() {
        return helpInfos;
    }

    public ServerTimeSync getCommandHandler() {
        return commandHandler;
    }

    public MessageInbox getClipboardStore() {
        return clipboardStore;
    }

    /**
     * Takes characters at index 3 and 4; for example, "ab_CD" gives "CD".
     */
    public String getLocaleCode() {
        String localeString = getString("naviexpert.locale");
        if (localeString.length() < 5) {
            showError("LC");
        }
        return localeString.substring(3, 5);
    }

    public PositionSource getMapModel() {
        return navigationCore;
    }

    public LocaleManager getRegistryLoader() {
        return registryLoader;
    }

    public SoundStore getSymbolSet() {
        return symbolSet;
    }

    public Refreshable getBookmarkSource() {
        return this.bookmarkSource;
    }

    public int[] getSizes() {
        return sizes;
    }

    /**
     * Stops each service that exists: it flushes waypoints, refreshes bookmarks, closes storage
     * and stops the platform, then stops GPS, timer, guidance, sound and the server link. It then
     * shuts the pool, waits for the main-menu thread, stops the battery watcher and releases the
     * light before ending the MIDlet.
     */
    private void shutdown() {
        if (session != null) {
            session.getWaypointStore().onTick();
        }
        if (bookmarkSource != null) {
            bookmarkSource.refresh();
        }
        if (fileSystem != null) {
            fileSystem.close();
        }
        systemControl.onStop();
        if (navigationCore != null) {
            navigationCore.close();
        }
        if (timerQueue != null) {
            timerQueue.stopTimer();
        }
        if (mapController != null) {
            mapController.tryStopGuidance();
        }
        if (screenDisplay != null) {
            screenDisplay.unbindAndClear();
        }
        if (serverLink != null) {
            serverLink.cancel();
            serverLink.killWorker();
        }
        if (taskQueue != null) {
            taskQueue.shutdown();
        }
        if (guidanceThread != null) {
            guidanceThread.waitUntilStopped();
        }
        if (smsHandler != null) {
            smsHandler.init();
        }
        if (licenseChecker != null) {
            licenseChecker.stop();
        }
        if (backlightControl != null) {
            backlightControl.releaseLight();
        }
        midlet.notifyDestroyed();
    }

    /**
     * Only the first call of showError or exit proceeds; later calls return at once. Any failure
     * while building or showing the alert ends the MIDlet directly.
     */
    public void showError(String message) {
        synchronized (shutdownLock) {
            if (shutdownLock[0]) {
                return;
            }
            shutdownLock[0] = true;
        }

        try {
            String title = Messages.get(15);

            String revInfo = "";
            try {
                // A missing revision key throws, which is caught here and leaves the suffix empty.
                revInfo = new StringBuffer().append('\n').append(getString("timestamp.revision")).toString();
            } catch (Throwable th) {
            }
            // The alert closes after 20 s and offers a single exit command handled by
            // commandAction.
            Alert alert = new Alert(title, new StringBuffer().append(title).append('\n').append(message).append(revInfo).toString(),
                    null, AlertType.ERROR);
            alert.setTimeout(20000);
            alert.addCommand(new Command(Messages.get(160), Command.EXIT, 0));
            alert.setCommandListener(this);
            this.display.setCurrent(alert);
            this.display.callSerially(new DeferredRunner(this, null));
        } catch (Throwable th2) {
            midlet.notifyDestroyed();
        }
    }

    /**
     * Any command, including the error alert's exit command, ends the MIDlet immediately.
     */
    public void commandAction(Command c, Displayable d) {
        midlet.notifyDestroyed();
    }

    /**
     * Gives other classes in the package access to the private shutdown sequence.
     */
    static void shutdownFrom(AppController app) {
        app.shutdown();
    }

    static MIDlet getMidlet(AppController app) {
        return app.midlet;
    }

    /**
     * Starts a watchdog thread, then shuts down on the calling thread when silent. Otherwise it
     * loads the property store, starts the deferred runner on its own thread and shows an alert
     * with a continuously running gauge and an unlimited timeout.
     */
    public void exit(boolean silent) {
        synchronized (shutdownLock) {
            if (shutdownLock[0]) {
                return;
            }
            shutdownLock[0] = true;
        }

        new Thread(new ExitTimer(this, null), "Watchdog").start();
        if (silent) {
            shutdown();
        } else {
            PropertyStore resources = systemControl.getPropertyStore();
            if (resources != null) {
                resources.load();
            }
            new Thread(new DeferredRunner(this, null)).start();

            Alert alert = new Alert(Messages.get(453), Messages.get(66), null, AlertType.INFO);
            alert.setIndicator(new Gauge(null, false, -1, 2));
            alert.setTimeout(-2);
            alert.setCommandListener(new EmptyCommandListener(this));
            display.setCurrent(alert);
        }
    }

    /**
     * Does nothing when normalizing yields null; a missing connection is ignored, and a security
     * denial shows an error.
     */
    public void call(String number) {
        number = normalizeNumber(number);
        if (number == null) {
            return;
        }
        try {
            midlet.platformRequest("tel:" + number);
        } catch (ConnectionNotFoundException e) {
        } catch (SecurityException se) {
            ui.showErrorById(451);
        }
    }

    private String normalizeNumber(String number) {
        String result = PhoneNumbers.stripFormatting(number);
        return result;
    }

    /**
     * Same as call, except that a security denial is also ignored without any message.
     */
    public void dial(String number) {
        number = normalizeNumber(number);
        if (number == null) {
            return;
        }
        try {
            midlet.platformRequest("tel:" + number);
        } catch (ConnectionNotFoundException e) {
        } catch (SecurityException e) {
        }
    }

    /**
     * Ignores null or empty addresses.
     */
    public void openUrl(String webPageAddress) {
        if (webPageAddress != null && webPageAddress.length() != 0) {
            try {
                midlet.platformRequest(webPageAddress);
            } catch (ConnectionNotFoundException e) {
            } catch (SecurityException se) {
                ui.showErrorById(451);
            }
        }
    }

    /**
     * Throws a RuntimeException naming the key when it is absent, so every getter built on it can
     * throw at runtime.
     */
    public String getString(String key) {
        if (!properties.containsKey(key)) {
            String message = new StringBuffer().append("Missing key: ").append(key).toString();
            throw new RuntimeException(message);
        }
        return (String) properties.get(key);
    }

}
