package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public abstract class BaseScreen3 implements NavigationHandler, Pausable {

  public BaseScreen createScreen() {
    return new DefaultScreen();
  }

  public final ItemSetListener getSoundLibrary() {
    LocaleManager localeManager = AppController.getInstance().getRegistryLoader();
    String languageLocale = localeManager.getLanguageCode();
    return SentenceBuilderRegistry.findByLocale(languageLocale);
  }

  public final SoundBank createBundle(ItemSetListener bundle) {
    return new Mp3SoundSource(bundle);
  }

  public SoundPlayer2 createPool(Worker pool) {
    return new SoundPlayer2(pool);
  }

  public abstract StatusCallback getStatusCallback();

  public abstract SettingsStore2 getSettingsSource();

  public abstract MonapiHandler getMonapiHandler();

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

  public void vibrate2() {
    int duration = 25;
    AppController.getInstance().getDisplay().vibrate(duration);
    try {
      Thread.sleep(duration);
    } catch (InterruptedException e) {
    }
  }

  public int mapKeyCode(int keyCode) {
    return -1;
  }

  public int getShiftKey() {
      return -1;
  }

  public int getAltKey() {
    return -1;
  }

  public boolean isTouchEnabled() {
    return false;
  }

  public AbstractFileStore createStorage(String midletName) {
    return new RecordStoreFileSystem();
  }

  public PathRenderer getPathRenderer() {
    return null;
  }

  public int getRowHeight() {
    return 20;
  }

  public boolean isFlipped(boolean horizontal) {
    return false;
  }

  protected int getSymbolKey() {
    return '*';
  }

  public boolean canScroll(boolean horizontal) {
    return true;
  }

  public KeyMap createNumericKeyMap() {
    return new KeyMap("",
          new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
                         Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, '#'},
          new String[] {"0+", "", "", "", "", "", "", "", "", "", " #*"},
          getSymbolKey());
  }

  public KeyMap createPhoneKeyMap() {
    return new KeyMap("",
          new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
                         Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, '#'},
          new String[] {"0+", "", "", "", "", "", "", "", "", "", " #*"},
          getSymbolKey());
  }

  public KeyMap createDecimalKeyMap() {
    return new KeyMap("",
          new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
                         Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, '#'},
          new String[] {"0+", "", "", "", "", "", "", "", "", "", " #*"},
          getSymbolKey());
  }

  public KeyMap createMathKeyMap() {
    return new KeyMap("123",
                      new int[] {'*'},
                      new String[] {"+-*/()"},
                      getSymbolKey());
  }

  public KeyMap createTextKeyMap() {
    return new KeyMap("",
          new int[] {},
          new String[] {"", "", "", "", "",
                            "", "", "", "", "",
                            "", "", "", "", "",
                            ""},
          -1);
  }

  public KeyMap createSymbolKeyMap() {
    return new KeyMap("",
          new int[] {},
          new String[] {"*#", "_$", "%&", "-+", "()", "@!", "\"\'", ":;", "/?", ",."},
          -1);
  }

  public KeyMap createExtendedKeyMap() {
    return new KeyMap("",
          new int[] {},
          new String[] {" 0", "", "", "", "", "",
                            "", "", "", "", "", "#",
                            "", "", "", "", "", "", "",
                            ""},
          -1);
  }

  public final boolean hasCustomMaskChar() {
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

  public int getSoftKey1() {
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
