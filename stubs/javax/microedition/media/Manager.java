/*
 * Stand-in for the phone's audio player: JSR-135 (MMAPI) Manager, in place of MicroEmulator 2.0.4's own
 * (target/classes comes before MicroEmulator's jar on the classpath; MicroEmulator's MIDlet class loader hands
 * every javax.* class to that class path). MicroEmulator's Manager answers no protocol for any content type and
 * decodes no MP3, and these machines have no sound device.
 * - MP3 ("audio/mpeg", "audio/mp3", the types of the client's Mp3SoundSource): a LinePlayer, which writes each
 *   sound it plays as one line to the file named by the system property "pellevio.audio.out" (standard output
 *   if unset);
 * - WAV, AU and MIDI streams and playTone: handed on to MicroEmulator's own players, as its Manager does.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager
{
  private static final String[] MP3_TYPES = {"audio/mpeg", "audio/mp3"};
  private static final String[] SAMPLED_TYPES = {"audio/x-wav", "audio/basic"};
  private static final String MIDI_TYPE = "audio/midi";

  private static final PCTone pcTone = new PCTone();

  /** The players take their data from a stream; "file" is the one locator protocol named. */
  public static String[] getSupportedProtocols(String contentType)
  {
    if (contentType == null || isOne(contentType, MP3_TYPES) || isOne(contentType, SAMPLED_TYPES)
        || MIDI_TYPE.equals(contentType))
    {
      return new String[] {"file"};
    }
    return new String[0];
  }

  public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
  {
    if (stream == null)
    {
      throw new IllegalArgumentException("stream is null");
    }
    Player player;
    if (isOne(type, MP3_TYPES))
    {
      player = new LinePlayer(stream, type);
    }
    else if (isOne(type, SAMPLED_TYPES))
    {
      SampledAudioPlayer sampled = new SampledAudioPlayer();
      sampled.open(stream, type);
      player = sampled;
    }
    else if (MIDI_TYPE.equals(type))
    {
      MidiAudioPlayer midi = new MidiAudioPlayer();
      midi.open(stream, type);
      player = midi;
    }
    else
    {
      throw new MediaException("content type not supported: " + type);
    }
    MIDletBridge.addMediaPlayer(player);
    return player;
  }

  public static synchronized void playTone(int note, int duration, int volume) throws MediaException
  {
    pcTone.play(note, duration, volume);
  }

  private static boolean isOne(String type, String[] types)
  {
    for (int i = 0; i < types.length; i++)
    {
      if (types[i].equals(type))
      {
        return true;
      }
    }
    return false;
  }
}
