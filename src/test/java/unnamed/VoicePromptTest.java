package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * The voice prompt of a turn: what the guidance selects for a turn instruction
 * at a distance (VoicePrompter) and which samples SoundPromptBuilder queues for it.
 */
public class VoicePromptTest
{
  /**
   * Accepts every sound, so the choice of prompt is never narrowed by which sounds are available.
   */
  private static final SoundFilter ALL = new SoundFilter()
  {
    public boolean accepts(int sound)
    {
      return true;
    }
  };

  private static String[] prompt(SoundSignature signature, boolean first, boolean addTurnSound)
  {
    Vector samples = new Vector();
    new SoundPromptBuilder().setItems(samples, signature, first, addTurnSound);
    String[] names = new String[samples.size()];
    for (int i = 0; i < names.length; i++)
    {
      // Each queued item is a Byte that indexes SOUND_NAMES; any other element type would throw
      // ClassCastException here.
      names[i] = SoundPromptBuilder.SOUND_NAMES[((Byte) samples.elementAt(i)).byteValue()];
    }
    return names;
  }

  @Test
  public void leftTurnIn200MetresIsAnnouncedWithDistanceAndDirection()
  {
    // a left turn (instruction type 3), 200 m ahead, announced for the first time, standing still
    SoundSignature signature = new VoicePrompter().selectSound(VariantValue.ofType((short) 3), 0.2, 0f, true, ALL, 0L);

    assertEquals(new SoundSignature((byte) 9, (byte) 0, (byte) -1), signature);
    assertArrayEquals(new String[] { "200", "turn", "left" }, prompt(signature, true, true));
    // a later sentence of the same prompt starts with "then", and without the turn sound
    assertArrayEquals(new String[] { "then", "200", "left" }, prompt(signature, false, false));
  }
}
