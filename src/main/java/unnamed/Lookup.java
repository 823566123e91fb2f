package unnamed;

public interface Lookup {
    String[] resolve(String phrase, DictionaryHints hints);

    String getName();
}
