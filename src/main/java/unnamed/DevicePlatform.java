package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.MediaException;

public abstract class DevicePlatform implements NavigationHandler, Pausable {

  public BaseScreen createScreen() {
    return new DefaultScreen();
  }

  public final ItemSetListener getSoundLibrary() {
    LocaleManager localeManager = AppController.getInstance().getRegistryLoader();
    String languageLocale = localeManager.getLanguageCode();
    // The sentence builder is chosen by the current language code.
    return SentenceBuilderRegistry.findByLocale(languageLocale);
  }

  public final SoundBank createBundle(ItemSetListener bundle) {
    return new Mp3SoundSource(bundle);
  }

  public SoundQueue createPool(ThreadPool pool) throws MediaException {
    return new SoundQueue(pool);
  }

  public abstract StatusCallback getStatusCallback();

  public abstract CellParamsSource getPanel();

  public abstract MonapiHandler getController();

  public String getDir() {
    return null;
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStart() {
  }

  public void onStop() {
  }

  public void vibrateFeedback() {
    // Sleeps as long as the vibration, so the call returns after it ends; an interrupt only
    // shortens the wait.
    int duration = 25;
    AppController.getInstance().getDisplay().vibrate(duration);
    try {
      Thread.sleep(duration);
    } catch (InterruptedException e) {
    }
  }

  public int mapKeyCode(int keyCode) {
    // These return -1 by default; platforms override them to supply their own values.
    return -1;
  }

  public int getMode() {
      return -1;
  }

  public int getAltKey() {
    return -1;
  }

  public boolean isTouchFrame(int screenMode) {
    return false;
  }

  // battery level in percent, -1 when the platform does not tell it
  public int getBatteryLevel() {
    return -1;
  }

  public boolean isCharging() {
    return false;
  }

  public int getBatteryWarningLevel() {
    return 10;
  }

  public AbstractFileStore createStorage(String midletName) {
    // The record store is the default storage, and midletName is not used here.
    return new RecordStoreFileSystem();
  }

  public PathRenderer getPathRenderer() {
    return null;
  }

  public int getRowHeight() {
    return 20;
  }

  public boolean handleLeft(boolean horizontal) {
    return false;
  }

  protected int getSymbolKey() {
    // '*' by default; it is passed as the last argument of the key maps built below.
    return '*';
  }

  public boolean handleRight(boolean horizontal) {
    return true;
  }

  public KeyMap getNumericKeys() {
    // Each key code pairs with the string at the same index, so both arrays must stay the same
    // length. This map has 11 of each.
    return new KeyMap("",
          new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
                         Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, '#'},
          new String[] {"0+", "", "", "", "", "", "", "", "", "", " #*"},
          getSymbolKey());
  }

  public KeyMap getCallKeys() {
    return new KeyMap("",
          new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
                         Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, '#'},
          new String[] {"0+", "", "", "", "", "", "", "", "", "", " #*"},
          getSymbolKey());
  }

  public KeyMap getControlKeys() {
    return new KeyMap("",
          new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
                         Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, '#'},
          new String[] {"0+", "", "", "", "", "", "", "", "", "", " #*"},
          getSymbolKey());
  }

  public KeyMap getMenuKeys() {
    return new KeyMap("123",
                      new int[] {'*'},
                      new String[] {"+-*/()"},
                      getSymbolKey());
  }

  public KeyMap getSymbolKeys() {
    // There are 16 codes and 16 strings here; -1 takes the place of getSymbolKey().
    return new KeyMap("",
          new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
          new String[] {"", "", "", "", "",
                            "", "", "", "", "",
                            "", "", "", "", "",
                            ""},
          -1);
  }

  public KeyMap getSoftKeys() {
    return new KeyMap("",
          new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
          new String[] {"*#", "_$", "%&", "-+", "()", "@!", "\"\'", ":;", "/?", ",."},
          -1);
  }

  public KeyMap getNavKeys() {
    // There are 20 codes and 20 strings here; add or remove codes and strings together.
    return new KeyMap("",
          new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19},
          new String[] {" 0", "", "", "", "", "",
                            "", "", "", "", "", "#",
                            "", "", "", "", "", "", "",
                            ""},
          -1);
  }

  public final boolean hasCustomMaskChar() {
    // True only when a subclass overrides getMaskChar with a different character.
    return getDefaultMaskChar() != getMaskChar();
  }

  // black circle used to mask hidden input
  public final char getDefaultMaskChar() {
    return 0x25CF;
  }

  public char getMaskChar() {
    return getDefaultMaskChar();
  }

  public ExtResourceCache createResourceCache(AbstractFileStore fileSystem) {
    return new ExtResourceCache(fileSystem);
  }

  public UiFactory getUiFactory() {
    return null;
  }

  /** The phone's IMEI, or null where the platform does not tell it (PhoneDevice reads it). */
  public String getSubtitle() {
    return null;
  }

  public int getSoftKey1() {
    // Default soft key codes; platforms whose soft keys report other codes override these.
    return -3;
  }

  public int getSoftKey2() {
    return -4;
  }

  public int getSoftKey3() {
    return -8;
  }

  public ValueSource resolveEvent(Canvas canvas) {
    return null;
  }

  public Refreshable getRefreshable() {
    return null;
  }

  public boolean handleCommand(Command cmd) {
    return false;
  }

  public long getTimeOffset() {
    return 0L;
  }

  public PropertyStore getPropertyStore() {
    return null;
  }

}
