/*
 * Holds one route stop read from a property bag under short keys, exposed through getters only.
 * The keys ot, sc, san and saat are optional and leave 0 or null when absent; the no-argument
 * constructor leaves every field at its default.
 */
package unnamed;

public class RouteStop {
  
  private long endTime;
  private GeoPoint position;
  private int vehicleType;
  private String shortName;
  private String longName;
  private String description;
  private int scheduleCode;
  private int orderType;
  private String[] subAreaNames;
  private long[] subAreaTimes;

  public RouteStop() {
  }
  
  public RouteStop(final PropertyBag stopProperties) {
    this.endTime = stopProperties.getLong("et");
    this.position = (GeoPoint)stopProperties.getObject("p");
    // vt has no null check, so the bag must contain it for the unboxing to succeed.
    this.vehicleType = stopProperties.getInteger("vt");
    this.shortName = stopProperties.getString("sn");
    this.longName = stopProperties.getString("ln");
    this.description = stopProperties.getString("d");
    if (stopProperties.getInteger("ot") != null) {
      this.orderType = stopProperties.getInteger("ot");
    }
    if (stopProperties.getInteger("sc") != null) {
      this.scheduleCode = stopProperties.getInteger("sc");
    }
    if (stopProperties.getStringArray("san") != null) {
      this.subAreaNames = stopProperties.getStringArray("san");
    }
    if (stopProperties.getLongArray("saat") != null) {
      this.subAreaTimes = stopProperties.getLongArray("saat");
    }
  }
  
  public long getEndTime() {
    return this.endTime;
  }
  
  public GeoPoint getPosition() {
    return this.position;
  }
  
  public int getVehicleType() {
    return this.vehicleType;
  }
  
  public String getShortName() {
    return this.shortName;
  }
  
  public String getLongName() {
    return this.longName;
  }
  
  public String getDescription() {
    return this.description;
  }
  
  public int getScheduleCode() {
    return this.scheduleCode;
  }
  
  public int getOrderType() {
    return this.orderType;
  }
  
  public String[] getSubAreaNames() {
    return this.subAreaNames;
  }
  
  public long[] getSubAreaTimes() {
    return this.subAreaTimes;
  }
  
}
