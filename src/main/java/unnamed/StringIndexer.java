package unnamed;

/**
 * A CompositeIndexer whose entries are strings, read through a reused
 * one-element buffer.
 */
class StringIndexer extends CompositeIndexer implements TextSource {
    private final String[] buffer = new String[1];

    /**
     * {@inheritDoc}
     */
    public String valueAt(int index) {
        put(index, buffer);
        return buffer[0];
    }
}
