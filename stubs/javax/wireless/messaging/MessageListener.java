/*
 * Stand-in for the phone's device API: JSR-120 (Wireless Messaging API) MessageListener.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 */
package javax.wireless.messaging;

public interface MessageListener
{
  void notifyIncomingMessage(MessageConnection connection);
}
