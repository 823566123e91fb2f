package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Settings survive a restart: what the settings stores write to the record-store file system reads
 * back the same from a store opened anew, and a key never written gives the code's default.
 */
public class SettingsPersistenceTest {

  @Before
  public void setUpRecordStores() {
    // javax.microedition.rms.RecordStore asks MIDletBridge's emulator for its record-store manager
    final RecordStoreManager records = new MemoryRecordStoreManager();
    MIDletBridge.setMicroEmulator(new MicroEmulator() {
      public RecordStoreManager getRecordStoreManager() {
        return records;
      }

      public Launcher getLauncher() {
        return null;
      }

      public String getAppProperty(String key) {
        return null;
      }

      public InputStream getResourceAsStream(String name) {
        return null;
      }

      public void notifyDestroyed(MIDletContext context) {
      }

      public void destroyMIDletContext(MIDletContext context) {
      }

      public int checkPermission(String permission) {
        return 1;
      }

      public boolean platformRequest(String url) {
        return false;
      }
    });
  }

  @Test
  public void registryValuesSurviveReopen() throws Exception {
    SettingsStore registry = new SettingsStore(new RecordStoreFileSystem());
    registry.setLong("user.trip_type", 3L);
    registry.setBoolean("settings.other.close_confirm", false);

    SettingsStore reopened = new SettingsStore(new RecordStoreFileSystem());
    reopened.load();
    assertEquals(3L, reopened.getLong("user.trip_type", 0L));
    assertFalse(reopened.getBoolean("settings.other.close_confirm", true));
    assertTrue(reopened.getBoolean("map.landscape.enabled", true));
    assertEquals(9.0F, reopened.getFloat("fuel.consumption.max", 9.0F), 0.0F);
  }

  @Test
  public void propertyBagStoreSurvivesReopen() throws Exception {
    CategoryFilter landscape = new CategoryFilter();
    landscape.setEnabled(new NamedNode(42L, "forest"), true);
    new StoredDataFile(landscape, "nx.lnd.flt", new RecordStoreFileSystem()).save();

    CategoryFilter reopened = new CategoryFilter();
    new StoredDataFile(reopened, "nx.lnd.flt", new RecordStoreFileSystem()).load();
    assertTrue(reopened.isEnabledId(42L));
    assertFalse(reopened.isEnabledId(7L));

    // no "enb.cat" key stored: CategoryFilter falls back to no category enabled
    CategoryFilter fresh = new CategoryFilter();
    new StoredDataFile(fresh, "nx.lan.cat", new RecordStoreFileSystem()).load();
    assertFalse(fresh.isEnabledId(42L));
  }

  /** A stored landscape list whose category names a parent not in the list loads without it instead of hanging. */
  @Test(timeout = 10000)
  public void categoryWithAnUnknownParentDoesNotHangTheLoad() throws Exception {
    PropertyBag data = new PropertyBag();
    data.put("hsh", 5);
    data.put("ids", new long[] {1L, 11L, 21L});
    data.put("par", new long[] {-1L, 1L, 2L});
    data.put("nam", new String[] {"Water", "Rivers", "Forest"});
    CategoryTree tree = new CategoryTree();
    tree.onResult(data, true);
    new StoredDataFile(tree, "nx.lan.cat", new RecordStoreFileSystem()).save();

    CategoryTree reopened = new CategoryTree();
    new StoredDataFile(reopened, "nx.lan.cat", new RecordStoreFileSystem()).load();
    assertEquals(1, reopened.getTopLevelIndices().length);
    assertEquals("Rivers", reopened.getCategory(1, reopened.getChildIndices(0, 0)[0]).getLabel());
    assertNull(reopened.findCategory("Forest"));
  }

  /** Navigate's reset of the trip settings (NavigationMenu) removes the stored times with the waypoints. */
  @Test
  public void waypointResetRemovesStoredDates() throws Exception {
    WaypointStore store = new WaypointStore(new RecordStoreFileSystem());
    PropertyBag dates = new PropertyBag();
    dates.put("2.1", "10:30");
    store.setWaypoints(new WaypointList());
    store.setDates(dates);
    store.save();
    store.reset();

    WaypointStore reopened = new WaypointStore(new RecordStoreFileSystem());
    reopened.load();
    assertNull(reopened.getDates());
  }
}
