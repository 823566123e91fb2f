package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import com.pellevio.stub.NavServerStub;

/**
 * Registration and login (J19) against the server stand-in started here: the MIDlet runs in
 * MicroEmulator's Headless host (as StartupTest), then the tasks MainMenu.registerUser/loginAndSync
 * join run on it: HandshakeExchange (new user), LoginRequest (certificate into RegistrationStore),
 * and the next server task opens a session (login 76, start-up sync -16) and asks the trip-services
 * query (J1's check), which the stand-in answers unpaid.
 */
public class AccountTest
{
  @Test
  public void registerLoginAndTripServicesUnpaid() throws Exception
  {
    NavServerStub server = new NavServerStub(0).start();
    try
    {
      System.setProperty("java.awt.headless", "true");
      Field field = Headless.class.getDeclaredField("emulator");
      field.setAccessible(true);
      Common emulator = (Common) field.get(new Headless());
      emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader",
          "--propertiesjad", "PelleVio.jad", "com.pellevio.PelleVioBootstrap"})),
          new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
          J2SEDevice.class);

      SettingsStore registry = new SettingsStore(new RecordStoreFileSystem());
      registry.setLong("user.wizard_passed", 1L);
      registry.setBoolean("user.roaming.gprs", true);
      registry.setString("serversList", "socket://127.0.0.1:" + server.getPort());
      registry.save3();
      emulator.initMIDlet(true);
      for (int i = 0; i < 300 && !started(); i++)
      {
        Thread.sleep(100);
      }

      HandshakeExchange newUser = new HandshakeExchange();
      assertTrue(newUser.execute());
      String userId = newUser.getSessionId();
      assertEquals(10, userId.length());

      assertTrue(new LoginRequest(userId, newUser.getSessionToken()).execute());
      AppController.getInstance().getServerLink().disconnect();
      RegistrationStore stored = new RegistrationStore();
      assertEquals(userId, stored.getIdentifier());
      String certificate = stored.getCertificate();
      assertEquals(18, certificate.length());

      // session login with the certificate and start-up sync, then J1's query: not paid, a buy message
      HandshakePacket tripServices = HandshakePacket.create(new PropertyBag());
      assertTrue(tripServices.execute());
      assertFalse(tripServices.getProperties().getBoolean("tsk").booleanValue());
      assertNotNull(tripServices.getProperties().getString("pmk"));
      assertEquals(certificate, AppController.getInstance().getSession().getTripStore().getCertificate());

      MIDletBridge.getMIDletAccess().destroyApp(true);
    }
    finally
    {
      server.close();
    }
  }

  /** The MainMenu thread has reached the main menu's list (MainMenuThread.runMenuLoop). */
  private static boolean started()
  {
    Thread[] threads = new Thread[Thread.activeCount() + 8];
    int n = Thread.enumerate(threads);
    for (int i = 0; i < n; i++)
    {
      if (threads[i] instanceof MainMenuThread)
      {
        return Arrays.toString(threads[i].getStackTrace()).contains("MainMenuThread.runMenuLoop");
      }
    }
    return false;
  }
}
