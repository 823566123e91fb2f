/*
 * Controls access to named files so that a file cannot be read and written at the same time. A
 * single lock object guards every check. Two tables record which names are open for reading, with
 * a count, and which are open for writing. Subclasses supply the lookup from a name to an entry,
 * and the file listing. Each public operation checks the tables before it passes the call on to
 * the entry. Returned streams are wrapped together with this store and the file name.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public abstract class AbstractFileStore implements Pausable {
  protected final Object lock;
  /**
   * Maps a file name to the number of input streams opened through openInput for it.
   */
  protected final Hashtable reading;
  /**
   * Names currently open for writing; the value is always 1, because a writer is admitted only
   * when the name is in neither table.
   */
  protected final Hashtable writing;

  public AbstractFileStore() {
    this.lock = new Object();
    this.reading = new Hashtable();
    this.writing = new Hashtable();
  }

  protected boolean isBusy(String fileName) {
    synchronized (lock) {
      return writing.containsKey(fileName) || reading.containsKey(fileName);
    }
  }

  private FileEntry findEntry(String fileName) {
    return resolveEntry(fileName);
  }

  protected abstract FileEntry resolveEntry(String fileName);

  public abstract String[] listFiles();

  public Integer getSize(String fileName) throws WrappedIOException {
    synchronized (lock) {
        // A null result means the file is open for writing, not that it is missing.
        if(writing.containsKey(fileName))
            return null;
        return new Integer(findEntry(fileName).getSize());
    }
  }

  public boolean exists(String fileName) throws WrappedIOException {
    synchronized (lock) {
        // A busy name counts as existing even before its entry reports that it exists.
        return isBusy(fileName) || findEntry(fileName).exists();
    }
  }

  public boolean delete(String fileName) {
    synchronized (lock) {
      if(isBusy(fileName)) {
        return false;
      }
      else
        return findEntry(fileName).delete();
    }
  }

  public InputStream openInput(String fileName) throws WrappedIOException {
    synchronized (lock) {
      if(writing.containsKey(fileName))
        return null;
      else {
        InputStream is = findEntry(fileName).openInputStream();
        Integer openCount = (Integer) reading.get(fileName);
        // The first open stores 1 and a second open of the same name stores 2.
        reading.put(fileName, new Integer((openCount != null ? openCount.intValue() : 0) + 1));
        return new CountedInputStream(this, is, fileName);
      }
    }
  }

  public OutputStream openOutput(String fileName) throws WrappedIOException {
    synchronized (lock) {
      if(isBusy(fileName))
        return null;
      else {
        OutputStream os = findEntry(fileName).openOutputStream();
        writing.put(fileName, new Integer(1));
        return new CountedOutputStream(this, os, fileName);
      }
    }
  }

  public void close() {
  }

  public void onPause() {
  }

  public void onResume() {
  }
}
