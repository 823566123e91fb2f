package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class ServerChannel {

   private ServerSession exchanger;

   private volatile int counter;

   private final Vector listeners = new Vector();

   private boolean started;

   protected void addListener(ByteCountListener listener) {
      listeners.addElement(listener);
   }

   protected void notifyListeners(Object activity, int i) {
      for (int j = 0; j < listeners.size(); j++) {
         ((ByteCountListener) listeners.elementAt(j)).onBytesTransferred(activity, i);
      }
   }

   final void setExchanger(ServerSession exchanger) {
      this.exchanger = exchanger;
   }

   /**
    * The flag is tested and set under the lock, so run executes at most once. It runs on the
    * calling thread, outside the lock.
    */
   public final boolean start() {
      synchronized (this) {
         if (started) {
            return false;
         }
         started = true;
      }
      run();

      return true;
   }

   protected abstract void run();

   protected abstract void exchange() throws IOException;

   abstract byte exchangeBytes(byte action, byte[] uid) throws IOException;

   abstract void closeStreams() throws IOException;

   abstract DataInputStream openInput();

   /**
    * The exchanger must be set first. An IOException is reported to it as a failure and not
    * rethrown.
    */
   final void execute() {
      try {
         exchange();
      }
      catch (IOException e) {
         exchanger.fireFailure();
      }
   }

   final int getCounter() {
      return counter;
   }

   static int nextCounter(ServerChannel ei) {
      // Returns the value before the increment, so the first call gives 0.
      return ei.counter++;
   }
   static ServerSession getExchanger(ServerChannel ts) {
      return ts.exchanger;
   }
}
