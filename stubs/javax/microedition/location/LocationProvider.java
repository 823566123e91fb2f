/*
 * Stand-in for the phone's device API: JSR-179 (Location API) LocationProvider.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 *
 * getInstance gives a provider only when the system property "pellevio.gps.nmea" names a file of
 * NMEA sentences; otherwise null (no GPS). The provider reads the file once, top to bottom, and hands
 * each $GPRMC sentence, one per interval, to the listener as a Location that carries the sentence as
 * extra info ("application/X-jsr179-location-nmea") and the position, speed, course and time it holds
 * (altitude from the last $GPGGA sentence before it). After the last sentence the updates stop.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class LocationProvider
{
  public static final int AVAILABLE = 1;
  public static final int TEMPORARILY_UNAVAILABLE = 2;
  public static final int OUT_OF_SERVICE = 3;

  /** The setting that names the NMEA file. */
  public static final String NMEA_FILE_PROPERTY = "pellevio.gps.nmea";

  private final String fileName;
  private Thread feeder;

  private LocationProvider(String fileName)
  {
    this.fileName = fileName;
  }

  public static LocationProvider getInstance(Criteria criteria)
  {
    String fileName = System.getProperty(NMEA_FILE_PROPERTY);
    if (fileName == null || fileName.length() == 0)
    {
      return null;
    }
    return new LocationProvider(fileName);
  }

  /**
   * Starts (listener not null) or stops (null) the updates. interval is in seconds; -1 means the
   * default of one second.
   */
  public synchronized void setLocationListener(final LocationListener listener, int interval,
      int timeout, int maxAge)
  {
    feeder = null;
    notifyAll();
    if (listener == null)
    {
      return;
    }
    final long period = interval > 0 ? interval * 1000L : 1000L;
    Thread thread = new Thread("nmea-stand-in")
    {
      public void run()
      {
        feed(this, listener, period);
      }
    };
    thread.setDaemon(true);
    feeder = thread;
    thread.start();
  }

  /** Cancels pending getLocation requests; the stand-in has none. */
  public void reset()
  {
  }

  private void feed(Thread self, LocationListener listener, long period)
  {
    Vector lines = new Vector();
    try
    {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      try
      {
        String line;
        while ((line = in.readLine()) != null)
        {
          lines.addElement(line.trim());
        }
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      System.err.println("NMEA stand-in: cannot read " + fileName + ": " + e);
      if (isCurrent(self))
      {
        listener.providerStateChanged(this, OUT_OF_SERVICE);
      }
      return;
    }
    float altitude = Float.NaN;
    for (int i = 0; i < lines.size() && isCurrent(self); i++)
    {
      String line = (String) lines.elementAt(i);
      String[] f = fields(line);
      if (line.startsWith("$GPGGA") && f.length > 9 && f[9].length() > 0)
      {
        altitude = parseFloat(f[9]);
      }
      if (!line.startsWith("$GPRMC") || f.length < 10)
      {
        continue;
      }
      boolean valid = "A".equals(f[2]);
      double lat = coordinate(f[3], f[4]);
      double lon = coordinate(f[5], f[6]);
      float knots = parseFloat(f[7]);
      float speed = Float.isNaN(knots) ? knots : knots * 1852f / 3600f;
      float course = parseFloat(f[8]);
      long time = timestamp(f[1], f[9]);
      Location location = new Location(new QualifiedCoordinates(lat, lon, altitude, Float.NaN, Float.NaN),
          speed, course, time, valid, line);
      listener.locationUpdated(this, location);
      synchronized (this)
      {
        try
        {
          if (isCurrent(self))
          {
            wait(period);
          }
        }
        catch (InterruptedException e)
        {
          return;
        }
      }
    }
  }

  private synchronized boolean isCurrent(Thread self)
  {
    return feeder == self;
  }

  /** The comma-separated fields of a sentence, without the checksum. */
  private static String[] fields(String line)
  {
    int star = line.indexOf('*');
    String body = star >= 0 ? line.substring(0, star) : line;
    Vector v = new Vector();
    int start = 0;
    int comma;
    while ((comma = body.indexOf(',', start)) >= 0)
    {
      v.addElement(body.substring(start, comma));
      start = comma + 1;
    }
    v.addElement(body.substring(start));
    String[] result = new String[v.size()];
    v.copyInto(result);
    return result;
  }

  private static float parseFloat(String s)
  {
    try
    {
      return Float.parseFloat(s);
    }
    catch (NumberFormatException e)
    {
      return Float.NaN;
    }
  }

  /** NMEA (d)ddmm.mmmm plus hemisphere to signed degrees. */
  private static double coordinate(String value, String hemisphere)
  {
    if (value.length() == 0)
    {
      return 0.0;
    }
    double v = Double.parseDouble(value);
    int degrees = (int) (v / 100);
    double result = degrees + (v - degrees * 100) / 60.0;
    return ("S".equals(hemisphere) || "W".equals(hemisphere)) ? -result : result;
  }

  /** hhmmss(.ss) and ddmmyy to milliseconds since the epoch (UTC); the current time if absent. */
  private static long timestamp(String time, String date)
  {
    if (time.length() < 6 || date.length() < 6)
    {
      return System.currentTimeMillis();
    }
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    int year = Integer.parseInt(date.substring(4, 6));
    c.set(Calendar.YEAR, year < 80 ? 2000 + year : 1900 + year);
    c.set(Calendar.MONTH, Integer.parseInt(date.substring(2, 4)) - 1);
    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(0, 2)));
    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
    c.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
    c.set(Calendar.SECOND, Integer.parseInt(time.substring(4, 6)));
    c.set(Calendar.MILLISECOND, 0);
    return c.getTime().getTime();
  }
}
