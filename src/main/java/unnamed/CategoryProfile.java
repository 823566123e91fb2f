package unnamed;

/**
 * A POI profile the server sends with the profile sync (0xA7 reply, RES_SYNC_BODY): its id, name,
 * description, the POI category ids and the landscape category ids it selects.
 */
public class CategoryProfile {
  public final long id;

  public final String name;

  public final String description;

  public final long[] poiCategoryIds;

  public final long[] landscapeIds;

  public CategoryProfile(long id, String name, String description, long[] poiCategoryIds,
      long[] landscapeIds) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.poiCategoryIds = poiCategoryIds;
    this.landscapeIds = landscapeIds;
  }
}
