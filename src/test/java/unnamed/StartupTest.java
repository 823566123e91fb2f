package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.junit.Test;

/**
 * The start (jobs.md section 1): MicroEmulator's Headless host starts the MIDlet (PelleVio.jad,
 * in-memory RMS) and the main menu is reached. The settings store is seeded as a previous run that
 * passed the first-run wizard leaves it (user.wizard_passed), so no server is needed.
 */
public class StartupTest
{
  @Test
  public void startReachesMainMenu() throws Exception
  {
    boolean inMenu = startToMainMenu(false);
    MidletHost.stop();
    assertTrue("main menu not reached", inMenu);
  }

  /** Settings > GPS > Automatic GPS connection (user.auto_gps): the start connects the GPS (an NMEA replay). */
  @Test
  public void startWithAutoGpsHasFix() throws Exception
  {
    File track = File.createTempFile("track", ".nmea");
    // The track file is removed when the JVM exits.
    track.deleteOnExit();
    PrintWriter out = new PrintWriter(new FileWriter(track));
    // Thirty copies of the same valid RMC sentence keep the replay giving a fix for a while.
    for (int i = 0; i < 30; i++)
    {
      out.println("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,150624,003.1,W*61");
    }
    out.close();
    // Names the NMEA replay file. It is cleared in the finally block so that later tests do not
    // replay it.
    System.setProperty("pellevio.gps.nmea", track.getPath());
    try
    {
      assertTrue("main menu not reached", startToMainMenu(true));
      boolean fix = false;
      // Polls for up to 10 s for a fix.
      for (int i = 0; i < 100 && !fix; i++)
      {
        Thread.sleep(100);
        fix = AppController.getInstance().getMapModel().isAvailable();
      }
      MidletHost.stop();
      assertTrue("no GPS fix after the start", fix);
    }
    finally
    {
      System.clearProperty("pellevio.gps.nmea");
    }
  }

  private static boolean startToMainMenu(boolean autoGps) throws Exception
  {
    MidletHost host = new MidletHost();
    // Seeded before the start, as a previous run would have left it.
    host.settings.setBoolean("user.auto_gps", autoGps);
    return host.start();
  }
}
