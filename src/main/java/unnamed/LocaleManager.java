/*
 * Reads the default locale and the supported locale and language-name lists from a property table,
 * then restores a locale the user chose earlier. That choice lives in record 1 of the
 * "locale.file" record store, as a fixed 1024-byte buffer holding a short marker 0 followed by a
 * UTF string. storeLocale writes this record and readStoredLocale reads it back, accepting it only
 * when the marker is 0. getLocale prefers a non-empty stored choice over the default. changeLocale
 * stores the choice, reloads strings and info data, resets the symbol set, server link and sound
 * player, then queues a sound resource job.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class LocaleManager {
  private final String defaultLocale;
  private final String[] supportedLocales;
  private final String[] supportedLanguageNames;
  /**
   * Stays null until a stored record is read or storeLocale succeeds; while null or empty,
   * getLocale falls back to defaultLocale.
   */
  private String currentLocale;
  private final Hashtable properties;

  public LocaleManager(Hashtable properties) {
    this.properties = properties;
    this.defaultLocale = this.getProperty("naviexpert.locale");
    this.supportedLocales = this.loadLocales();
    this.supportedLanguageNames = this.loadLanguageNames();
    // Both lists come from comma-separated properties and are used side by side, so a length
    // mismatch aborts construction with message 492.
    if (this.supportedLocales.length != this.supportedLanguageNames.length) {
      throw new RuntimeException(Messages.get(492));
    } else {
      try {
        // Must run before readStoredLocale, which opens the store without creating it and reads
        // record 1 directly.
        this.ensureRecordStore();
        this.readStoredLocale();
      } catch (RecordStoreException e) {
        try {
          RecordStore.deleteRecordStore("locale.file");
        } catch (RecordStoreException e1) {
        }
      }

    }
  }

  private String[] loadLanguageNames() {
    String supportedLanguagesProperty = this.getProperty("naviexpert.supported.language.names");
    // For example, "Polski, English" becomes ["Polski", "English"] after trimming.
    String[] supportedLanguages = TextUtils.split(supportedLanguagesProperty, ',');

    for(int i = 0; i < supportedLanguages.length; ++i) {
      supportedLanguages[i] = supportedLanguages[i].trim();
    }

    return supportedLanguages;
  }

  private String[] loadLocales() {
    String supportedLocalesProperty = this.getProperty("naviexpert.supported.locale");
    String[] supportedLocales = TextUtils.split(supportedLocalesProperty, ',');

    for(int i = 0; i < supportedLocales.length; ++i) {
      supportedLocales[i] = supportedLocales[i].trim();
    }

    return supportedLocales;
  }

  private void ensureRecordStore() throws RecordStoreException {
    RecordStore rs = RecordStore.openRecordStore("locale.file", true);

    try {
      // A new store gets one zero-filled 1024-byte record, which RMS numbers 1, the id that
      // readStoredLocale and storeLocale address.
      if (rs.getNumRecords() == 0) {
        rs.addRecord(new byte[1024], 0, 1024);
      }
    } finally {
      rs.closeRecordStore();
    }

  }

  private void readStoredLocale() throws RecordStoreException {
    RecordStore rs = RecordStore.openRecordStore("locale.file", false);

    try {
      byte[] serialized = rs.getRecord(1);
      ByteArrayInputStream bais = new ByteArrayInputStream(serialized);

      try {
        // A read error or a non-zero marker leaves currentLocale untouched.
        if (DataStreams.readShort(bais) == 0) {
          this.currentLocale = DataStreams.readUtf(bais);
        }
      } catch (IOException e) {
      }
    } finally {
      rs.closeRecordStore();
    }

  }

  private void storeLocale(String locale) throws WrappedIOException {
    RecordStore rs;
    try {
      rs = RecordStore.openRecordStore("locale.file", false);
    } catch (RecordStoreException e) {
      throw wrapRecordStoreError(e);
    }

    try {
      // the record always keeps its fixed size of 1024 bytes
      byte[] buffer = new byte[1024];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      try {
        DataStreams.writeShort(baos, (short)0);
        DataStreams.writeUtf(baos, locale);
        baos.close();
        // currentLocale changes as soon as serialization succeeds, before the record is written,
        // so a later setRecord failure still leaves the new locale in memory.
        this.currentLocale = locale;
      } catch (IOException e) {
      }

      byte[] serialized = baos.toByteArray();
      // Bytes after the serialized marker and string stay zero in the fixed buffer.
      System.arraycopy(serialized, 0, buffer, 0, serialized.length);

      try {
        rs.setRecord(1, buffer, 0, buffer.length);
      } catch (RecordStoreException e) {
        throw wrapRecordStoreError(e);
      }
    } finally {
      try {
        rs.closeRecordStore();
      } catch (RecordStoreException e) {
        throw wrapRecordStoreError(e);
      }

    }

  }

  /**
   * Record-store failures become WrappedIOException subtypes: not-found becomes
   * NavigationException, store-full becomes AppException, and anything else becomes a plain
   * WrappedIOException.
   */
  private static WrappedIOException wrapRecordStoreError(RecordStoreException re) {
    if (re instanceof RecordStoreNotFoundException) {
      return new NavigationException(re);
    }
    if (re instanceof RecordStoreFullException) {
      return new AppException(re);
    }
    return new WrappedIOException(re);
  }

  public String[] getLocales() {
    return this.supportedLocales;
  }

  public String[] getLanguageNames() {
    return this.supportedLanguageNames;
  }

  public String getLocale() {
    return this.currentLocale != null && !"".equals(this.currentLocale) ? this.currentLocale : this.defaultLocale;
  }

  public String getLanguageCode() {
    // Takes the first two characters, so "pl_PL" gives "pl". The locale must have at least two
    // characters.
    return this.getLocale().substring(0, 2);
  }

  public void changeLocale(String locale) {
    AppController context = AppController.getInstance();
    UiController ui = context.getUi();

    try {
      if (false) {
        throw new IOException();
      }

      this.storeLocale(locale);
      context.loadStrings(context.getResourceProvider().getPropertyStore());
      context.loadInfoData();
    } catch (IOException e) {
      // A store or reload failure only shows error 279; all the resets below still run.
      ui.showErrorById(279);
    }

    context.getSymbolSet().reset();
    context.getServerLink().disconnect();
    SoundQueue soundPlayer = context.getScreenDisplay();
    if (soundPlayer != null) {
      soundPlayer.reset();
    }

    ExtResourceCache manager = context.getResourceProvider().createResourceCache(context.getFileSystem());
    // The language code comes from the registry loader, not from this manager's getLanguageCode.
    String language = AppController.getInstance().getRegistryLoader().getLanguageCode();
    String defaultCodeName = LocaleFiles.langFileName(language);
    ui.runJobById(453, new SoundResourceTask(manager, defaultCodeName, null));
    // Sound creation is attempted only when a display exists; otherwise info 693 is shown instead.
    // Dialog 680 is shown in both cases.
    if (soundPlayer != null) {
      try {
        soundPlayer.initSoundCreator();
      } catch (Exception e) {
        ui.showErrorById(146);
      }
    } else {
      ui.showInfoById(693);
    }

    ui.getDialogFactory().createDialogById(680).show();
  }

  public String getProperty(String key) {
    // Any missing key throws at once, so the constructor fails if one of the three locale
    // properties is absent.
    if (!this.properties.containsKey(key)) {
      String message = new StringBuffer().append("Missing key: ").append(key).toString();
      throw new RuntimeException(message);
    } else {
      return (String)this.properties.get(key);
    }
  }

  public boolean hasMultipleLocales() {
    return this.supportedLocales != null && this.supportedLocales.length > 1;
  }

  public Lookup getLocaleSettings() {
    return PermutatorRegistry.forLocale(this.getLanguageCode());
  }
}
