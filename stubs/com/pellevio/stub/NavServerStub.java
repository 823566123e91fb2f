/*
 * A plain stand-in for the navigation server, written from what the client sends and reads
 * (src/main/java/unnamed: SecureChannel, PacketSocket, ServerSession, ServerSync, the sign-in tasks).
 * It is not the real server: it signs a user in, answers the start-up sync and the point, trip and
 * POI-category syncs with empty records, answers the trip-services query "not paid" (unless a test
 * calls setPaid(true)), and answers every other request with the generic error packet (-1).
 * Start: java -cp target/classes com.pellevio.stub.NavServerStub [port]   (127.0.0.1, default 17600)
 */
package com.pellevio.stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class NavServerStub
{
  public static final int DEFAULT_PORT = 17600;

  /** Billing: false = trip services not paid for. Only a test's own call changes it. */
  private static volatile boolean paid;

  public static void setPaid(boolean value)
  {
    paid = value;
  }

  private final SecureRandom random = new SecureRandom();
  private final Map<String, String> users = new ConcurrentHashMap<String, String>();
  private final KeyPair keys;
  private final ServerSocket server;

  /** Binds 127.0.0.1:port (0 = any free port) and makes the RSA key pair. */
  public NavServerStub(int port) throws IOException, GeneralSecurityException
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024, random);
    keys = generator.generateKeyPair();
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
  }

  public int getPort()
  {
    return server.getLocalPort();
  }

  /** Accepts connections on a daemon thread, one thread per connection. */
  public NavServerStub start()
  {
    Thread acceptor = new Thread("nav-stub")
    {
      public void run()
      {
        while (!server.isClosed())
        {
          try
          {
            final Socket socket = server.accept();
            Thread connection = new Thread("nav-stub-conn")
            {
              public void run()
              {
                serve(socket);
              }
            };
            connection.setDaemon(true);
            connection.start();
          }
          catch (IOException e)
          {
            // closed
          }
        }
      }
    };
    acceptor.setDaemon(true);
    acceptor.start();
    return this;
  }

  public void close() throws IOException
  {
    server.close();
  }

  public static void main(String[] args) throws Exception
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    NavServerStub stub = new NavServerStub(port);
    System.out.println("Navigation server stand-in on socket://127.0.0.1:" + stub.getPort());
    stub.start();
    Thread.currentThread().join();
  }

  // ---------------------------------------------------------------- transport

  private void serve(Socket socket)
  {
    try
    {
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

      // SecureChannel.transcode: 01 version, 02 public key, 03 RSA(client key+iv), 04 ENC(server key+iv)
      if (in.readByte() != 1)
      {
        return;
      }
      in.readInt();
      RSAPublicKey publicKey = (RSAPublicKey) keys.getPublic();
      out.writeByte(2);
      writeBytes(out, publicKey.getModulus().toByteArray());
      writeBytes(out, publicKey.getPublicExponent().toByteArray());
      out.flush();
      if (in.readByte() != 3)
      {
        return;
      }
      Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
      DataInputStream clientKeys = new DataInputStream(new ByteArrayInputStream(rsa.doFinal(readBytes(in))));
      byte[] key = readBytes(clientKeys);
      byte[] iv = readBytes(clientKeys);
      byte[] serverKey = new byte[16];
      byte[] serverIv = new byte[16];
      random.nextBytes(serverKey);
      random.nextBytes(serverIv);
      ByteArrayOutputStream serverKeys = new ByteArrayOutputStream();
      DataOutputStream keyOut = new DataOutputStream(serverKeys);
      writeBytes(keyOut, serverKey);
      writeBytes(keyOut, serverIv);
      out.writeByte(4);
      writeBytes(out, crypt(true, key, iv, serverKeys.toByteArray()));
      out.flush();
      for (int i = 0; i < key.length; i++)
      {
        key[i] ^= serverKey[i];
      }
      for (int i = 0; i < iv.length; i++)
      {
        iv[i] ^= serverIv[i];
      }

      // PacketSocket: header(A0..A3) type [length] body; a raw AB is the keep-alive
      DataInputStream packets = new DataInputStream(new FrameInput(in, key, iv));
      while (true)
      {
        int header = packets.read();
        if (header == -1)
        {
          return;
        }
        if (header == 0xab)
        {
          writeFrame(out, key, iv, new byte[] { (byte) 0xab });
          continue;
        }
        if ((header & 0xf0) != 0xa0)
        {
          return;
        }
        byte type = packets.readByte();
        int length;
        switch (header & 3)
        {
          case 0: length = packets.readUnsignedByte(); break;
          case 1: length = packets.readUnsignedShort(); break;
          case 2: length = packets.readInt(); break;
          default: length = 0; break;
        }
        byte[] body = new byte[length];
        packets.readFully(body);

        Reply reply = answer(type, new DataInputStream(new ByteArrayInputStream(body)));
        byte[] data = reply.bytes.toByteArray();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream pos = new DataOutputStream(packet);
        if (data.length == 0)
        {
          pos.writeByte(0xa3);
          pos.writeByte(reply.type);
        }
        else if (data.length <= 0xff)
        {
          pos.writeByte(0xa0);
          pos.writeByte(reply.type);
          pos.writeByte(data.length);
        }
        else if (data.length <= 0xffff)
        {
          pos.writeByte(0xa1);
          pos.writeByte(reply.type);
          pos.writeShort(data.length);
        }
        else
        {
          pos.writeByte(0xa2);
          pos.writeByte(reply.type);
          pos.writeInt(data.length);
        }
        pos.write(data);
        writeFrame(out, key, iv, packet.toByteArray());
      }
    }
    catch (IOException e)
    {
      // connection closed by the client
    }
    catch (GeneralSecurityException e)
    {
      System.err.println("nav-stub: " + e);
    }
    finally
    {
      try
      {
        socket.close();
      }
      catch (IOException ignored)
      {
      }
    }
  }

  /** AES/CFB-128 with the same key and IV for every frame; the plaintext is int32 length + data. */
  private static byte[] crypt(boolean encrypt, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException
  {
    Cipher aes = Cipher.getInstance("AES/CFB/NoPadding");
    aes.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
        new IvParameterSpec(iv));
    if (!encrypt)
    {
      byte[] plain = aes.doFinal(data);
      int length = ((plain[0] & 0xff) << 24) | ((plain[1] & 0xff) << 16) | ((plain[2] & 0xff) << 8) | (plain[3] & 0xff);
      byte[] result = new byte[length];
      System.arraycopy(plain, 4, result, 0, length);
      return result;
    }
    byte[] plain = new byte[4 + data.length];
    plain[0] = (byte) (data.length >> 24);
    plain[1] = (byte) (data.length >> 16);
    plain[2] = (byte) (data.length >> 8);
    plain[3] = (byte) data.length;
    System.arraycopy(data, 0, plain, 4, data.length);
    return aes.doFinal(plain);
  }

  private static void writeFrame(DataOutputStream out, byte[] key, byte[] iv, byte[] data)
      throws IOException, GeneralSecurityException
  {
    writeBytes(out, crypt(true, key, iv, data));
    out.flush();
  }

  private static void writeBytes(DataOutputStream out, byte[] data) throws IOException
  {
    out.writeInt(data.length);
    out.write(data);
  }

  private static byte[] readBytes(DataInputStream in) throws IOException
  {
    byte[] data = new byte[in.readInt()];
    in.readFully(data);
    return data;
  }

  /** The decrypted byte stream of the client's frames (int32 length, ciphertext). */
  private static final class FrameInput extends InputStream
  {
    private final DataInputStream in;
    private final byte[] key;
    private final byte[] iv;
    private ByteArrayInputStream current = new ByteArrayInputStream(new byte[0]);

    FrameInput(DataInputStream in, byte[] key, byte[] iv)
    {
      this.in = in;
      this.key = key;
      this.iv = iv;
    }

    private boolean fill() throws IOException
    {
      while (current.available() == 0)
      {
        byte[] frame;
        try
        {
          frame = readBytes(in);
        }
        catch (EOFException e)
        {
          return false;
        }
        try
        {
          current = new ByteArrayInputStream(crypt(false, key, iv, frame));
        }
        catch (GeneralSecurityException e)
        {
          throw new IOException(e.toString());
        }
      }
      return true;
    }

    public int read() throws IOException
    {
      return fill() ? current.read() : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
      return fill() ? current.read(b, off, len) : -1;
    }
  }

  // ---------------------------------------------------------------- requests

  /** One response packet: its type and body. */
  private static final class Reply
  {
    final byte type;
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final DataOutputStream out = new DataOutputStream(bytes);

    Reply(int type)
    {
      this.type = (byte) type;
    }
  }

  private Reply answer(byte type, DataInputStream request) throws IOException
  {
    Reply reply;
    switch (type)
    {
      case 55: // ServerSession.sendPacket: client version -> accepted, server version
        reply = new Reply(56);
        reply.out.writeBoolean(true);
        reply.out.writeByte(1);
        return reply;

      case -76: // RouteJob / WaypointsRequest: route request -> a route that RoutePlanner computes (paid only)
        if (!paid)
        {
          return error("Trip services are not paid for. Buy a package to plan routes.");
        }
        reply = new Reply(-75);
        if (!RoutePlanner.plan(request, reply.out))
        {
          return error("A route needs at least two points with coordinates");
        }
        return reply;

      case -115: // HandshakeExchange (141): generate a new user -> user id (10 digits), password (8 digits)
      {
        String userId = digits(10);
        String password = digits(8);
        users.put(userId, password);
        reply = new Reply(19);
        reply.out.writeUTF(userId);
        reply.out.writeUTF(password);
        return reply;
      }

      case -55: // SyncRequest: terms text
        reply = new Reply(-54);
        reply.out.writeUTF("Terms of use of the PelleVio server stand-in: accounts last only while it runs,"
            + " and it provides no navigation services. Accept to go on.");
        return reply;

      case 15: // LoginRequest: user id, password, ... -> certificate (18 chars), PROP{}
      {
        String userId = request.readUTF();
        String password = request.readUTF();
        if (!password.equals(users.get(userId)))
        {
          return error("Unknown user id or wrong password");
        }
        reply = new Reply(17);
        reply.out.writeUTF(digits(18));
        new Prop().write(reply.out);
        return reply;
      }

      case 114: // SendListTask 'r': registration form -> 's'
        return new Reply(115);

      case 76: // ServerSession.login: certificate, ... -> certificate, no alert, server time, check trip services
      {
        String certificate = request.readUTF();
        if (certificate.length() != 18)
        {
          return new Reply(3);
        }
        reply = new Reply(2);
        reply.out.writeUTF(certificate);
        reply.out.writeBoolean(false);
        reply.out.writeLong(System.currentTimeMillis());
        reply.out.writeBoolean(false);
        reply.out.writeBoolean(true);
        reply.out.writeBoolean(false);
        return reply;
      }

      case -16: // ServerSync: the 17 records of the start-up sync, each in its plainest form
        return syncRecords();

      case 81: // PoiSyncTask: categories hash -> up to date
        reply = new Reply(82);
        reply.out.writeBoolean(true);
        return reply;

      case 83: // PoiSyncTask.receivePoiCategories -> hash 0, no categories
        reply = new Reply(84);
        reply.out.writeInt(0);
        reply.out.writeShort(0);
        return reply;

      case 77: // PointsSync.sendUserPoints -> received (nothing is read)
        return new Reply(78);

      case 79: // PointsSync -> empty point list
        reply = new Reply(80);
        reply.out.writeInt(0);
        return reply;

      case 125: // TripDownloadTask -> version 3, empty point list
        reply = new Reply(126);
        reply.out.writeShort(3);
        reply.out.writeInt(0);
        return reply;

      case -61: // HandshakePacket: install / trip-services query -> paid or not, with a buy message
      {
        Prop answer = new Prop().put("ask", paid).put("tsk", paid);
        if (!paid)
        {
          answer.put("pmk", "Trip services are not paid for. Buy a package to plan routes.");
        }
        reply = new Reply(-60);
        answer.write(reply.out);
        return reply;
      }

      case -58: // ResponsePackets (0xC6): ordered packages -> none (not paid), with the message the client shows
        reply = new Reply(54);
        reply.out.writeInt(0);
        new Prop().put("packages.noOrderedPackages", "No packages ordered. Buy one now?").write(reply.out);
        return reply;

      default:
        System.err.println("request " + type + ": answered with the error packet");
        return error("Not available on this server");
    }
  }

  private static Reply error(String message) throws IOException
  {
    Reply reply = new Reply(-1);
    reply.out.writeUTF(message);
    return reply;
  }

  /** -15: int32 17, then each record as int32 length + bytes, in the order ServerSync reads them. */
  private static Reply syncRecords() throws IOException
  {
    ByteArrayOutputStream[] records = new ByteArrayOutputStream[17];
    DataOutputStream[] r = new DataOutputStream[17];
    for (int i = 0; i < 17; i++)
    {
      records[i] = new ByteArrayOutputStream();
      r[i] = new DataOutputStream(records[i]);
    }
    r[0].writeShort(0);                                        // 1 socket servers: none
    r[1].writeBoolean(true);                                   // 2 POI categories up to date
    new Prop().write(r[2]);                                    // 3 sub-category icons: none (up to date)
    new Prop().write(r[3]);                                    // 4 settings: no hsh
    new Prop().put("RES_SYNC_UPDATE", false).write(r[4]);      // 5 profiles: no update
    new Prop().put("url", "").put("desc", "").write(r[5]);     // 6 update info: none
    ByteArrayOutputStream png = new ByteArrayOutputStream();   // a blank placeholder icon for the trip types
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB),
        "png", png);
    Prop icons = new Prop().put("normal", png.toByteArray()).put("selected", png.toByteArray());
    Prop generalTypes = new Prop().put("gen.type.codes", new byte[] {1, 3}).put("gen.type.wpt.limits", new int[] {20, 20})
        .put("gen.type.name", new String[] {"Car", "Walking"}).put("gen.type.icon." + Integer.toHexString(1), icons)
        .put("gen.type.icon." + Integer.toHexString(3), icons);
    Prop[] tripTypes = {trip(1, 1, "Fastest"), trip(2, 3, "Walk")};
    new Prop().put("un", true).put("tt", new Prop().put("sg", 1).put("ts", tripTypes).put("ic", generalTypes)
        .putEmpty("dg", 11)).write(r[6]);                         // 7 trip types (TripData): the client needs some
    r[7].writeShort(0);                                        // 8 server urls: none
    r[8].writeBoolean(true);                                   // 9 background map up to date
    new Prop().write(r[9]);                                    // 10 free-search examples: none
    r[10].writeBoolean(false);                                 // 11 map model settings: nothing
    new Prop().write(r[11]);                                   // 12 sounds: no hsh
    new Prop().put("msgs", new Prop[0]).write(r[12]);          // 13 popups: none
    r[13].writeInt(0);                                         // 14 POI category settings: hash 0,
    r[13].writeShort(0);                                       //    no categories, props hash 0,
    r[13].writeInt(0);                                         //    empty sub-category and
    new Prop().write(r[13]);                                   //    category props
    new Prop().write(r[13]);
    new Prop().write(r[14]);                                   // 15 route metadata: nothing
    r[15].writeBoolean(false);                                 // 16 splash: no properties
    new Prop().write(r[16]);                                   // 17 shopping url: none

    Reply reply = new Reply(-15);
    reply.out.writeInt(17);
    for (int i = 0; i < 17; i++)
    {
      writeBytes(reply.out, records[i].toByteArray());
    }
    return reply;
  }

  private String digits(int count)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++)
    {
      sb.append((char) ('0' + random.nextInt(10)));
    }
    return sb.toString();
  }

  /** A trip type as TripProfile reads it: id, general type, name, no form options. */
  private static Prop trip(int id, int generalType, String name) throws IOException
  {
    return new Prop().put("id", id).put("gt", (byte) generalType).put("tp", name).put("op", new Prop[0]);
  }

  /**
   * The client's PropertyBag as written by DataWriter: int32 'PROP', int32 size, then int32 count and per
   * entry UTF key, byte typecode, value. Only the types this stand-in sends: 0 bool, 1 byte, 4 int, 8 UTF,
   * 9 object, 11/14/18 empty arrays, 19 object array.
   */
  static final class Prop
  {
    private final ByteArrayOutputStream entries = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(entries);
    private int count;

    Prop put(String key, boolean value) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(0);
      out.writeBoolean(value);
      count++;
      return this;
    }

    Prop put(String key, byte value) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(1);
      out.writeByte(value);
      count++;
      return this;
    }

    Prop put(String key, int value) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(4);
      out.writeInt(value);
      count++;
      return this;
    }

    Prop put(String key, Prop value) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(9);
      value.write(out);
      count++;
      return this;
    }

    /** An empty array of the given typecode (10-18): its varint count 0. */
    Prop putEmpty(String key, int typecode) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(typecode);
      out.writeByte(0);
      count++;
      return this;
    }

    /** Typecodes 11, 14, 18: byte, int and UTF arrays, each after its varint count. */
    Prop put(String key, byte[] values) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(11);
      writeCount(values.length);
      out.write(values);
      count++;
      return this;
    }

    Prop put(String key, int[] values) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(14);
      writeCount(values.length);
      for (int i = 0; i < values.length; i++)
      {
        out.writeInt(values[i]);
      }
      count++;
      return this;
    }

    Prop put(String key, String[] values) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(18);
      writeCount(values.length);
      for (int i = 0; i < values.length; i++)
      {
        out.writeUTF(values[i]);
      }
      count++;
      return this;
    }

    /** DataWriter.writeLength: 7-bit groups, most significant first, the high bit on all but the last. */
    private void writeCount(int value) throws IOException
    {
      for (int shift = 28; shift > 0; shift -= 7)
      {
        if ((value >>> shift) != 0)
        {
          out.writeByte(((value >>> shift) & 0x7f) | 0x80);
        }
      }
      out.writeByte(value & 0x7f);
    }

    Prop put(String key, String value) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(8);
      out.writeUTF(value);
      count++;
      return this;
    }

    Prop put(String key, Prop[] values) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(19);
      out.writeInt(values.length);
      for (int i = 0; i < values.length; i++)
      {
        values[i].write(out);
      }
      count++;
      return this;
    }

    void write(DataOutputStream target) throws IOException
    {
      target.writeInt(('P' << 24) | ('R' << 16) | ('O' << 8) | 'P');
      target.writeInt(4 + entries.size());
      target.writeInt(count);
      entries.writeTo(target);
    }
  }
}
