/*
 * Supplies MP3 sound data to SoundBank: the sound selected in the provider is read from an
 * external resource cache and, when loading fails, from resources bundled under a per-title
 * default path. The cache exists only while loadAll runs: loadAll creates it, reads through
 * readFile and releases it in a finally block, so readFile works only during that call. Both
 * readers pass any failure out unchanged through rethrow.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Mp3SoundSource extends SoundBank {
  
  private ExtResourceCache cache;
  
  private static final byte[] mp3Header = new byte[] { 
    (byte)0x49,(byte)0x44,(byte)0x33,(byte)0x03,0x00,0x00,0x00,0x00,0x00,0x10,(byte)0x54,(byte)0x46,(byte)0x4c,
    (byte)0x54,0x00,0x00,0x00,0x06,0x00,0x00,0x00,(byte)0x4d,(byte)0x50,(byte)0x47,(byte)0x2f,(byte)0x33
  };

  public Mp3SoundSource(final ItemSource provider) {
    super(provider);
  }
  
  public final String[] getSoundNames() {
    return new String[] { "audio/mp3", "audio/mpeg" };
  }
  
  /**
   * Returns the same fixed byte table for any requested length.
   */
  protected final byte[] getSoundData(final int soundDataLength) {
    return mp3Header;
  }
  
  /**
   * setSoundData is reached only after the selected file was read; any exception skips it and the
   * cache is still released.
   */
  protected void loadAll() throws IOException {
    try {
      final AppController context = AppController.getInstance();
      final AbstractFileStore fs = context.getFileSystem();
      this.cache = new ExtResourceCache(fs);
      this.cache.loadResources();
      this.loadSounds(false);
      final int n = this.provider.getSelectedIndex();
      final String soundFile = this.provider.getLabel(n);
      final byte[] bs = this.readFile(soundFile);
      this.setSoundData(n, bs);
    } finally {
      if (this.cache != null) {
        this.cache.releaseResources();
      }
      this.cache = null;
    }
  }
  
  protected byte[] readFile(final String soundFile) {
    try {
      // The resource name is the provider label plus .mp3; a missing resource becomes an
      // IOException naming the label.
      final byte[] data = this.cache.readResource(new StringBuffer().append(soundFile).append(".mp3").toString());
      if (null == data) {
        throw new IOException(new StringBuffer().append("Load sound exception at:").append(soundFile).toString());
      }
      return data;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * Repeats the steps of loadAll with loadSounds(true) and the bundled copy in place of the cache.
   */
  protected void onLoadFailed() {
    this.loadSounds(true);
    final int n = this.provider.getSelectedIndex();
    final String soundFile = this.provider.getLabel(n);
    final byte[] bs = this.readFallbackFile(soundFile);
    this.setSoundData(n, bs);
  }
  
  protected byte[] readFallbackFile(final String soundFile) {
    try {
      final String resource = new StringBuffer().append("/res/i18n/").append(this.provider.getTitle()).append("/sounds/mp3/def/").append(soundFile).append(".mp3").toString();
      final BundledResources loader = BundledResources.getInstance();
      final InputStream is = loader.openResource(resource);
      try {
        final ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // The whole stream is buffered in memory, and the input is closed in the finally block
        // even if copying fails.
        DataStreams.copyStream(is, bs);
        bs.close();
        return bs.toByteArray();
      } finally {
        DataStreams.closeInputQuietly(is);
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }

}
