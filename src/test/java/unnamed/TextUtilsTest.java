package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

public class TextUtilsTest
{
  @Test
  public void readsPropertiesAsTheMidletDoes() throws IOException
  {
    // sample.properties must be on the test class path. Without it the stream is null and the
    // InputStreamReader constructor throws NullPointerException.
    Hashtable props = TextUtils.readProperties(new InputStreamReader(getClass().getResourceAsStream("/sample.properties"), "UTF-8"));
    assertEquals(3, props.size());
    assertEquals("1.0", props.get("naviexpert.version"));
    assertEquals("socket://127.0.0.1:17600", props.get("server.conn.urls"));
    assertEquals("PelleVio", props.get("brand.name"));
  }

  @Test
  public void rejectsALineWithoutEquals() throws IOException
  {
    try
    {
      TextUtils.readProperties(new StringReader("a=1\nno separator here\n"));
      fail();
    }
    catch (IOException e)
    {
      // The message must name the line that was rejected.
      assertTrue(e.getMessage().indexOf("no separator here") >= 0);
    }
  }
}
