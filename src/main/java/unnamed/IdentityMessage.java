/*
 * Sends the mid and cid values as a property bag in a packet of type -39, then deregisters itself
 * from the server link's idle workers.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

class IdentityMessage implements StepHandler {
   private final String mid;
   private final String cid;
   private final PopupFactory listener;

   IdentityMessage(PopupFactory listener, String mid, String cid) {
      this.listener = listener;
      this.mid = mid;
      this.cid = cid;
   }

   public boolean isReady() {
      return true;
   }

   public boolean handle(ServerSession session) throws IOException, LoadException {
      DataOutputStream dos = session.startRequest();
      PropertyBag prop = new PropertyBag();
      prop.put("mid", this.mid);
      prop.put("cid", this.cid);
      prop.save(dos);
      session.sendPacket((byte)-39);
      // Deregistration happens only after the packet has been sent, and handle still reports true.
      AppController.getInstance().getServerLink().removeIdleWorker(this);
      return true;
   }
}
