package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The built-in word list for search hints (/res/dictionary.bin: u16 count + UTF words,
 * as DataStreams.readStringArray reads them).
 */
public class Dictionary
{
  private final String[] words;

  public Dictionary(InputStream in) throws IOException
  {
    try
    {
      words = DataStreams.readStringArray(in);
    }
    finally
    {
      DataStreams.closeInputQuietly(in);
    }
  }

  public String[] getWords()
  {
    return words;
  }
}
