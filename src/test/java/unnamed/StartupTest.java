package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;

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
    track.deleteOnExit();
    PrintWriter out = new PrintWriter(new FileWriter(track));
    for (int i = 0; i < 30; i++)
    {
      out.println("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,150624,003.1,W*61");
    }
    out.close();
    System.setProperty("pellevio.gps.nmea", track.getPath());
    try
    {
      assertTrue("main menu not reached", startToMainMenu(true));
      boolean fix = false;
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

  /** A list after the start (UiController.showChoice): a tap on an option chooses it, and the keys move on after the tap. */
  @Test
  public void tappedOptionIsChosenAndKeysStillWork() throws Exception
  {
    assertTrue("main menu not reached", startToMainMenu(false));
    ListEntry[] options = {ListOptions.createOption(584), ListOptions.createOption(585), ListOptions.createOption(579)};
    final ViewHolder choice = AppController.getInstance().getUi().showChoice("Position", options);
    TouchDispatcher screen = (TouchDispatcher) field(choice, "menu");
    OptionListView list = (OptionListView) field(choice, "list");
    final OptionCommand[] chosen = new OptionCommand[1];
    Thread shown = new Thread() {
      public void run()
      {
        chosen[0] = choice.getSource();
      }
    };
    shown.start();
    int y = -1;
    for (int i = 0; i < 100 && y < 0; i++)
    {
      Thread.sleep(100);
      for (int j = 0; j < 400 && y < 0; j++)
      {
        y = list.findOptionAt(20, j) == 1 ? j : -1;
      }
    }
    screen.pointerPressed(20, y);
    screen.pointerReleased(20, y);
    shown.join(5000);
    screen.keyPressed(13);
    MidletHost.stop();
    assertEquals(options[1], chosen[0].option);
    assertTrue(list.isSelected(2));
  }

  private static Object field(Object owner, String name) throws Exception
  {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  private static boolean startToMainMenu(boolean autoGps) throws Exception
  {
    MidletHost host = new MidletHost();
    host.settings.setBoolean("user.auto_gps", autoGps);
    return host.start();
  }
}
