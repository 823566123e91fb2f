package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Voice prompts (guidance, voices, sound settings): sentences queued through the client's SoundQueue reach the phone's
 * audio player (the MMAPI stand-in in stubs/, which writes one line per sound to pellevio.audio.out) whole and
 * in order, the second once the first has ended. The English voice is stored as a -46 download is read
 * (ExtResourceCache.readFrom), each sample a short MP3 whose ID3 title is its name.
 */
public class SoundQueueTest
{
  @Test
  public void queuedSentencesReachThePlayerInOrder() throws Exception
  {
    File out = File.createTempFile("audio", ".out");
    System.setProperty("pellevio.audio.out", out.getPath());
    new MidletHost().start();

    AppController app = AppController.getInstance();
    // The voice is stored as a download would store it, so no server is needed.
    new ExtResourceCache(app.getFileSystem()).readFrom(new DataInputStream(new ByteArrayInputStream(voice())), null);
    app.ensureScreenDisplay();
    SoundQueue player = app.getScreenDisplay();
    // 200 m turn left, then 100 m turn right; then a second sentence: 500 m turn right
    player.onSelectedAt(new EntryBatch(new SoundSignature[] {new SoundSignature((byte) 9, (byte) 0, (byte) -1),
        new SoundSignature((byte) 8, (byte) 3, (byte) -1)}), 1);
    // Queued at once. The player must hold it until the first sentence has ended.
    player.onSelectedAt(new EntryBatch(new SoundSignature[] {new SoundSignature((byte) 10, (byte) 3, (byte) -1)}), 1);

    List lines = new ArrayList();
    // Polls for up to 5 s until both lines are there.
    for (int i = 0; i < 50 && lines.size() < 2; i++)
    {
      Thread.sleep(100);
      lines = Files.readAllLines(out.toPath());
    }
    // Stopped and the file removed before the assertions, so a failure leaves neither behind.
    MidletHost.stop();
    out.delete();
    assertEquals(2, lines.size());
    // Each line lists the samples of one sentence in order, ending with "pause".
    assertTrue(lines.get(0).toString(), lines.get(0).toString().matches("audio/mp3 \\d+ bytes, level \\d+: 200 turn left then 100 turn right pause"));
    assertTrue(lines.get(1).toString(), lines.get(1).toString().matches("audio/mp3 \\d+ bytes, level \\d+: 500 turn right pause"));
  }

  /** A voice download (-45 body): version, then one entry "NAME.mp3" per sample of the English sentence builder. */
  private static byte[] voice() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The version, as a one-byte array.
    DataStreams.writeByteArray(new byte[] {1}, bytes);
    // The entry count, then for each entry its file name and a PropertyBag holding the MP3 under
    // "rs.bd".
    DataStreams.writeInt(bytes, SoundPhraseBuilder.SOUND_NAMES.length);
    for (int i = 0; i < SoundPhraseBuilder.SOUND_NAMES.length; i++)
    {
      String name = SoundPhraseBuilder.SOUND_NAMES[i];
      DataStreams.writeUtf(bytes, name + ".mp3");
      PropertyBag entry = new PropertyBag();
      entry.put("rs.bd", mp3(name));
      entry.save(bytes);
    }
    return bytes.toByteArray();
  }

  /** An ID3v2.3 tag with the title, then one silent MPEG-1 layer III frame (32 kbit/s, 32 kHz, 144 bytes). */
  private static byte[] mp3(String title) throws Exception
  {
    // The frame body is one text-encoding byte (0, ISO-8859-1) plus the title.
    int frameSize = 1 + title.length();
    ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
    // The tag size counts the 10-byte frame header plus the frame body. Held in the last byte
    // only, it stays valid while it is under 128, so for titles of up to 116 characters.
    mp3.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (10 + frameSize)});
    mp3.write(new byte[] {'T', 'I', 'T', '2', 0, 0, 0, (byte) frameSize, 0, 0, 0});
    mp3.write(title.getBytes("ISO-8859-1"));
    // A 4-byte frame header plus 140 zero bytes gives 144, the frame length 144 × 32000 / 32000.
    mp3.write(new byte[] {(byte) 0xFF, (byte) 0xFB, 0x18, (byte) 0xC0});
    mp3.write(new byte[140]);
    return mp3.toByteArray();
  }
}
