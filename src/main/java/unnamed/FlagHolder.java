package unnamed;

/**
 * Parameters that hold a single boolean flag.
 */
public class FlagHolder implements CipherParameters {
    /**
     * Package-private and not final, so classes in this package can change it after construction.
     */
    boolean flag;

    /**
     * basic constructor setting up the flag
     * 
     * @param privateKey
     *            the flag value.
     */
    public FlagHolder(boolean privateKey) {
        this.flag = privateKey;
    }

    /**
     * @return the flag.
     */
    public boolean getFlag() {
        return flag;
    }
}
