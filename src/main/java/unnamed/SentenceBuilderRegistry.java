/*
 * Fixed registry of voice sentence builders, searched in array order by comparing the locale with
 * each builder's title; the first match is returned, or null if none matches.
 */
package unnamed;

public class SentenceBuilderRegistry
{
    private static final ItemSetListener[] builders = new ItemSetListener[]
    {
        new VoiceSoundMapper(),
        new SoundPhraseBuilder(),
        new VoicePrompts(),
        new NavigationVoice(),
        new SoundPromptBuilder(),
        new HungarianVoicePrompts()
    };

    public static ItemSetListener findByLocale(String locale)
    {
        for (int i = 0; i < builders.length; i++)
        {
            ItemSetListener soundSentenceBuilder = builders[i];
            // locale must be non-null; the comparison is exact and case-sensitive.
            if (locale.equals(soundSentenceBuilder.getTitle()))
            {
                return soundSentenceBuilder;
            }
        }
        return null;
    }
}
