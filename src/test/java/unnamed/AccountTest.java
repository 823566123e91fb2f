package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.pellevio.stub.NavServerStub;

/**
 * Registration and login against the server stand-in started here: the MIDlet runs in
 * MicroEmulator's Headless host (as StartupTest), then the tasks MainMenu.registerUser/loginAndSync
 * join run on it: HandshakeExchange (new user), LoginRequest (certificate into RegistrationStore),
 * and the next server task opens a session (login 76, start-up sync -16) and asks the trip-services
 * query (the check before a route), which the stand-in answers unpaid.
 */
public class AccountTest
{
  @Test
  public void registerLoginAndTripServicesUnpaid() throws Exception
  {
    NavServerStub server = new NavServerStub(0).start();
    try
    {
      new MidletHost(server).start();

      HandshakeExchange newUser = new HandshakeExchange();
      assertTrue(newUser.execute());
      String userId = newUser.getSessionId();
      assertEquals(10, userId.length());

      assertTrue(new LoginRequest(userId, newUser.getSessionToken()).execute());
      // Dropping the link makes the next server task open a new session, logging in with the
      // stored certificate.
      AppController.getInstance().getServerLink().disconnect();
      RegistrationStore stored = new RegistrationStore();
      assertEquals(userId, stored.getIdentifier());
      String certificate = stored.getCertificate();
      assertEquals(18, certificate.length());

      // session login with the certificate and start-up sync, then the trip-services query: not paid, a buy message
      HandshakePacket tripServices = HandshakePacket.create(new PropertyBag());
      assertTrue(tripServices.execute());
      // For an unpaid user, "tsk" is false and "pmk" carries the message to buy.
      assertFalse(tripServices.getProperties().getBoolean("tsk").booleanValue());
      assertNotNull(tripServices.getProperties().getString("pmk"));
      assertEquals(certificate, AppController.getInstance().getSession().getTripStore().getCertificate());

      MidletHost.stop();
    }
    finally
    {
      server.close();
    }
  }
}
