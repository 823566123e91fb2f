/*
 * Resolves a phrase into candidate strings, with a StringFilter as hints, and exposes a name.
 */
package unnamed;

public interface Lookup {
    String[] resolve(String phrase, StringFilter hints);

    String getName();
}
