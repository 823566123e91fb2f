/*
 * The navigation server stand-in's offers to buy (NavServerStub: -44 MissingServiceRequest by service type,
 * -47 ServiceProvidersRequest by service id) and the plain HTTP pages it serves on its own port: the purchase
 * that the client's HTTP offer calls (PlusPremiumRequest) and the online shop (sync record 17).
 * It is not a billing service and grants nothing: the premium SMS only reaches the SMS stand-in, the HTTP
 * purchase is refused with a message naming the user and the service code, and the shop only lists the offers.
 */
package com.pellevio.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

final class ServiceOffers
{
  /** The premium number of the SMS offer. */
  static final String SMS_NUMBER = "7155";

  /** The prices of the two offers. */
  static final String SMS_PRICE = "9.99 PLN + VAT, one SMS to " + SMS_NUMBER;
  static final String HTTP_PRICE = "9.99 PLN";

  /** PlusPremiumRequest.findTokenIndex inserts "user/locale/code/" before this mark ('T' at 4 and 8, '-' at 11). */
  static final String PLUS_MARK = "PLUSTIMETOK-";

  /** The stand-in's own address, "http://host:port". */
  private final String base;

  ServiceOffers(String host, int port)
  {
    base = "http://" + host + ":" + port;
  }

  /** Sync record 17's net.sh.url. */
  String shopUrl()
  {
    return base + "/shop";
  }

  /** -44: what the service type stands for (-1: whatever is missing, the trip services) and its code. */
  static String[] byType(int type)
  {
    return type == -1 ? new String[] {"Trip services", "NAV"} : new String[] {"Service " + type, "SVC" + type};
  }

  /** -47: the voice of the service id (the voice states' svc). */
  static String[] byId(long id)
  {
    return new String[] {"Voice " + id, "VOICE" + id};
  }

  /**
   * 117 as HashtableRecord.readFrom reads it: no question, the subject, then per offer SmsService.read's
   * numbers, texts and its key/value pairs: a premium SMS whose text carries the tags that
   * SmsService.fillTemplate fills, and an HTTP purchase on this stand-in.
   */
  void write(String[] subject, DataOutputStream out) throws IOException
  {
    String name = subject[0];
    String code = subject[1];
    out.writeUTF("");
    out.writeUTF(name);
    out.writeShort(2);
    writeOffer(out, new String[] {SMS_NUMBER},
        new String[] {"PV " + code + " U={USERID} I={IMEI} B={BRAND} P={PLATFORM} V={VERSION} L={LOCATION}"},
        new String[] {"friendly.name", "Premium SMS: " + name, "price", SMS_PRICE,
            "message", name + " for 30 days, paid by a premium SMS.", "service.code", code,
            "post.ok.message", "SMS for " + code + " sent. This server takes no payments, so nothing is granted.",
            "post.fail.message", "The SMS for " + code + " was not sent."});
    writeOffer(out, new String[0], new String[0],
        new String[] {"friendly.name", "Online payment: " + name, "price", HTTP_PRICE,
            "message", name + " for 30 days, paid online.", "service.code", code,
            "http.url", base + "/plus/" + PLUS_MARK, "token.code", token(code),
            "post.ok.message", name + " bought.", "post.fail.message", "The payment for " + code + " failed."});
  }

  private static void writeOffer(DataOutputStream out, String[] numbers, String[] texts, String[] pairs)
      throws IOException
  {
    writeStrings(out, numbers, 0, 1);
    writeStrings(out, texts, 0, 1);
    writeStrings(out, pairs, 0, 2);
    writeStrings(out, pairs, 1, 2);
  }

  private static void writeStrings(DataOutputStream out, String[] strings, int first, int step) throws IOException
  {
    out.writeShort((strings.length - first + step - 1) / step);
    for (int i = first; i < strings.length; i += step)
    {
      out.writeUTF(strings[i]);
    }
  }

  /** The secure token of a service code (header ne-secure-token): the first 8 bytes of its SHA-256, in hex. */
  private static String token(String code)
  {
    try
    {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(("pellevio-stub:" + code).getBytes("UTF-8"));
      StringBuilder hex = new StringBuilder();
      for (int i = 0; i < 8; i++)
      {
        hex.append(String.format("%02x", hash[i] & 0xff));
      }
      return hex.toString();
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
   * Answers one plain HTTP request (its first byte already read) and closes: /plus/USER/LOCALE/CODE/mark is
   * refused, 402 with the message in the header ne-message (Base64, as HttpTask decodes it), or 403 for a
   * token that does not belong to the code; /shop lists the offers; anything else is 404.
   */
  void http(int first, DataInputStream in, DataOutputStream out) throws IOException
  {
    String[] request = ((char) first + readLine(in)).split(" ");
    String token = null;
    for (String line = readLine(in); line.length() > 0; line = readLine(in))
    {
      int colon = line.indexOf(':');
      if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("ne-secure-token"))
      {
        token = line.substring(colon + 1).trim();
      }
    }
    String path = request.length > 1 ? request[1] : "";
    String[] parts = path.split("/");
    int status;
    String message;
    String body;
    if (parts.length == 6 && "plus".equals(parts[1]) && PLUS_MARK.equals(parts[5]))
    {
      String user = parts[2];
      String code = parts[4];
      status = token(code).equals(token) ? 402 : 403;
      message = status == 402
          ? "User " + user + ": " + code + " is not paid for. This server takes no payments; nothing was charged."
          : "User " + user + ": the purchase token does not belong to " + code + ".";
      body = message;
      System.err.println("HTTP purchase " + path + ": refused (" + status + ")");
    }
    else if ("/shop".equals(path))
    {
      status = 200;
      message = null;
      StringBuilder page = new StringBuilder("<html><body><h1>PelleVio shop</h1><ul>");
      String[] subject = byType(-1);
      page.append("<li>Premium SMS: ").append(subject[0]).append(", ").append(SMS_PRICE)
          .append("</li><li>Online payment: ").append(subject[0]).append(", ").append(HTTP_PRICE).append("</li></ul>")
          .append("<p>Buy from the phone: Account &gt; Buy services. This server takes no payments.</p></body></html>");
      body = page.toString();
    }
    else
    {
      status = 404;
      message = null;
      body = "Not found: " + path;
    }
    byte[] bytes = body.getBytes("UTF-8");
    StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status)
        .append(status == 200 ? " OK" : status == 402 ? " Payment Required" : status == 403 ? " Forbidden" : " Not Found")
        .append("\r\nContent-Type: ").append(status == 200 ? "text/html" : "text/plain").append("; charset=UTF-8")
        .append("\r\nContent-Length: ").append(bytes.length).append("\r\nConnection: close\r\n");
    if (message != null)
    {
      head.append("ne-message: ").append(Base64.getEncoder().encodeToString(message.getBytes("UTF-8"))).append("\r\n");
    }
    out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
    out.write(bytes);
    out.flush();
  }

  /** One line of the request, without its CR LF. */
  private static String readLine(DataInputStream in) throws IOException
  {
    StringBuilder line = new StringBuilder();
    for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
    {
      if (c != '\r')
      {
        line.append((char) c);
      }
    }
    return line.toString();
  }
}
