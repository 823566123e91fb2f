/*
 * Bundles a map count, two property bags, a waypoint list and an AsyncMapCache, each assigned once
 * in the constructor and read through public final fields.
 */
package unnamed;

public class MapJobData {
  
  public final int mapCount;
  public final PropertyBag descriptions;
  public final PropertyBag parameters;
  public final WaypointList waypoints;
  public final AsyncMapCache altJob;
  
  public MapJobData(final int mapCount, final PropertyBag descriptions, final PropertyBag parameters, final WaypointList waypoints, final AsyncMapCache altJob) {
    this.mapCount = mapCount;
    this.descriptions = descriptions;
    this.parameters = parameters;
    this.waypoints = waypoints;
    this.altJob = altJob;
  }
  
}
