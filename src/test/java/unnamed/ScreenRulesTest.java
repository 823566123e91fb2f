package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A rule the address screens (AddressEditor, AddressSearch, point lists and menus) rest on, without a
 * display: how an address builds the text shown for it from its parts.
 */
public class ScreenRulesTest
{
  @Test
  public void addressShowsCityStreetAndNumberOrCorner()
  {
    // With only the city set, both forms show the city alone.
    Address address = new Address();
    address.setCity("Gdansk");
    assertEquals("Gdansk", address.getDisplayName());
    assertEquals("Gdansk", address.getLabel());

    address.setStreet("Dluga");
    address.setStreetNr("5");
    assertEquals("Gdansk, Dluga 5", address.getDisplayName());
    // Once a street is set, the label drops the city.
    assertEquals("Dluga 5", address.getLabel());

    // a corner replaces the house number
    address.setStreetCorner("Tkacka");
    assertEquals("Gdansk, Dluga / Tkacka", address.getDisplayName());
    assertEquals("Dluga / Tkacka", address.getLabel());

    // a name given to the point wins over the address parts
    address.setName("Home");
    assertEquals("Home", address.getDisplayName());
  }
}
