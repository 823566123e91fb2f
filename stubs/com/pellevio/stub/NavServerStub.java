/*
 * A plain stand-in for the navigation server, written from what the client sends and reads
 * (src/main/java/unnamed: SecureChannel, PacketSocket, ServerSession, ServerSync, the sign-in tasks).
 * It is not the real server: it signs a user in, answers the start-up sync and the point and trip syncs
 * mostly with empty records but with its POI and landscape categories (PoiCatalog, categories.txt),
 * answers the trip-services query "not paid" (unless a test
 * calls setPaid(true)), searches addresses in its place list (PlaceSearch, places.txt), sends empty map
 * tiles, the time, one free voice of placeholder sounds, no update, password reminders for registered
 * e-mails, each account's messages (Inbox), refuses activation codes, offers services to buy but grants none (ServiceOffers, which also
 * answers plain HTTP on the same port: the refused purchase and the shop page), takes GPS tracks,
 * published points and popup answers, and answers every other request with the generic error packet (-1).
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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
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
  private final PlaceSearch places;
  /** Per account: the e-mail given on the registration form (114) and the messages for its next login (76). */
  private final Inbox inbox = new Inbox();
  /** The offers to buy (-44, -47) and the HTTP purchase and shop pages on this port. */
  private final ServiceOffers offers;
  /** The language of the session on this connection (login 76); each connection has its own thread. */
  private final ThreadLocal<String> language = new ThreadLocal<String>();
  /** The user id of the session on this connection (login 76). */
  private final ThreadLocal<String> user = new ThreadLocal<String>();

  /** Binds 127.0.0.1:port (0 = any free port) and makes the RSA key pair. */
  public NavServerStub(int port) throws IOException, GeneralSecurityException
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024, random);
    keys = generator.generateKeyPair();
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    places = new PlaceSearch();
    offers = new ServiceOffers(server.getInetAddress().getHostAddress(), server.getLocalPort());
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
      int first = in.readByte();
      if (first == 'G') // a plain HTTP GET: the purchase and shop pages (ServiceOffers)
      {
        offers.http(first, in, out);
        return;
      }
      if (first != 1)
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

      case 114: // SendListTask 'r': registration form (names, values) of the session's user -> 's'; a welcome
      {
        String[] names = readStrings(request);
        String[] values = readStrings(request);
        for (int i = 0; i < names.length && i < values.length; i++)
        {
          if ("email".equals(names[i]) && values[i].trim().length() > 0)
          {
            inbox.register(user.get(), values[i].trim().toLowerCase(Locale.ROOT));
          }
        }
        return new Reply(115);
      }

      case 76: // ServerSession.login: certificate, ... -> certificate, the user's new messages, server time, ...
      {
        String certificate = request.readUTF();
        if (certificate.length() != 18)
        {
          return new Reply(3);
        }
        user.set(request.readUTF());
        language.set(request.readUTF().split("_")[0]); // locale, e.g. en_GB
        reply = new Reply(2);
        reply.out.writeUTF(certificate);
        inbox.deliver(user.get(), reply.out);
        reply.out.writeLong(System.currentTimeMillis());
        reply.out.writeBoolean(false);
        reply.out.writeBoolean(true);
        reply.out.writeBoolean(false);
        return reply;
      }

      case -16: // ServerSync: the 17 records of the start-up sync, each in its plainest form
        return syncRecords(request);

      case 81: // PoiSyncTask: categories hash -> up to date only for the hash of the stand-in's list (PoiCatalog)
        reply = new Reply(82);
        reply.out.writeBoolean(PoiCatalog.LISTS.poiUpToDate(request.readInt()));
        return reply;

      case 83: // PoiSyncTask.receivePoiCategories -> the list's hash, its categories and their subcategories
        reply = new Reply(84);
        PoiCatalog.LISTS.writePoiCategories(reply.out);
        return reply;

      case -100: // SettingsSyncPacket: PROP{hsh?} -> the landscape categories (PoiCatalog), none new for their hash
        reply = new Reply(-99);
        PoiCatalog.LISTS.landscape(Prop.read(request).get("hsh")).write(reply.out);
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

      case 102: // AddressQueryTask: address query -> the places of the stand-in's list that match it
        reply = new Reply(103);
        places.answer(request, reply.out);
        return reply;

      case -74: // MapSyncTask: map request, tile ids -> one map stream per tile (no layers: no map data here)
      {
        request.readInt();
        Prop.read(request);
        reply = new Reply(-73);
        int count = request.readInt();
        reply.out.writeInt(count);
        for (int i = 0; i < count; i++)
        {
          byte[] tile = emptyMap(request.readLong());
          writeBytes(reply.out, tile);
        }
        return reply;
      }

      case -27: // ServerTimeSync: PROP{lat, lon, utc, tz...} -> PROP{offset = this clock - utc}
      {
        long utc = (Long) ((Object[]) Prop.read(request).get("utc"))[0];
        reply = new Reply(-26);
        new Prop().put("offset", System.currentTimeMillis() - utc).write(reply.out);
        return reply;
      }

      case -80: // DictionaryExchangeHandler (0xB0): cell dictionary -> 0xB1 (its body is not read)
        return new Reply(-79);

      case -72: // CellPositionSync: cell changes -> no positions (the stand-in knows no cells)
        reply = new Reply(-71);
        reply.out.writeBoolean(false);
        return reply;

      case -49: // ResourceSync (0xCF): voice codes -> 0xD0, their states: the held voice free, others payable, unpaid
      {
        Object[] codes = (Object[]) Prop.read(request).get("mss");
        Prop[] states = new Prop[codes.length];
        for (int i = 0; i < codes.length; i++)
        {
          boolean held = voiceCode().equals(codes[i]);
          states[i] = new Prop().put("key", (String) codes[i]).put("svc", held ? 0L : 1L).put("rpm", !held)
              .put("rpd", false);
        }
        reply = new Reply(-48);
        new Prop().put("mss", states).write(reply.out);
        return reply;
      }

      case -46: // SoundResourceTask: PROP{rsctype, rsc{code, tp}, pscd?} -> version, an entry <label>.mp3 per sound
      {
        String code = ((Map<?, ?>) Prop.read(request).get("rsc")).get("code").toString();
        unnamed.ItemSource sounds = unnamed.SentenceBuilderRegistry.findByLocale(language());
        if (code.equals(language() + ".pro"))
        {
          return error("Voice " + code + " is not paid for: this server takes no payments");
        }
        if (!code.equals(voiceCode()) || sounds == null)
        {
          return error("No voice " + code + " on this server");
        }
        reply = new Reply(-45);
        writeBytes(reply.out, voiceHash());
        reply.out.writeInt(sounds.getCount());
        for (int i = 0; i < sounds.getCount(); i++)
        {
          reply.out.writeUTF(sounds.getLabel(i) + ".mp3");
          new Prop().put("rs.bd", namedSound(sounds.getLabel(i))).write(reply.out);
        }
        return reply;
      }

      case -28: // UpdateInfoPacket: brand, beta, device code -> no newer build here: url and desc empty
        reply = new Reply(-17);
        new Prop().put("url", "").put("desc", "").write(reply.out);
        return reply;

      case -92: // PasswordReminderRequest: PROP{user.email} -> reminder sent only to an e-mail given at registration (a message)
      {
        Object email = Prop.read(request).get("user.email");
        reply = new Reply(-91);
        reply.out.writeBoolean(email != null && inbox.remind(email.toString().trim().toLowerCase(Locale.ROOT)));
        return reply;
      }

      case 37: // NetworkCodeTask: activation code -> refused, the stand-in issues no codes
        return error("Unknown activation code " + request.readUTF());

      case -123: // NetworkCodeTask: IMEI -> no services bought for it
      case -121: // NetworkCodeTask: download id (JAD Midlet-Hexid) -> not granted
        request.readUTF();
        reply = new Reply(type == -123 ? -122 : -120);
        reply.out.writeBoolean(false);
        return reply;

      case -44: // MissingServiceRequest: service type -> its offers, a premium SMS and an HTTP purchase (ServiceOffers)
        reply = new Reply(117);
        offers.write(ServiceOffers.byType(request.readInt()), reply.out);
        return reply;

      case -47: // ServiceProvidersRequest: PROP{sevid} (voice purchase) -> the offers for that service id
        reply = new Reply(117);
        offers.write(ServiceOffers.byId((Long) ((Object[]) Prop.read(request).get("sevid"))[0]), reply.out);
        return reply;

      case -21: // PublishPoiRequest: PROP{operId, position, name?, message?} -> PROP{message}, no social network here
      {
        Map<String, Object> point = Prop.read(request);
        Object name = point.get("publish_name");
        reply = new Reply(-20);
        new Prop().put("message", String.format(Locale.ROOT, "Point %s(%.5f, %.5f) received.",
            name != null ? name + " " : "", point.get("publish_position_lattitude"),
            point.get("publish_position_longitude"))).write(reply.out);
        return reply;
      }

      case -39: // IdentityMessage: popup answer PROP{mid, cid} -> received (nothing is read)
        return new Reply(-38);

      case -31: // PositionBatcher: user id, GPS track batch, time -> received (nothing is read)
      {
        String userId = request.readUTF();
        System.err.println("GPS track from user " + userId + ": " + request.readShort() + " positions");
        return new Reply(-30);
      }

      case 51: // WaypointsRequest (new): the trip planned for this user -> none is held here
        return error("No trip planned for this user");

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

  /** A placeholder sound: one silent MPEG-1 Layer III frame (32 kbit/s, 32 kHz, mono; 144 bytes). */
  private static final byte[] SILENT_MP3 = new byte[144];

  static
  {
    SILENT_MP3[0] = (byte) 0xff;
    SILENT_MP3[1] = (byte) 0xfb;
    SILENT_MP3[2] = (byte) 0x18;
    SILENT_MP3[3] = (byte) 0xc0;
  }

  /** A voice's sound (-46): an ID3v2.3 tag titled (TIT2) with the sound's label, so the audio out names it, then SILENT_MP3. */
  private static byte[] namedSound(String label) throws IOException
  {
    byte[] title = label.getBytes("ISO-8859-1");
    ByteArrayOutputStream sound = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(sound);
    out.writeBytes("ID3");
    out.writeShort(0x0300);
    out.writeByte(0);
    out.writeInt(11 + title.length); // tag size, sync-safe as labels stay under 117 bytes
    out.writeBytes("TIT2");
    out.writeInt(1 + title.length);
    out.writeShort(0);
    out.writeByte(0); // ISO-8859-1
    out.write(title);
    out.write(SILENT_MP3);
    return sound.toByteArray();
  }

  /** The session's language (login 76), e.g. "en". */
  private String language()
  {
    return language.get() != null ? language.get() : "en";
  }

  /** The one voice the stand-in holds: the free default voice of the session's language (LocaleFiles.langFileName). */
  private String voiceCode()
  {
    return language() + ".def";
  }

  /** The voice list's hash (record 12 hsh) and the voice's version (-45): MD5 of the voice codes. */
  private byte[] voiceHash()
  {
    try
    {
      return MessageDigest.getInstance("MD5").digest((voiceCode() + " " + language() + ".pro").getBytes("UTF-8"));
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Record 12: the voice list {hsh, mss[{cd.nm, nm, dsc, rcm, scg = free, smp}]}, or nothing new for its hash: the free
   * voice and a premium one (LANG.pro), which is never paid for here, so its download (-46) is refused.
   */
  private Prop voiceList(Object clientHash) throws IOException
  {
    if (clientHash instanceof byte[] && Arrays.equals(voiceHash(), (byte[]) clientHash))
    {
      return new Prop();
    }
    Prop voice = new Prop().put("cd.nm", voiceCode())
        .put("nm", new Locale(language()).getDisplayLanguage(Locale.ENGLISH))
        .put("dsc", "Placeholder voice: silent sounds").put("rcm", true).put("scg", true).put("smp", SILENT_MP3);
    Prop premium = new Prop().put("cd.nm", language() + ".pro")
        .put("nm", new Locale(language()).getDisplayLanguage(Locale.ENGLISH) + " (premium)")
        .put("dsc", "Placeholder voice to buy").put("rcm", false).put("scg", false).put("smp", SILENT_MP3);
    return new Prop().put("hsh", voiceHash()).put("mss", new Prop[] {voice, premium});
  }

  /** A map stream (MapLoader.load) for one tile: header, MAP0 with no layers, EOF!; after the tile id. */
  private static byte[] emptyMap(long tileId) throws IOException
  {
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    DataOutputStream map0 = new DataOutputStream(header);
    map0.writeShort(262);
    map0.writeByte(0);
    map0.writeUTF("tile " + tileId);
    map0.writeBoolean(false);
    map0.writeBoolean(false);
    map0.writeBoolean(true);
    map0.writeLong(Long.MAX_VALUE);
    map0.writeInt(6 + 8 + header.size() + 4 + 4);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeLong(tileId);
    out.writeInt(0);
    out.writeShort(0);
    out.writeInt(('M' << 24) | ('A' << 16) | ('P' << 8) | '0');
    out.writeInt(header.size());
    header.writeTo(out);
    out.writeInt(('E' << 24) | ('O' << 16) | ('F' << 8) | '!');
    return bytes.toByteArray();
  }

  private static String[] readStrings(DataInputStream in) throws IOException
  {
    String[] strings = new String[in.readShort()];
    for (int i = 0; i < strings.length; i++)
    {
      strings[i] = in.readUTF();
    }
    return strings;
  }

  /** -15: int32 17, then each record as int32 length + bytes, in the order ServerSync reads them. */
  private Reply syncRecords(DataInputStream request) throws IOException
  {
    byte[][] sent = new byte[request.readInt()][];
    for (int i = 0; i < sent.length; i++)
    {
      sent[i] = readBytes(request);
    }
    ByteArrayOutputStream[] records = new ByteArrayOutputStream[17];
    DataOutputStream[] r = new DataOutputStream[17];
    for (int i = 0; i < 17; i++)
    {
      records[i] = new ByteArrayOutputStream();
      r[i] = new DataOutputStream(records[i]);
    }
    r[0].writeShort(0);                                        // 1 socket servers: none
    r[1].writeBoolean(PoiCatalog.LISTS.poiUpToDate(new DataInputStream(new ByteArrayInputStream(sent[1])).readInt()));
                                                               // 2 POI categories up to date, else 83 follows
    new Prop().write(r[2]);                                    // 3 sub-category icons: none (up to date)
    PoiCatalog.LISTS.landscape(Prop.read(new DataInputStream(new ByteArrayInputStream(sent[3]))).get("hsh"))
        .write(r[3]);                                          // 4 landscape categories, unless up to date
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
    voiceList(Prop.read(new DataInputStream(new ByteArrayInputStream(sent[11]))).get("hsh"))
        .write(r[11]);                                         // 12 sounds: the voice list, unless up to date
    new Prop().put("msgs", new Prop[0]).write(r[12]);          // 13 popups: none
    r[13].writeBoolean(false);                                 // 14 POI category properties: none new
    RoutePlanner.signs(Prop.read(new DataInputStream(new ByteArrayInputStream(sent[14])))).write(r[14]); // 15 signs
    r[15].writeBoolean(false);                                 // 16 splash: no properties
    new Prop().put("net.sh.url", offers.shopUrl()).write(r[16]); // 17 shopping url: the stand-in's shop page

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
   * 9 object, 11/14/15/18 byte, int, long and UTF arrays, 19 object array; read() reads all types.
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

    /** A long, which the client stores as long[1] (typecode 15) and reads with getLong. */
    Prop put(String key, long value) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(15);
      out.writeByte(1);
      out.writeLong(value);
      count++;
      return this;
    }

    /** Typecode 15: a long array after its varint count. */
    Prop put(String key, long[] values) throws IOException
    {
      out.writeUTF(key);
      out.writeByte(15);
      writeCount(values.length);
      for (int i = 0; i < values.length; i++)
      {
        out.writeLong(values[i]);
      }
      count++;
      return this;
    }

    /**
     * Reads a typed object the client wrote (DataWriter: int32 fourCC, int32 size, payload): a PropertyBag as
     * its entries by key (bags as maps, byte arrays as byte[], other arrays as Object[]); other objects as null.
     */
    static Map<String, Object> read(DataInputStream in) throws IOException
    {
      int fourCC = in.readInt();
      byte[] payload = new byte[in.readInt()];
      in.readFully(payload);
      if (fourCC != (('P' << 24) | ('R' << 16) | ('O' << 8) | 'P'))
      {
        return null;
      }
      DataInputStream entries = new DataInputStream(new ByteArrayInputStream(payload));
      Map<String, Object> bag = new HashMap<String, Object>();
      for (int n = entries.readInt(); n > 0; n--)
      {
        String key = entries.readUTF();
        bag.put(key, readValue(entries, entries.readByte()));
      }
      return bag;
    }

    private static Object readValue(DataInputStream in, int typecode) throws IOException
    {
      switch (typecode)
      {
        case 0: return in.readBoolean();
        case 1: return in.readByte();
        case 2: return in.readShort();
        case 3: return in.readChar();
        case 4: return in.readInt();
        case 5: return in.readLong(); // only as an element of a long array (15)
        case 6: return in.readFloat();
        case 7: return in.readDouble();
        case 8: return in.readUTF();
        case 9: return read(in);
        case 19:
        {
          Object[] objects = new Object[in.readInt()];
          for (int i = 0; i < objects.length; i++)
          {
            objects[i] = read(in);
          }
          return objects;
        }
        default: // 10-18: arrays of the types 0-8, a varint count first
        {
          int length = 0;
          int b;
          do
          {
            b = in.readUnsignedByte();
            length = (length << 7) | (b & 0x7f);
          }
          while ((b & 0x80) != 0);
          if (typecode == 11)
          {
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            return bytes;
          }
          Object[] values = new Object[length];
          for (int i = 0; i < length; i++)
          {
            values[i] = readValue(in, typecode - 10);
          }
          return values;
        }
      }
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
