package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.pellevio.stub.NavServerStub;

/**
 * Server messages against the server stand-in: a registration (new user, login, registration form with
 * an e-mail as MainMenu.loginAndSync sends it) and a password reminder, then the next server task's session
 * login (76) carries the messages, which ServerSession.login hands to MessageInbox, newest first and unread.
 */
public class InboxTest
{
  /**
   * This is a field because the anonymous listener assigns it.
   */
  private ServerMessage[] messages;

  @Test
  public void loginFillsInbox() throws Exception
  {
    NavServerStub server = new NavServerStub(0).start();
    try
    {
      String userId = new MidletHost(server).startSignedIn();
      assertTrue(new SendListTask(new String[][] {{"email"}, {"anna@example.org"}}).execute());
      PasswordReminderRequest reminder = new PasswordReminderRequest(new String[][] {{"email"}, {"anna@example.org"}});
      assertTrue(reminder.execute());
      assertTrue(reminder.isSuccess());

      AppController.getInstance().getServerLink().disconnect(); // the next task opens a session: login 76
      assertTrue(HandshakePacket.create(new PropertyBag()).execute());
      // The assertions follow at once, so the listener is expected to get the inbox during
      // addListener.
      AppController.getInstance().getClipboardStore().addListener(new InboxListener()
      {
        public void setMessages(ServerMessage[] inbox)
        {
          messages = inbox;
        }
      });
      assertEquals(2, messages.length);
      // Newest first: the reminder, then the registration message naming the user id and e-mail.
      assertTrue(messages[0].getContent().contains("reminder"));
      assertTrue(messages[1].getContent().contains(userId));
      assertTrue(messages[1].getContent().contains("anna@example.org"));
      assertFalse(messages[1].isRead());

      MidletHost.stop();
    }
    finally
    {
      server.close();
    }
  }
}
