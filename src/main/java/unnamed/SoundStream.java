/*
 * Streams an optional header followed by the data of each queued sound taken from a SoundBank. One
 * position counter walks the header first, is reset to 0, then walks each sound in turn. When a
 * sound's last byte is delivered, SoundBank.playOn is called for it, and the stream returns -1
 * once the queue is exhausted.
 */
package unnamed;

import java.io.InputStream;

/**
 * SoundStream is a data stream
 */
class SoundStream extends InputStream {
	private final SoundBank bank;
	private byte[] header;
	private final byte[] queue;
	private int queueIndex;
	private int position;

	/**
	 * Creates a SoundStream from an optional header and the specified sounds
	 * to be played. The queue of sounds is copied, so later changes to the
	 * passed array do not affect this stream.
	 */
	public SoundStream(SoundBank bank, byte[] header, byte[] soundsToPlay) {
		this.bank = bank;
		// An empty header is treated as none, so reads go straight to the queue instead of
		// indexing an empty array.
		this.header = (header == null) || (header.length == 0) ? null : header;
		queue = new byte[soundsToPlay.length];
		System.arraycopy(soundsToPlay, 0, queue, 0, soundsToPlay.length);
	}

	// ----------------------------------------------------------------------
	//    InputStream methods
	// ----------------------------------------------------------------------

	public int read() {
		if (header != null) {
			int result = header[position++] & 0xFF;
			if (position == header.length) {
				// Resetting position here makes the first sound start at its index 0.
				header = null;
				position = 0;
			}
			return result;
		} else {
			while (queue.length != queueIndex) {
				final byte soundToPlay = queue[queueIndex];
				final byte[] soundData = SoundBank.soundDataOf(bank)[soundToPlay];
				// A missing sound, or one whose bytes were all returned, moves to the next queue
				// entry with position reset.
				if ((soundData == null) || (soundData.length == position)) {
					position = 0;
					++queueIndex;
					continue;
				}

				final int result = soundData[position++] & 0xFF;
				if (position == soundData.length) {
					// playOn fires exactly when a sound's final byte is handed out. Position stays
					// at the sound's length, so the next call advances the queue.
					SoundBank.playOn(bank, soundToPlay);
				}
				return result;
			}
			return -1;
		}
	}

	public int read(byte[] buffer, final int off, final int len) {
		// ORing the values makes any negative operand, or an overflowing off + len, set the sign
		// bit. For example, off=2, len=5 and buffer length 6 give 6-7=-1, so it throws.
		if ((off | len | (off + len) | (buffer.length - (off + len))) < 0) {
			throw new IndexOutOfBoundsException();
		}

		if (header != null) {
			// A call returns at most the rest of the header and never continues into sound data.
			// For example, with a 4-byte header and len 10, it returns 4.
			int bytesCopied = Math.min(len, header.length - position);
			System.arraycopy(header, position, buffer, off, bytesCopied);
			position += bytesCopied;
			if (position == header.length) {
				header = null;
				position = 0;
			}
			return bytesCopied;
		} else {
			while (queue.length != queueIndex) {
				final byte soundToPlay = queue[queueIndex];
				final byte[] soundData = SoundBank.soundDataOf(bank)[soundToPlay];
				if ((soundData == null) || (soundData.length == position)) {
					position = 0;
					++queueIndex;
					continue;
				}

				// Likewise, a call copies from only one sound, so short reads are normal.
				final int bytesCopied = Math
						.min(len, soundData.length - position);
				System.arraycopy(soundData, position, buffer, off, bytesCopied);
				position += bytesCopied;
				if (position == soundData.length) {
					SoundBank.playOn(bank, soundToPlay);
				}
				return bytesCopied;
			}
			return -1;
		}
	}
}
