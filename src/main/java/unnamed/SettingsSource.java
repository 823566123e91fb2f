/*
 * Layer source that also exposes four long-indexed providers.
 */
package unnamed;

public interface SettingsSource extends LayerSource {
    LongIndexedSource getProviderC();
    LongIndexedSource getProviderD();
    LongIndexedSource getProviderE();
    LongIndexedSource getProviderF();
}
