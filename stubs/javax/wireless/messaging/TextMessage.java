/*
 * Stand-in for the phone's device API: JSR-120 (Wireless Messaging API) TextMessage.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
  String getPayloadText();

  void setPayloadText(String text);
}
