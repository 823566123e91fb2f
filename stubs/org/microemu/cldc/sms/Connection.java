/*
 * Stand-in for the phone's device API: the "sms" scheme of JSR-120 (Wireless Messaging API).
 * Not served by any registry; a plain stand-in with only the members the code calls.
 *
 * MicroEmulator 2.0.4 opens "scheme://..." by loading org.microemu.cldc.SCHEME.Connection and calling
 * its ClosedConnection.open(name), so Connector.open("sms://...") lands here and gives a
 * MessageConnection:
 * - client ("sms://NUMBER[:PORT]"): send writes the text message as one line "NUMBER TEXT" to the
 *   file named by the system property "pellevio.sms.out" (appended), or to standard output if unset;
 * - server ("sms://:PORT"): the lines "NUMBER TEXT" of the file named by "pellevio.sms.in" arrive as
 *   incoming text messages from "sms://NUMBER" (the file is read every second; lines added while the
 *   program runs arrive too). Each is queued for receive() and announced to the MessageListener
 *   (those that came before the listener was set are announced when it is set). Each line arrives once:
 *   the count of lines received is kept in the file "IN.read" beside it (a shorter in file starts over).
 * Line breaks inside a message are written and read as "\n".
 */
package org.microemu.cldc.sms;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
  public static final String OUT_FILE_PROPERTY = "pellevio.sms.out";
  public static final String IN_FILE_PROPERTY = "pellevio.sms.in";

  private String url;
  private boolean server;
  private final Vector incoming = new Vector();
  private MessageListener listener;
  private volatile boolean closed;

  public javax.microedition.io.Connection open(String name) throws IOException
  {
    Connection connection = new Connection();
    connection.url = name;
    String rest = name.substring("sms://".length());
    connection.server = rest.length() == 0 || rest.charAt(0) == ':';
    if (connection.server)
    {
      connection.startReading(System.getProperty(IN_FILE_PROPERTY));
    }
    return connection;
  }

  public Message newMessage(String type)
  {
    if (!TEXT_MESSAGE.equals(type))
    {
      throw new IllegalArgumentException("only text messages: " + type);
    }
    return new Text(server ? null : url, null);
  }

  public void send(Message message) throws IOException
  {
    if (closed)
    {
      throw new IOException("connection closed");
    }
    String text = ((TextMessage) message).getPayloadText();
    String line = number(message.getAddress()) + " " + escape(text == null ? "" : text);
    String outFile = System.getProperty(OUT_FILE_PROPERTY);
    if (outFile == null || outFile.length() == 0)
    {
      System.out.println("SMS stand-in, sent: " + line);
      return;
    }
    Writer out = new OutputStreamWriter(new FileOutputStream(outFile, true), "UTF-8");
    try
    {
      out.write(line);
      out.write('\n');
    }
    finally
    {
      out.close();
    }
  }

  public Message receive() throws IOException
  {
    synchronized (incoming)
    {
      while (incoming.isEmpty())
      {
        if (closed)
        {
          throw new InterruptedIOException("connection closed");
        }
        try
        {
          incoming.wait();
        }
        catch (InterruptedException e)
        {
          throw new InterruptedIOException();
        }
      }
      Message message = (Message) incoming.elementAt(0);
      incoming.removeElementAt(0);
      return message;
    }
  }

  public void setMessageListener(MessageListener listener) throws IOException
  {
    if (closed)
    {
      throw new IOException("connection closed");
    }
    int waiting;
    synchronized (incoming)
    {
      this.listener = listener;
      waiting = listener == null ? 0 : incoming.size();
    }
    for (int i = 0; i < waiting; i++)
    {
      listener.notifyIncomingMessage(this);
    }
  }

  public void close() throws IOException
  {
    closed = true;
    synchronized (incoming)
    {
      incoming.notifyAll();
    }
  }

  private void startReading(final String inFile)
  {
    if (inFile == null || inFile.length() == 0)
    {
      return;
    }
    Thread reader = new Thread("sms-stand-in")
    {
      public void run()
      {
        int delivered = readCount(inFile + ".read");
        while (!closed)
        {
          int before = delivered;
          delivered = deliver(inFile, delivered);
          if (delivered != before)
          {
            writeCount(inFile + ".read", delivered);
          }
          try
          {
            Thread.sleep(1000);
          }
          catch (InterruptedException e)
          {
            return;
          }
        }
      }
    };
    reader.setDaemon(true);
    reader.start();
  }

  /** Queues the messages of the file's lines after the first 'done'; gives the new line count. */
  private int deliver(String inFile, int done)
  {
    Vector lines = new Vector();
    try
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(inFile), "UTF-8"));
      try
      {
        String line;
        while ((line = in.readLine()) != null)
        {
          lines.addElement(line);
        }
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      return done;
    }
    if (done > lines.size())
    {
      done = 0;
    }
    for (int i = done; i < lines.size() && !closed; i++)
    {
      String line = ((String) lines.elementAt(i)).trim();
      int space = line.indexOf(' ');
      if (line.length() == 0 || line.charAt(0) == '#' || space < 0)
      {
        continue;
      }
      Text message = new Text("sms://" + line.substring(0, space), unescape(line.substring(space + 1).trim()));
      MessageListener current;
      synchronized (incoming)
      {
        incoming.addElement(message);
        incoming.notifyAll();
        current = listener;
      }
      if (current != null)
      {
        current.notifyIncomingMessage(this);
      }
    }
    return Math.max(done, lines.size());
  }

  /** The number of lines of the in file already received (kept beside it, so a restart does not deliver them again). */
  private static int readCount(String countFile)
  {
    try
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(countFile), "UTF-8"));
      try
      {
        return Integer.parseInt(in.readLine().trim());
      }
      finally
      {
        in.close();
      }
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  private static void writeCount(String countFile, int count)
  {
    try
    {
      Writer out = new OutputStreamWriter(new FileOutputStream(countFile), "UTF-8");
      try
      {
        out.write(count + "\n");
      }
      finally
      {
        out.close();
      }
    }
    catch (IOException e)
    {
    }
  }

  /** "sms://NUMBER:PORT" to "NUMBER". */
  private static String number(String address)
  {
    if (address == null)
    {
      return "";
    }
    String n = address.startsWith("sms://") ? address.substring("sms://".length()) : address;
    int colon = n.indexOf(':');
    return colon >= 0 ? n.substring(0, colon) : n;
  }

  private static String escape(String text)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '\n')
      {
        b.append("\\n");
      }
      else if (c != '\r')
      {
        b.append(c);
      }
    }
    return b.toString();
  }

  private static String unescape(String text)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n')
      {
        b.append('\n');
        i++;
      }
      else
      {
        b.append(c);
      }
    }
    return b.toString();
  }

  /** A text message of the stand-in. */
  static class Text implements TextMessage
  {
    private String address;
    private String text;

    Text(String address, String text)
    {
      this.address = address;
      this.text = text;
    }

    public String getAddress()
    {
      return address;
    }

    public void setAddress(String address)
    {
      this.address = address;
    }

    public String getPayloadText()
    {
      return text;
    }

    public void setPayloadText(String text)
    {
      this.text = text;
    }
  }
}
