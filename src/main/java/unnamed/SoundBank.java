/*
 * Holds one byte array per item of an ItemSource, filled by subclasses through setSoundData during
 * loadAll or loadSounds. openStream adds up the lengths of the selected sounds, asks the subclass
 * for data of that length and wraps it with the selection in a SoundStream. SoundStream reaches
 * the arrays and play through the static accessors.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds sound data loaded for the items of a provider
 * 
 */
public abstract class SoundBank
{

	private final byte[][] soundData;

	protected final ItemSource provider;

	protected SoundBank(final ItemSource provider)
	{
		this.provider = provider;

		// The slot count is fixed at the provider's count at construction, so every selected index
		// must stay below it.
		soundData = new byte[provider.getCount()][];
	}

	protected abstract void loadAll() throws IOException;

	protected abstract byte[] readFile(final String file);

	protected abstract void onLoadFailed();

	protected abstract byte[] readFallbackFile(final String file);

	public abstract String[] getSoundNames();

	private void play(final byte sound)
    {
		// Clears the stored data for a sound only when the provider reports it enabled.
		if (provider.isEnabled(sound))
		{
			setSoundData(sound, null);
		}
    }
    
    public boolean supportsStreaming()
    {
        return false;
    }

	protected final void setSoundData(final int idx, final byte[] data)
	{
		soundData[idx] = data;
	}

	public void init()
	{
		try
		{
			loadAll();
		}
		catch (IOException ex)
		{
            // caught but not informed
			onLoadFailed();
		}
	}

	protected void loadSounds(final boolean local)
	{
		final int index = provider.getSelectedIndex();

		for (int i = 0; i < soundData.length; ++i)
		{
			// Skips the provider's selected index and leaves that slot unchanged.
			if (i != index) // we haven't already loaded that one
			{
				final byte[] sound;

				if (local)
				{
					sound = readFallbackFile(provider.getLabel(i));
				}
				else
				{
					sound = readFile(provider.getLabel(i));
				}
				setSoundData(i, sound);
			}
		}
	}

	protected abstract byte[] getSoundData(int length);

	private int totalLength(final byte[] selection)
	{
		int r = 0;

		for (int i = 0; i < selection.length; ++i)
		{
			final byte[] source = soundData[selection[i]];
			// A null slot here, for example one that play has cleared, throws
			// NullPointerException.
			r += source.length;
		}
		return r;
	}

	public final InputStream openStream(final byte[] selection)
	{
        return new SoundStream(this, getSoundData(totalLength(selection)), selection);
	}

	// accessors used by SoundStream
	static byte[][] soundDataOf(final SoundBank bank)
	{
		return bank.soundData;
	}

	static void playOn(final SoundBank bank, final byte sound)
	{
		bank.play(sound);
	}
}
