/*
 * The navigation server stand-in's address search (request 102 -> 103), written from what the client
 * sends and reads (AddressQueryTask, RouteQuery, RouteNetwork, RouteNode, AddressSearch). It holds the
 * place list places.txt beside it (one place a line: country; city; street; latitude; longitude) and
 * looks the query's country, city and street up in it: by the id an earlier answer gave, else by name
 * prefix, ignoring case. One match: class 0, the country -> city (-> street) node chain with the place's
 * coordinates; several: class 1 (2 when the cities do not all fit one page) with the matching nodes;
 * none: the not-found class of the first part that matched nothing (-1 country, -11 city, -12 street).
 */
package com.pellevio.stub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PlaceSearch
{
  /** Cities, and streets of a city, that one answer lists unless the query asks for all of them ("more"). */
  private static final int PAGE = 4;

  /** The level names that the nodes' label index points at: root, country, city, street. */
  private static final String[] LABELS = {"address", "country", "city", "street"};

  /** One line of the place list, with the ids that the answers give its country, city and street. */
  private static final class Place
  {
    String country;
    String city;
    String street;
    double latitude;
    double longitude;
    int countryId;
    int cityId;
    int streetId;
  }

  private final List<Place> places = new ArrayList<Place>();

  /** Reads places.txt from beside this class (a resource of the build). */
  PlaceSearch() throws IOException
  {
    InputStream in = PlaceSearch.class.getResourceAsStream("places.txt");
    if (in == null)
    {
      throw new IOException("places.txt is not beside " + PlaceSearch.class.getName());
    }
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    Map<String, Integer> countryIds = new HashMap<String, Integer>();
    Map<String, Integer> cityIds = new HashMap<String, Integer>();
    try
    {
      for (String line = reader.readLine(); line != null; line = reader.readLine())
      {
        String[] fields = line.split(";");
        if (line.trim().startsWith("#") || fields.length != 5)
        {
          continue;
        }
        Place place = new Place();
        place.country = fields[0].trim();
        place.city = fields[1].trim();
        place.street = fields[2].trim();
        place.latitude = Double.parseDouble(fields[3].trim());
        place.longitude = Double.parseDouble(fields[4].trim());
        place.countryId = id(countryIds, place.country);
        place.cityId = id(cityIds, place.country + ';' + place.city);
        place.streetId = places.size() + 1;
        places.add(place);
      }
    }
    finally
    {
      reader.close();
    }
  }

  private static int id(Map<String, Integer> ids, String key)
  {
    Integer id = ids.get(key);
    if (id == null)
    {
      id = ids.size() + 1;
      ids.put(key, id);
    }
    return id;
  }

  /** Reads the request (short 0, RouteQuery) and writes the answer (short 0, RouteNetwork). */
  void answer(DataInputStream request, DataOutputStream reply) throws IOException
  {
    request.readShort();
    String[] areaNames = new String[request.readShort()];
    for (int i = 0; i < areaNames.length; i++)
    {
      areaNames[i] = request.readUTF();
    }
    long[] areaIds = new long[request.readInt()];
    for (int i = 0; i < areaIds.length; i++)
    {
      areaIds[i] = request.readLong();
    }
    String country = areaNames.length > 0 ? areaNames[0] : "";
    long countryId = areaIds.length > 0 ? areaIds[0] : -1;
    String city = request.readUTF();
    long cityId = request.readLong();
    String street = request.readUTF();
    long streetId = request.readLong();
    request.readUTF(); // building: the list holds no house numbers
    request.readUTF(); // corner: nor corners
    boolean all = request.readShort() != 0; // paging: after "more" the query asks for every match
    boolean streetGiven = streetId > 0 || street.trim().length() > 0;

    boolean countryFound = false;
    Map<Integer, List<Place>> cities = new LinkedHashMap<Integer, List<Place>>(); // matching cities: found streets
    int found = 0;
    for (Place place : places)
    {
      if (matches(place.country, place.countryId, country, countryId))
      {
        countryFound = true;
        if (matches(place.city, place.cityId, city, cityId))
        {
          if (!cities.containsKey(place.cityId))
          {
            cities.put(place.cityId, new ArrayList<Place>());
          }
          if (streetGiven && matches(place.street, place.streetId, street, streetId))
          {
            cities.get(place.cityId).add(place);
            found++;
          }
        }
      }
    }

    Network network = new Network();
    reply.writeShort(0);
    if (!countryFound || cities.isEmpty() || (streetGiven && found == 0))
    {
      network.add(0, 0, "", true, null, -1);
      network.write(reply, !countryFound ? -1 : cities.isEmpty() ? -11 : -12);
      return;
    }
    int root = network.add(0, 0, "", true, null, -1);
    if (streetGiven ? found == 1 : cities.size() == 1)
    {
      Place place = placeOf(cities.keySet().iterator().next());
      for (List<Place> streets : cities.values())
      {
        if (!streets.isEmpty())
        {
          place = streets.get(0);
        }
      }
      int countryNode = network.add(1, place.countryId, place.country, true, null, root);
      int cityNode = network.add(11, place.cityId, place.city, true, centre(place.cityId), countryNode);
      if (streetGiven)
      {
        network.add(13, place.streetId, place.street, true, new double[] {place.latitude, place.longitude}, cityNode);
      }
      network.write(reply, 0);
      return;
    }
    // several: the cities (those holding a found street first), each with its found streets
    List<Integer> order = new ArrayList<Integer>();
    for (Map.Entry<Integer, List<Place>> entry : cities.entrySet())
    {
      if (!entry.getValue().isEmpty())
      {
        order.add(entry.getKey());
      }
    }
    for (Integer id : cities.keySet())
    {
      if (!order.contains(id))
      {
        order.add(id);
      }
    }
    Map<Integer, Integer> countryNodes = new HashMap<Integer, Integer>();
    int shown = all ? order.size() : Math.min(PAGE, order.size());
    for (int i = 0; i < shown; i++)
    {
      Place place = placeOf(order.get(i));
      if (!countryNodes.containsKey(place.countryId))
      {
        countryNodes.put(place.countryId, network.add(1, place.countryId, place.country, true, null, root));
      }
      int countryNode = countryNodes.get(place.countryId);
      List<Place> streets = cities.get(place.cityId);
      if (!streetGiven)
      {
        network.add(11, place.cityId, place.city, true, centre(place.cityId), countryNode);
      }
      else if (streets.isEmpty())
      {
        network.add(12, place.cityId, place.city, true, centre(place.cityId), countryNode); // street not in this city
      }
      else
      {
        int streetsShown = all ? streets.size() : Math.min(PAGE, streets.size());
        int cityNode = network.add(11, place.cityId, place.city, streetsShown == streets.size(),
            centre(place.cityId), countryNode);
        for (int j = 0; j < streetsShown; j++)
        {
          Place s = streets.get(j);
          network.add(13, s.streetId, s.street, true, new double[] {s.latitude, s.longitude}, cityNode);
        }
      }
    }
    network.write(reply, shown == order.size() ? 1 : 2);
  }

  /** By the id that an earlier answer gave (the client sends -1 for none), else by name prefix, ignoring case. */
  private static boolean matches(String name, int id, String wanted, long wantedId)
  {
    if (wantedId > 0)
    {
      return id == wantedId;
    }
    return name.toLowerCase(Locale.ROOT).startsWith(wanted.trim().toLowerCase(Locale.ROOT));
  }

  private Place placeOf(int cityId)
  {
    for (Place place : places)
    {
      if (place.cityId == cityId)
      {
        return place;
      }
    }
    return null;
  }

  /** A city's point: the mean of its streets' points. */
  private double[] centre(int cityId)
  {
    double latitude = 0;
    double longitude = 0;
    int n = 0;
    for (Place place : places)
    {
      if (place.cityId == cityId)
      {
        latitude += place.latitude;
        longitude += place.longitude;
        n++;
      }
    }
    return new double[] {latitude / n, longitude / n};
  }

  /** A RouteNetwork as RouteNetwork.readFields reads it: class, nodes, points, level names. */
  private static final class Network
  {
    private final List<long[]> nodes = new ArrayList<long[]>(); // type, id, label, terminal, point, parent
    private final List<String> names = new ArrayList<String>();
    private final List<List<Integer>> children = new ArrayList<List<Integer>>();
    private final List<double[]> points = new ArrayList<double[]>();

    /** Adds a node (a child of parent, -1 for the root) and returns its index. */
    int add(int type, long id, String name, boolean terminal, double[] point, int parent)
    {
      int label = type == 0 ? 0 : type == 1 ? 1 : type == 13 ? 3 : 2;
      if (point != null)
      {
        points.add(point);
      }
      nodes.add(new long[] {type, id, label, terminal ? 1 : 0, point != null ? points.size() - 1 : -1, parent});
      names.add(name);
      children.add(new ArrayList<Integer>());
      if (parent != -1)
      {
        children.get(parent).add(nodes.size() - 1);
      }
      return nodes.size() - 1;
    }

    void write(DataOutputStream out, int roadClass) throws IOException
    {
      out.writeShort(roadClass);
      out.writeInt(nodes.size());
      for (int i = 0; i < nodes.size(); i++)
      {
        long[] node = nodes.get(i);
        out.writeShort((int) node[0]);
        out.writeLong(node[1]);
        out.writeUTF(names.get(i));
        out.writeInt((int) node[2]);
        out.writeBoolean(node[3] != 0);
        out.writeInt((int) node[4]);
        out.writeInt((int) node[5]);
        out.writeInt(children.get(i).size());
        for (int child : children.get(i))
        {
          out.writeInt(child);
        }
      }
      out.writeInt(points.size());
      for (double[] point : points)
      {
        out.writeLong((long) (point[0] * 1048576d)); // GeoPoint.read: latitude, longitude, x 2^20
        out.writeLong((long) (point[1] * 1048576d));
      }
      out.writeShort(LABELS.length);
      for (String label : LABELS)
      {
        out.writeUTF(label);
      }
    }
  }
}
