package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.pellevio.stub.NavServerStub;

/**
 * Buy services against the unpaid server stand-in: ServiceRequest asks for the offers (-44), the user
 * picks the first one, the premium SMS, and says Yes; the SMS (the SMS stand-in's out file) goes to the offer's
 * number with the template's tags filled, the user id among them, and the offer's post message is shown.
 */
public class PurchaseTest
{
  @Test
  public void premiumSmsCarriesTheUserId() throws Exception
  {
    File sms = File.createTempFile("sms", ".out");
    System.setProperty("pellevio.sms.out", sms.getPath());
    NavServerStub server = new NavServerStub(0).start();
    try
    {
      String userId = new MidletHost(server).startSignedIn();

      final ServiceRequest purchase = new ServiceRequest(AppController.getInstance());
      // refresh blocks on each screen until a key is pressed, so it runs on its own thread while
      // this one presses the keys.
      Thread menu = new Thread()
      {
        public void run()
        {
          purchase.refresh();
        }
      };
      menu.start();
      press(menu, "ServiceRequest.chooseOption", -6); // the offers: Select the first, the premium SMS
      press(menu, "ServiceRequest.showService", -6); // its price and message: Yes
      press(menu, "UiController.showInfo", -7); // the post message: OK
      // Gives the flow up to 10 s to finish after the last key.
      menu.join(10000);

      assertTrue(purchase.isFound());
      String sent = new String(Files.readAllBytes(sms.toPath()), "UTF-8");
      // The message must start with the template's fixed text, then the service URL, then the user
      // id after "U=".
      assertTrue(sent, sent.startsWith("7155 PV " + purchase.getServiceUrl() + " U=" + userId + " "));
      // One line: exactly one SMS was sent.
      assertEquals(1, sent.split("\n").length);
      MidletHost.stop();
    }
    finally
    {
      server.close();
      sms.delete();
    }
  }

  /** Waits (10 s at most) until the flow waits on a screen shown by the given method, then presses the soft key. */
  private static void press(Thread flow, String shownBy, int softKey) throws Exception
  {
    // 100 polls of 100 ms: about 10 s.
    for (int i = 0; i < 100; i++)
    {
      String trace = Arrays.toString(flow.getStackTrace());
      // Both must appear: the flow is inside the method that built the screen and is blocked
      // waiting for input. Matching the method alone could press before the screen is shown.
      if (trace.contains(shownBy) && trace.contains("AlertDispatcher.awaitScreen"))
      {
        // Gives the display time to make the screen current before the key goes to it.
        Thread.sleep(300);
        KeyInputCanvas shown = (KeyInputCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        // A press and a release, as a real key gives.
        shown.keyPressed(softKey);
        shown.keyReleased(softKey);
        return;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no screen of " + shownBy);
  }
}
