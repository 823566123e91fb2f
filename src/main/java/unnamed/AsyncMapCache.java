/*
 * Blocks a caller in execute until another thread calls markReady, then reports whether setCache
 * supplied a source; openMap reads from that source, or returns null when there is none.
 */
package unnamed;

import java.io.DataInputStream;

public final class AsyncMapCache extends ProgressTask {
  private StreamSource cache;
  private volatile boolean ready;

  public synchronized boolean execute() throws ProblemException {
    while (!ready) {
      try {
        // The timed wait only re-checks the flag; the loop keeps waiting until ready is set.
        wait(120000);
      } catch (InterruptedException e) {
        throw new ProblemException(e.toString());
      }
    }
    return cache != null;
  }

  synchronized void markReady() {
    ready = true;
    notifyAll();
  }

  synchronized void setCache(StreamSource cache) {
    this.cache = cache;
  }

  public DataInputStream openMap(int mapIndex) {
    return cache == null ? null : cache.openStream(mapIndex);
  }
}
