/*
 * Stand-in for the phone's audio player: the JSR-135 (MMAPI) Player that Manager (stubs/) makes for MP3 data.
 * It plays nothing (no decoder, no sound device): realize takes the whole stream; start writes the sound as one
 * line "CONTENT-TYPE BYTES bytes, level LEVEL[: TITLES]" to the file named by the system property "pellevio.audio.out"
 * (appended; standard output if unset), TITLES being the titles (ID3 TIT2) of the pieces of the stream in their
 * order, where the data carry them. It goes through the MMAPI states and tells its listeners, in order and from
 * its own thread, STARTED, then END_OF_MEDIA once the sound's time has passed (its length at 32 kbit/s), or
 * STOPPED, and CLOSED. It carries the VolumeControl (level 0-100, mute).
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

final class LinePlayer implements Player, VolumeControl, Runnable
{
  public static final String OUT_FILE_PROPERTY = "pellevio.audio.out";

  private static final int BYTES_PER_MS = 4;

  private final String contentType;
  private InputStream stream;
  private byte[] data;
  private int state = UNREALIZED;
  private final Vector listeners = new Vector();
  private final Vector events = new Vector();
  private Thread dispatcher;
  private long startedAt;
  private long mediaTime;
  private int level = 100;
  private boolean muted;

  LinePlayer(InputStream stream, String contentType)
  {
    this.stream = stream;
    this.contentType = contentType;
  }

  public synchronized void realize() throws MediaException
  {
    checkOpen();
    if (state == UNREALIZED)
    {
      try
      {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer, 0, buffer.length)) > 0; )
        {
          bytes.write(buffer, 0, n);
        }
        data = bytes.toByteArray();
        stream.close();
      }
      catch (IOException e)
      {
        throw new MediaException(e.getMessage());
      }
      stream = null;
      state = REALIZED;
    }
  }

  public synchronized void prefetch() throws MediaException
  {
    realize();
    if (state == REALIZED)
    {
      state = PREFETCHED;
    }
  }

  public synchronized void start() throws MediaException
  {
    prefetch();
    if (state == STARTED)
    {
      return;
    }
    try
    {
      writeLine();
    }
    catch (IOException e)
    {
      throw new MediaException(e.getMessage());
    }
    state = STARTED;
    startedAt = System.currentTimeMillis();
    post(PlayerListener.STARTED, new Long(mediaTime));
  }

  public synchronized void stop() throws MediaException
  {
    checkOpen();
    if (state == STARTED)
    {
      mediaTime = getMediaTime();
      state = PREFETCHED;
      post(PlayerListener.STOPPED, new Long(mediaTime));
    }
  }

  public synchronized void deallocate()
  {
    checkOpen();
    if (state == STARTED)
    {
      mediaTime = getMediaTime();
      state = PREFETCHED;
      post(PlayerListener.STOPPED, new Long(mediaTime));
    }
    if (state == PREFETCHED)
    {
      state = REALIZED;
    }
  }

  public synchronized void close()
  {
    if (state != CLOSED)
    {
      state = CLOSED;
      data = null;
      post(PlayerListener.CLOSED, null);
      MIDletBridge.removeMediaPlayer(this);
    }
  }

  public synchronized long setMediaTime(long now) throws MediaException
  {
    if (state == UNREALIZED || state == CLOSED)
    {
      throw new IllegalStateException();
    }
    mediaTime = Math.max(0, Math.min(now, getDuration()));
    if (state == STARTED)
    {
      startedAt = System.currentTimeMillis();
      notifyAll();
    }
    return mediaTime;
  }

  /** Microseconds played so far. */
  public synchronized long getMediaTime()
  {
    if (state == STARTED)
    {
      return Math.min(getDuration(), mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }
    return mediaTime;
  }

  public int getState()
  {
    return state;
  }

  /** Microseconds: the data's length at 32 kbit/s. */
  public synchronized long getDuration()
  {
    return data == null ? TIME_UNKNOWN : data.length * 1000L / BYTES_PER_MS;
  }

  public String getContentType()
  {
    checkOpen();
    return contentType;
  }

  /** Each sound plays once: only the default count is served. */
  public void setLoopCount(int count)
  {
    if (count != 1)
    {
      throw new IllegalArgumentException("loop count " + count + " not supported");
    }
  }

  public void addPlayerListener(PlayerListener listener)
  {
    checkOpen();
    if (listener != null)
    {
      listeners.addElement(listener);
    }
  }

  public void removePlayerListener(PlayerListener listener)
  {
    checkOpen();
    listeners.removeElement(listener);
  }

  public Control[] getControls()
  {
    checkOpen();
    return new Control[] {this};
  }

  public Control getControl(String type)
  {
    checkOpen();
    return "VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type) ? this : null;
  }

  // VolumeControl

  public synchronized int setLevel(int newLevel)
  {
    int old = level;
    level = Math.max(0, Math.min(newLevel, 100));
    if (level != old)
    {
      post(PlayerListener.VOLUME_CHANGED, this);
    }
    return level;
  }

  public int getLevel()
  {
    return level;
  }

  public synchronized void setMute(boolean mute)
  {
    if (mute != muted)
    {
      muted = mute;
      post(PlayerListener.VOLUME_CHANGED, this);
    }
  }

  public boolean isMuted()
  {
    return muted;
  }

  // Events go to the listeners in order from the player's own thread, which also ends the sound in time.

  private void post(String event, Object eventData)
  {
    events.addElement(new Object[] {event, eventData});
    if (dispatcher == null)
    {
      dispatcher = new Thread(this, "LinePlayer");
      dispatcher.setDaemon(true);
      dispatcher.start();
    }
    notifyAll();
  }

  public void run()
  {
    for (;;)
    {
      Object[] event;
      synchronized (this)
      {
        while (events.isEmpty())
        {
          if (state == STARTED)
          {
            long left = (getDuration() - getMediaTime()) / 1000;
            if (left <= 0)
            {
              mediaTime = getDuration();
              state = PREFETCHED;
              events.addElement(new Object[] {PlayerListener.END_OF_MEDIA, new Long(mediaTime)});
              break;
            }
            waitQuietly(left);
          }
          else if (state == CLOSED)
          {
            return;
          }
          else
          {
            waitQuietly(0);
          }
        }
        event = (Object[]) events.elementAt(0);
        events.removeElementAt(0);
      }
      for (int i = 0; i < listeners.size(); i++)
      {
        ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, (String) event[0], event[1]);
      }
    }
  }

  private void waitQuietly(long millis)
  {
    try
    {
      wait(millis);
    }
    catch (InterruptedException e)
    {
    }
  }

  private void checkOpen()
  {
    if (state == CLOSED)
    {
      throw new IllegalStateException("player closed");
    }
  }

  private void writeLine() throws IOException
  {
    String line = contentType + " " + data.length + " bytes, level " + level;
    String titles = titles(data);
    if (titles.length() > 0)
    {
      line += ": " + titles;
    }
    String outFile = System.getProperty(OUT_FILE_PROPERTY);
    if (outFile == null || outFile.length() == 0)
    {
      System.out.println("Audio stand-in, played: " + line);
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

  /** The TIT2 frames of the ID3v2.3/2.4 tags found in the data, in order, separated by spaces. */
  private static String titles(byte[] data) throws IOException
  {
    StringBuffer titles = new StringBuffer();
    for (int i = 0; i + 10 <= data.length; i++)
    {
      if (data[i] != 'I' || data[i + 1] != 'D' || data[i + 2] != '3' || (data[i + 3] != 3 && data[i + 3] != 4))
      {
        continue;
      }
      boolean v4 = data[i + 3] == 4;
      int end = Math.min(data.length, i + 10 + size(data, i + 6, true));
      for (int f = i + 10; f + 10 <= end && data[f] != 0; )
      {
        String id = new String(data, f, 4, "ISO-8859-1");
        int size = size(data, f + 4, v4);
        if (size < 0)
        {
          break;
        }
        if ("TIT2".equals(id) && size > 1 && f + 10 + size <= end)
        {
          String[] charsets = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};
          String title = new String(data, f + 11, size - 1, charsets[data[f + 10] & 3]);
          int zero = title.indexOf('\0');
          titles.append(titles.length() > 0 ? " " : "").append(zero < 0 ? title : title.substring(0, zero));
        }
        f += 10 + size;
      }
      i = end - 1;
    }
    return titles.toString();
  }

  private static int size(byte[] data, int at, boolean syncSafe)
  {
    int shift = syncSafe ? 7 : 8;
    int size = 0;
    for (int k = 0; k < 4; k++)
    {
      size = (size << shift) | (data[at + k] & (syncSafe ? 0x7F : 0xFF));
    }
    return size;
  }
}
