package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * Rules the screens rest on, without a display: how an address builds the text shown for it from its parts
 * (AddressEditor, AddressSearch, point lists and menus), and where a border layout puts a dialog's parts.
 */
public class ScreenRulesTest
{
  @Test
  public void addressShowsCityStreetAndNumberOrCorner()
  {
    Address address = new Address();
    address.setCity("Gdansk");
    assertEquals("Gdansk", address.getDisplayName());
    assertEquals("Gdansk", address.getLabel());

    address.setStreet("Dluga");
    address.setStreetNr("5");
    assertEquals("Gdansk, Dluga 5", address.getDisplayName());
    assertEquals("Dluga 5", address.getLabel());

    // a corner replaces the house number
    address.setStreetCorner("Tkacka");
    assertEquals("Gdansk, Dluga / Tkacka", address.getDisplayName());
    assertEquals("Dluga / Tkacka", address.getLabel());

    // a name given to the point wins over the address parts
    address.setName("Home");
    assertEquals("Home", address.getDisplayName());
  }

  /** DialogFactory's command list goes on the east side: the east child on the right, the west one on the left. */
  @Test
  public void borderLayoutPutsEastRightAndWestLeft()
  {
    ViewContainer panel = new ViewContainer();
    panel.setLayout(new BorderLayout());
    Box west = new Box();
    Box east = new Box();
    Box center = new Box();
    panel.add(west, BorderLayout.WEST);
    panel.add(east, BorderLayout.EAST);
    panel.add(center, BorderLayout.CENTER);
    panel.layout(new Rect(0, 0, 100, 50));
    assertEquals(new Rect(0, 0, 30, 50), west.bounds);
    assertEquals(new Rect(70, 0, 30, 50), east.bounds);
    assertEquals(new Rect(30, 0, 40, 50), center.bounds);
  }

  /** A child 30 wide and 10 high that keeps the bounds it is laid out in. */
  private static final class Box implements Widget
  {
    Rect bounds;

    public void layout(Rect r)
    {
      bounds = new Rect(r);
    }

    public void measure(Size s)
    {
      s.set(30, 10);
    }

    public void paint(Graphics g)
    {
    }

    public boolean handleKey(int keyCode)
    {
      return false;
    }

    public Widget at(int x, int y)
    {
      return null;
    }

    public ListItemListener getHandler()
    {
      return null;
    }

    public boolean isVisible()
    {
      return true;
    }

    public void attach(PaintListener l)
    {
    }
  }
}
