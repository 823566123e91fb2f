/*
 * A plain stand-in for the navigation server's route planner (request -76 -> -75), used by NavServerStub.
 * It is not a router and knows no roads: it reads the waypoints of the client's route request (as
 * TripSaver.writeTrip and the point classes write them) and answers a straight line through them in order,
 * along the great circle, split into segments of at most 40 km, with distances from the coordinates and the
 * travel time from the trip type's speed, which is also each segment's speed limit. The answer is written as the
 * client's MapLoader reads a route: one road layer (ROAD, RNUM, COO1, META, RTSG) and the trip (TRIP, TRVT, TRPR);
 * the speed-limit signs that META names travel in the start-up sync's route metadata record (signs()).
 */
package com.pellevio.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RoutePlanner
{
  private static final double EARTH_RADIUS_M = 6371000;
  private static final double MAX_SEGMENT_M = 40000;

  private RoutePlanner()
  {
  }

  /**
   * Reads a route request and writes the -75 answer: PROP params, PROP descriptions, then one chunked record
   * holding the route stream. Returns false (nothing written) if fewer than two points carry coordinates.
   */
  static boolean plan(DataInputStream request, DataOutputStream reply) throws IOException
  {
    int tripType = request.readInt();
    short version = request.readShort();
    int count = request.readInt();
    List<double[]> points = new ArrayList<double[]>();
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < count; i++)
    {
      readPoint(request, version, points, names);
    }
    if (request.readBoolean())
    {
      request.readLong(); // heading hint: a point just ahead on the course (not used by a straight line)
      request.readLong();
    }
    if (points.size() < 2)
    {
      return false;
    }
    // the general trip types of the stand-in's trips (NavServerStub record 7): id 2 walks, the others drive
    byte generalType = (byte) (tripType == 2 ? 3 : 1);
    double speed = limit(generalType) / 3.6;

    new NavServerStub.Prop().put("nr_trips", 1).write(reply);
    // the trip's description (TripDescriptionList): its name (the destination's), length and time
    double metres = 0;
    for (int i = 1; i < points.size(); i++)
    {
      metres += distance(points.get(i - 1), points.get(i));
    }
    long minutes = Math.round(metres / speed / 60);
    NavServerStub.Prop description = new NavServerStub.Prop()
        .put("trip_name", names.get(names.size() - 1))
        .put("length", String.format(java.util.Locale.ROOT, "%.1f km", metres / 1000))
        .put("time", String.format(java.util.Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60));
    new NavServerStub.Prop().put("0", description).write(reply);
    byte[] route = route(points, names, generalType, speed);
    reply.writeInt(1);
    reply.writeInt(route.length);
    reply.write(route);
    return true;
  }

  /** One point of a point list (MapPoint.writeTo and the subclasses' fields); only points with coordinates count. */
  private static void readPoint(DataInputStream in, short version, List<double[]> points, List<String> names)
      throws IOException
  {
    byte type = in.readByte();
    String name = in.readUTF();
    if (version < 2)
    {
      in.readBoolean();
    }
    if (1 <= version && version < 4)
    {
      in.readByte();
      in.readInt();
    }
    double[] point = null;
    if (in.readBoolean())
    {
      short[] dms = new short[8];
      for (int i = 0; i < 8; i++)
      {
        dms[i] = in.readShort();
      }
      point = new double[] {degrees(dms, 0), degrees(dms, 4)};
    }
    if (type == 2) // Address: country, city, street, number, corner, country/city/street ids
    {
      in.readUTF();
      String city = in.readUTF();
      String street = in.readUTF();
      in.readInt();
      in.readUTF();
      in.readInt();
      in.readInt();
      in.readInt();
      if (name.length() == 0)
      {
        name = street.length() > 0 ? street : city;
      }
    }
    else if (type == 3) // PoiPoint: name, category, id, sub-category, id, then eleven texts
    {
      String poiName = in.readUTF();
      in.readUTF();
      in.readInt();
      in.readUTF();
      in.readInt();
      for (int i = 0; i < 11; i++)
      {
        in.readUTF();
      }
      if (name.length() == 0)
      {
        name = poiName;
      }
    }
    if (point != null)
    {
      points.add(point);
      names.add(name);
    }
  }

  /** Utils.dmsToDegrees: degrees, minutes, seconds, hundredths (all with the coordinate's sign). */
  private static double degrees(short[] dms, int offset)
  {
    return dms[offset] + (dms[offset + 1] + (dms[offset + 2] + dms[offset + 3] / 100.0) / 60) / 60;
  }

  /** The route stream: 6-byte header, MAP0, LAYR 0 (ROAD, RNUM, COO1, META, RTSG), TRIP, TRVT, TRPR, EOF!. */
  private static byte[] route(List<double[]> points, List<String> names, byte generalType, double speed)
      throws IOException
  {
    // segments: each leg split evenly into pieces of at most MAX_SEGMENT_M along the great circle
    List<double[]> segments = new ArrayList<double[]>(); // {lon1, lat1, lon2, lat2, metres, leg}
    for (int leg = 0; leg + 1 < points.size(); leg++)
    {
      double[] from = points.get(leg);
      double[] to = points.get(leg + 1);
      double length = distance(from, to);
      int pieces = Math.max(1, (int) Math.ceil(length / MAX_SEGMENT_M));
      double[] start = from;
      for (int j = 1; j <= pieces; j++)
      {
        double[] end = j == pieces ? to : along(from, to, (double) j / pieces);
        segments.add(new double[] {start[0], start[1], end[0], end[1], distance(start, end), leg});
        start = end;
      }
    }
    int n = segments.size();
    int[] metres = new int[n];
    int totalMetres = 0;
    for (int i = 0; i < n; i++)
    {
      metres[i] = (int) Math.round(segments.get(i)[4]);
      totalMetres += metres[i];
    }

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(body);
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    DataOutputStream chunk = new DataOutputStream(data);

    chunk.writeShort(0);                  // LAYR: the road layer
    writeChunk(out, "LAYR", data);
    chunk.writeShort(points.size() - 1);  // ROAD: one name per leg, the name of the point it leads to
    for (int leg = 1; leg < points.size(); leg++)
    {
      chunk.writeUTF(names.get(leg));
    }
    writeChunk(out, "ROAD", data);
    chunk.writeShort(1);                  // RNUM: "/" = no road number
    chunk.writeUTF("/");
    writeChunk(out, "RNUM", data);

    // COO1: bounding box, two absolute points per segment (CoordinateDecoder), NaN precision
    ByteArrayOutputStream coordinates = new ByteArrayOutputStream();
    DataOutputStream coords = new DataOutputStream(coordinates);
    int[] box = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE};
    short[] table = new short[5 * n];       // RTSG: flags, name, 12-bit count + 20-bit offset, road number
    for (int i = 0; i < n; i++)
    {
      double[] s = segments.get(i);
      int offset = coordinates.size();
      table[5 * i + 1] = (short) s[5];
      table[5 * i + 2] = (short) ((2 << 4) | (offset >> 16));
      table[5 * i + 3] = (short) offset;
      for (int p = 0; p < 4; p += 2)
      {
        int x = fixed(s[p]);
        int y = fixed(s[p + 1]);
        coords.writeInt(x & 0x3fffffff);
        coords.writeInt(y);
        box[0] = Math.min(box[0], x);
        box[1] = Math.max(box[1], x);
        box[2] = Math.min(box[2], y);
        box[3] = Math.max(box[3], y);
      }
    }
    chunk.writeInt(4);
    for (int i = 0; i < 4; i++)
    {
      chunk.writeInt(box[i]);
    }
    chunk.writeInt(coordinates.size());
    coordinates.writeTo(chunk);
    chunk.writeFloat(Float.NaN);
    writeChunk(out, "COO1", data);
    // META (IndexedPropertyArray): each segment's road signs, by segment index in base 32 ("!" against the
    // direction): the speed-limit sign of the trip type's speed, whose id signs() gives the client
    int[] sign = {(int) Math.round(speed * 3.6)};
    NavServerStub.Prop signs = new NavServerStub.Prop();
    for (int i = 0; i < n; i++)
    {
      signs.put(Integer.toString(i, 32), sign).put("!" + Integer.toString(i, 32), sign);
    }
    signs.write(chunk);
    writeChunk(out, "META", data);
    chunk.writeInt(table.length);
    for (int i = 0; i < table.length; i++)
    {
      chunk.writeShort(table[i]);
    }
    writeChunk(out, "RTSG", data);

    // TRIP: segments 0..n-1 in travel order, all along their polyline; the manoeuvre at each segment's end
    chunk.writeInt(n);
    for (int i = 0; i < n; i++)
    {
      chunk.writeShort(i);
    }
    chunk.writeInt((n + 7) / 8);
    for (int i = 0; i < (n + 7) / 8; i++)
    {
      chunk.writeByte(0xff);
    }
    chunk.writeShort(n);
    int remaining = totalMetres;
    for (int i = 0; i < n; i++)
    {
      remaining -= metres[i];
      if (i == n - 1)
      {
        chunk.writeShort(-1);             // the destination: no manoeuvre
        continue;
      }
      double[] s = segments.get(i);
      double[] next = segments.get(i + 1);
      boolean waypoint = s[5] != next[5];
      int turn = turn(bearing(s[0], s[1], s[2], s[3]), bearing(next[0], next[1], next[2], next[3]));
      boolean turning = turn != 0 || !waypoint;
      chunk.writeShort((turning ? 1 : 0) + (waypoint ? 1 : 0));
      int seconds = (int) Math.round(remaining / speed);
      if (turning)
      {
        writeEntry(chunk, turn, seconds, speed);
      }
      if (waypoint)
      {
        writeEntry(chunk, 23, seconds, speed);
      }
    }
    for (int k = 0; k < 2; k++)           // segment lengths (m), twice: distances and the per-segment metric
    {
      for (int i = 0; i < n; i++)
      {
        chunk.writeInt(metres[i]);
      }
    }
    writeChunk(out, "TRIP", data);
    chunk.writeInt((int) Math.round(totalMetres / speed));
    writeChunk(out, "TRVT", data);
    new NavServerStub.Prop().put("general.trip.type", generalType).write(chunk);
    writeChunk(out, "TRPR", data);
    out.writeInt(fourCC("EOF!"));

    ByteArrayOutputStream map = new ByteArrayOutputStream();
    DataOutputStream header = new DataOutputStream(map);
    header.writeShort(262);               // MAP0: version, layers, name, (skipped), no neighbourhood, not european
    header.writeByte(1);
    header.writeUTF("PelleVio stand-in route");
    header.writeBoolean(false);
    header.writeBoolean(false);
    header.writeBoolean(false);
    header.writeLong(Long.MAX_VALUE);     // never expires
    int total = 6 + 8 + map.size() + 4 + body.size();
    header.writeInt(total);

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    DataOutputStream result = new DataOutputStream(stream);
    result.writeInt(0);                   // stream header, skipped by the reader
    result.writeShort(0);
    writeChunk(result, "MAP0", map);
    body.writeTo(result);
    return stream.toByteArray();
  }

  /** The speed (km/h) the planner assumes for a general trip type (3 walks, the others drive): the route's limit. */
  private static int limit(byte generalType)
  {
    return generalType == 3 ? 5 : 50;
  }

  /**
   * The start-up sync's route metadata record (RsMetadataStore.readData) from the one the client sent (its
   * writeData): the speed-limit signs of the routes (road-sign metadata "mtd" of type 1, id and image id the limit
   * in km/h, with the condition "cnd" of type 1 that the speed is over it) that the client does not hold yet.
   */
  static NavServerStub.Prop signs(Map<String, Object> held) throws IOException
  {
    List<Integer> heldIds = new ArrayList<Integer>();
    Object[] heldSigns = held != null ? (Object[]) held.get("mtd") : null;
    for (int i = 0; heldSigns != null && i < heldSigns.length; i++)
    {
      heldIds.add((Integer) ((Map<?, ?>) heldSigns[i]).get("id"));
    }
    List<NavServerStub.Prop> signs = new ArrayList<NavServerStub.Prop>();
    List<NavServerStub.Prop> conditions = new ArrayList<NavServerStub.Prop>();
    for (byte generalType : new byte[] {1, 3})
    {
      int limit = limit(generalType);
      if (!heldIds.contains(limit))
      {
        signs.add(new NavServerStub.Prop().put("tp", 1).put("id", limit).put("img.id", limit)
            .put("cnd", new int[] {limit}));
        conditions.add(new NavServerStub.Prop().put("tp", 1).put("id", limit).put("sp", limit));
      }
    }
    return new NavServerStub.Prop().put("mtd", signs.toArray(new NavServerStub.Prop[0]))
        .put("cnd", conditions.toArray(new NavServerStub.Prop[0]));
  }

  /** A VariantValue: type, data 0, 12 bytes = int32 seconds from there to the end + int64 speed (m/s, x 2^20). */
  private static void writeEntry(DataOutputStream out, int type, int seconds, double speed) throws IOException
  {
    out.writeShort(type);
    out.writeLong(0);
    out.writeInt(12);
    out.writeInt(seconds);
    out.writeLong((long) (speed * 1048576));
  }

  /**
   * The turn type from the change of bearing, as VoicePrompter voices them: 0 straight, 1/2 slightly left/right,
   * 3/4 left/right, 5/6 sharply left/right, 7 back.
   */
  private static int turn(double before, double after)
  {
    double change = after - before;
    while (change > 180)
    {
      change -= 360;
    }
    while (change <= -180)
    {
      change += 360;
    }
    double angle = Math.abs(change);
    int side = change < 0 ? 1 : 2;
    if (angle < 20)
    {
      return 0;
    }
    if (angle < 60)
    {
      return side;
    }
    if (angle < 120)
    {
      return 2 + side;
    }
    return angle < 170 ? 4 + side : 7;
  }

  private static void writeChunk(DataOutputStream out, String id, ByteArrayOutputStream data) throws IOException
  {
    out.writeInt(fourCC(id));
    out.writeInt(data.size());
    data.writeTo(out);
    data.reset();
  }

  private static int fourCC(String id)
  {
    return (id.charAt(0) << 24) | (id.charAt(1) << 16) | (id.charAt(2) << 8) | id.charAt(3);
  }

  /** FixedPoint.toFixed: degrees x 2^20. */
  private static int fixed(double degrees)
  {
    return (int) (degrees * 1048576d);
  }

  /** Great-circle distance in metres between {lon, lat} points (haversine). */
  private static double distance(double[] a, double[] b)
  {
    double lat1 = Math.toRadians(a[1]);
    double lat2 = Math.toRadians(b[1]);
    double sinLat = Math.sin((lat2 - lat1) / 2);
    double sinLon = Math.sin(Math.toRadians(b[0] - a[0]) / 2);
    double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
    return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
  }

  /** The point at the given fraction of the great circle from a to b ({lon, lat}). */
  private static double[] along(double[] a, double[] b, double fraction)
  {
    double angle = distance(a, b) / EARTH_RADIUS_M;
    double lat1 = Math.toRadians(a[1]);
    double lon1 = Math.toRadians(a[0]);
    double lat2 = Math.toRadians(b[1]);
    double lon2 = Math.toRadians(b[0]);
    double p = Math.sin((1 - fraction) * angle) / Math.sin(angle);
    double q = Math.sin(fraction * angle) / Math.sin(angle);
    double x = p * Math.cos(lat1) * Math.cos(lon1) + q * Math.cos(lat2) * Math.cos(lon2);
    double y = p * Math.cos(lat1) * Math.sin(lon1) + q * Math.cos(lat2) * Math.sin(lon2);
    double z = p * Math.sin(lat1) + q * Math.sin(lat2);
    return new double[] {Math.toDegrees(Math.atan2(y, x)), Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y)))};
  }

  /** Initial bearing in degrees (clockwise from north) from (lon1, lat1) to (lon2, lat2). */
  private static double bearing(double lon1, double lat1, double lon2, double lat2)
  {
    double phi1 = Math.toRadians(lat1);
    double phi2 = Math.toRadians(lat2);
    double dLon = Math.toRadians(lon2 - lon1);
    return Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(phi2),
        Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.sin(dLon)));
  }
}
