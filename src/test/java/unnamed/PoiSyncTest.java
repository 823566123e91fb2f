package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.pellevio.stub.NavServerStub;

/**
 * The POI category sync (also after a reset) through PoiSyncTask against the server stand-in: a reset store
 * (hash 0) is not up to date (81), so the categories come with 83 and their default selections; a store
 * whose hash is stale gets them again but keeps the user's selections (PoiCategorySettings' merge), and
 * what is stored in POI.CATS.SETTINGS loads again as it was.
 */
public class PoiSyncTest
{
  @Test
  public void categoriesComeAfterResetAndKeepTheUsersChoice() throws Exception
  {
    NavServerStub server = new NavServerStub(0).start();
    try
    {
      new MidletHost(server).startSignedIn();
      PoiCategorySettings poi = AppController.getInstance().getSession().getRouteStore();
      assertTrue(new PoiSyncTask().execute()); // the session's start-up sync runs first

      // After a reset the store's hash is 0, so the next sync is not up to date and the categories
      // come again.
      poi.reset();
      assertTrue(new PoiSyncTask().execute());
      DataRecord[] categories = poi.getCategories();
      assertEquals(5, categories.length);
      assertEquals("Food and drink", categories[0].getName());
      StoredRecord[] food = categories[0].getEntries();
      assertEquals("Fast food", food[2].getName());
      assertTrue(food[0].isSelected());
      assertFalse(food[2].isSelected());

      food[2].setSelected(true);
      poi.setCategories(1, categories, true); // a stale hash: 83 follows, the choice is merged
      assertTrue(new PoiSyncTask().execute());
      // A new array shows that the sync replaced the local categories, and the user's selection of
      // food[2] survives the merge.
      assertTrue(poi.getCategories() != categories);
      assertTrue(poi.getCategories()[0].getEntries()[2].isSelected());

      // A second instance loads from the same file system, so this checks what was written, not
      // the in-memory copy.
      PoiCategorySettings stored = new PoiCategorySettings(AppController.getInstance().getFileSystem());
      stored.load();
      assertEquals(poi.getHash(), stored.getHash());
      assertTrue(stored.findSubCategory("Food and drink", "Fast food").isSelected());
      assertFalse(stored.findSubCategory("Sightseeing", "Monument").isSelected());
      MidletHost.stop();
    }
    finally
    {
      // Runs even when an assertion fails.
      server.close();
    }
  }
}
