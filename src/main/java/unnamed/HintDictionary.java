package unnamed;

import java.util.Vector;

/**
 * Words proposed while typing a search: the built-in dictionary and extra
 * entries (recent queries, user points). A typed word is matched as a prefix,
 * with the spelling variants the language's Lookup gives.
 */
public final class HintDictionary implements StringFilter
{
  private final String[] words;
  private final String[] extra;
  private final int maxHints;

  public HintDictionary(Dictionary dictionary, String[] extra, int maxHints)
  {
    this.words = (dictionary != null) ? dictionary.getWords() : new String[0];
    this.extra = (extra != null) ? extra : new String[0];
    this.maxHints = maxHints;
  }

  /**
   * Finds the entries that start with the word typed.
   *
   * @param match the word typed, lower case; null when nothing is typed
   * @param all whether the field holds that one word only (extra entries,
   *   whole queries, are proposed then)
   * @param lookup spelling variants of the word
   */
  public ByteSlice[] findHints(String match, boolean all, Lookup lookup)
  {
    String[] variants = (match == null) ? new String[] { "" } : lookup.resolve(match, this);
    Vector found = new Vector();
    if (all)
    {
      collect(extra, variants, found);
    }
    collect(words, variants, found);
    ByteSlice[] hints = new ByteSlice[found.size()];
    for (int i = 0; i < hints.length; i++)
    {
      hints[i] = new ByteSlice((String) found.elementAt(i), i);
    }
    return hints;
  }

  private void collect(String[] list, String[] variants, Vector found)
  {
    for (int v = 0; v < variants.length; v++)
    {
      for (int i = 0; i < list.length && found.size() < maxHints; i++)
      {
        if (list[i].toLowerCase().startsWith(variants[v]) && !found.contains(list[i]))
        {
          found.addElement(list[i]);
        }
      }
    }
  }

  /**
   * @return whether some entry starts with the given prefix
   */
  public boolean accepts(String prefix)
  {
    return startsAny(words, prefix) || startsAny(extra, prefix);
  }

  private static boolean startsAny(String[] list, String prefix)
  {
    for (int i = 0; i < list.length; i++)
    {
      if (list[i].toLowerCase().startsWith(prefix))
      {
        return true;
      }
    }
    return false;
  }
}
