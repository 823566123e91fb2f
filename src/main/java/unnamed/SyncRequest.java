/*
 * Sends two UTF strings, the registry loader's locale and the brand name (or an empty string), in
 * a packet with id -55, and keeps the UTF string from a -54 reply. Any other reply id is passed to
 * PacketErrors, and exchange returns false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SyncRequest extends ExchangeTask {

   private String username;

   private String password;

   private String response;

   public SyncRequest() {
      AppController context = AppController.getInstance();
      username = context.getRegistryLoader().getLocale();
      password = context.getBrandName() == null ? "" : context.getBrandName();
   }

   protected boolean getExchangeKey() {
      return false;
   }

   protected boolean exchange(ServerSession exchanger) throws IOException, LoadException, ProblemException {
      DataOutputStream dos = exchanger.startRequest();
      dos.writeUTF(username);
      dos.writeUTF(password);

      byte packetId = exchanger.sendPacket((byte) -55);
      DataInputStream dis = exchanger.openResponse();
      if (packetId == -54) {
         response = dis.readUTF();
         return true;
      }
      else {
         PacketErrors.readErrorPacket(dis, packetId);
      }
      return false;
   }

   public String getResponse() {
      return response;
   }
}
