/*
 * Stand-in for the phone's device API: JSR-120 (Wireless Messaging API) MessageConnection.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 * Connector.open("sms://...") gives one through org.microemu.cldc.sms.Connection (stubs/).
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
  String TEXT_MESSAGE = "text";

  Message newMessage(String type);

  void send(Message message) throws IOException, InterruptedIOException;

  Message receive() throws IOException, InterruptedIOException;

  void setMessageListener(MessageListener listener) throws IOException;
}
