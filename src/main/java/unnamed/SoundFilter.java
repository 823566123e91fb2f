package unnamed;

/**
 * Decides which of the voice prompt sounds may be played (e.g. the distance
 * sounds that the chosen frequency of announcements leaves out).
 */
public interface SoundFilter
{
  boolean accepts(int sound);
}
