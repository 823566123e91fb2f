/*
 * Holds a fixed description of one marker for a MapIconOverlay: an icon, an anchor and a show flag
 * as ints, plus an optional registry boolean key. All are set once in a constructor and read back
 * through getters.
 */
package unnamed;

class MarkerSpec {
	private final int icon;
	private final int anchor;
	private final int showFlag;
	private final String registryBooleanKey;
	private final MapIconOverlay parent;
	
	public MarkerSpec(MapIconOverlay parent,
	                  int icon,
	                  int anchor,
	                  int showFlag)
	{
		this.parent = parent;
		this.icon = icon;
		this.anchor = anchor;
		this.showFlag = showFlag;
		// The four-argument form leaves the registry key null, so getRegistryBooleanKey returns
		// null for markers built this way.
		this.registryBooleanKey = null;
	}
	
	public MarkerSpec(MapIconOverlay parent,
	                  int icon,
	                  int anchor,
	                  int showFlag,
	                  final String registryBooleanKey)
	{
		this.parent = parent;
		this.icon = icon;
		this.anchor = anchor;
		this.showFlag = showFlag;
		this.registryBooleanKey = registryBooleanKey;
	}
	
	public int getIcon() {
		return icon;
	}
	public int getAnchor() {
		return anchor;
	}
	public int getShowFlag() {
		return showFlag;
	}
	public String getRegistryBooleanKey() {
		return registryBooleanKey;
	}
}
