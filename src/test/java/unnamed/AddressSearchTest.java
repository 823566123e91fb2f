package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pellevio.stub.NavServerStub;

/**
 * Address search (also the address step of route planning): the client's own AddressQueryTask (102 -> 103, RouteNetwork)
 * against the server stand-in's place list, in the MIDlet started and registered as AccountTest does:
 * one match is class 0, the country > city > street chain whose final node carries the coordinates.
 */
public class AddressSearchTest
{
  private static NavServerStub server;

  @BeforeClass
  public static void startAndRegister() throws Exception
  {
    server = new NavServerStub(0).start();
    // Sign-in happens once for all tests of the class.
    new MidletHost(server).startSignedIn();
  }

  @AfterClass
  public static void stop() throws Exception
  {
    MidletHost.stop();
    server.close();
  }

  private static RouteNetwork query(String country, String city, String street) throws Exception
  {
    Address address = new Address();
    address.setCountry(country);
    address.setCity(city);
    address.setStreet(street);
    AddressQueryTask task = new AddressQueryTask(address);
    assertTrue(task.execute());
    return task.getResult();
  }

  @Test
  public void oneMatchIsThePlaceWithItsCoordinates() throws Exception
  {
    // Lower-case prefixes are enough for these three parts to match a single place.
    RouteNetwork match = query("pol", "Warsz", "marsz");
    assertEquals(0, match.getRoadClass());
    Address place = new Address();
    RouteNode node = match.getFinalNodes()[0];
    node.addToPoint(place);
    assertEquals("Poland", place.getCountry());
    assertEquals("Warszawa", place.getCity());
    assertEquals("Marszałkowska", place.getStreet());
    // A tolerance of 1e-5 degrees is about a metre.
    assertEquals(52.2297, node.getCoordinate().getLatitude(), 1e-5);
    assertEquals(21.0118, node.getCoordinate().getLongitude(), 1e-5);
  }

  /** City only (chooseOnlyCityCmd) commits a city node as it is, so with several matches each city is its point. */
  @Test
  public void severalMatchesGiveEachCityItsPoint() throws Exception
  {
    RouteNetwork matches = query("pol", "g", "m");
    // The first child of the root is the country, and its children are the cities.
    RouteNode[] cities = matches.getRootNode().getChild(0).getChildren();
    assertTrue(cities.length > 1);
    for (int i = 0; i < cities.length; i++)
    {
      Address place = new Address();
      cities[i].addToPoint(place);
      // A zero degree would mean the city node has no coordinates. The city name is the failure
      // message.
      assertTrue(place.getCity(), place.getLatDegrees() != 0 && place.getLonDegrees() != 0);
      if (place.getCity().equals("Gdańsk"))
      {
        // The position is shown as degrees and whole minutes; for example, 54°21' is 54.35
        // degrees.
        assertEquals("N54°21' E18°38'", "N" + place.getLatDegrees() + "°" + place.getLatMinutes() + "' E"
            + place.getLonDegrees() + "°" + place.getLonMinutes() + "'");
      }
    }
  }
}
