/*
 * The navigation server stand-in's message store (used by NavServerStub), written from what the client reads:
 * per account (user id) the e-mail given on the registration form (114) and the messages not yet delivered to it:
 * a welcome at registration and a note for each password reminder sent (-92). The login reply (76) hands them
 * over as its alert strings (ServerSession.login -> MessageInbox.addMessages). The client never tells the server
 * which messages it holds, has read or deleted (it numbers, marks and deletes them on the phone), so each message
 * is delivered once: sent again, it would show twice.
 */
package com.pellevio.stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Inbox
{
  /** The e-mail of each registered account, by user id (lower case, as the reminder compares it). */
  private final Map<String, String> emails = new HashMap<String, String>();
  /** The messages each account has not received yet, oldest first. */
  private final Map<String, List<String>> pending = new HashMap<String, List<String>>();

  /** 114: the account registers its e-mail; a welcome naming both waits for its next login. */
  synchronized void register(String userId, String email)
  {
    emails.put(userId, email);
    add(userId, "Welcome to PelleVio, user " + userId + "! Your account is registered with the e-mail " + email
        + "; password reminders go to this address.");
  }

  /** -92: a reminder goes to an e-mail given at registration; each of its accounts gets a note. Whether one was sent. */
  synchronized boolean remind(String email)
  {
    boolean sent = false;
    for (Map.Entry<String, String> account : emails.entrySet())
    {
      if (account.getValue().equals(email))
      {
        add(account.getKey(), "A password reminder for user " + account.getKey() + " was sent to " + email + ".");
        sent = true;
      }
    }
    return sent;
  }

  /** 76: the alert part of the login reply: bool, then (if true) the account's new messages as a string array. */
  synchronized void deliver(String userId, DataOutputStream out) throws IOException
  {
    List<String> messages = pending.remove(userId);
    out.writeBoolean(messages != null);
    if (messages != null)
    {
      out.writeShort(messages.size());
      for (int i = messages.size() - 1; i >= 0; i--) // newest first, the order MessageInbox keeps
      {
        out.writeUTF(messages.get(i));
      }
    }
  }

  private void add(String userId, String message)
  {
    List<String> messages = pending.get(userId);
    if (messages == null)
    {
      messages = new ArrayList<String>();
      pending.put(userId, messages);
    }
    messages.add(message);
  }
}
