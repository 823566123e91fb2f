/*
 * Chooses the first sound name from the bank for which the platform reports supported protocols.
 * If none qualifies it throws a MediaException, and only after a type is found does it initialize
 * the bank.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class SoundPlayer
{

	private final SoundBank provider;

	private final ItemSetListener sentenceBuilder;

	private final String contentType;

	public SoundPlayer(final SoundBank soundDataProvider,
                       final ItemSetListener soundSentenceBuilder)
	{
		provider = soundDataProvider;
		sentenceBuilder = soundSentenceBuilder;
		contentType = findSupportedType();

		// the checked exception is thrown undeclared
		if (contentType == null)
			throw sneakyThrow(new MediaException(Messages.get(331)));

		soundDataProvider.init();

	}

	public SoundBank getProvider()
	{
		return provider;
	}

	public ItemSetListener getSentenceBuilder()
	{
		return sentenceBuilder;
	}

	public String getContentType()
	{
		return contentType;
	}

	private String findSupportedType()
	{
		final String[] contentTypes = provider.getSoundNames();

		for (int i = 0; i < contentTypes.length; ++i)
		{
			final String contentType = contentTypes[i];

			// Each name is passed to Manager.getSupportedProtocols as a content type, and a
			// non-empty result selects it.
			if (Manager.getSupportedProtocols(contentType).length != 0)
			{
				return contentType;
			}
		}
		return null;
	}

	/**
	 * Lets the checked MediaException escape the constructor undeclared. The method never returns
	 * normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
