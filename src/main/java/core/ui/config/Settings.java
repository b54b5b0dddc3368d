/*
 * Chained setters for the values that a profile passes to setup during configure. Each setter
 * returns the same object.
 */
package core.ui.config;

/**
 * The app's settings. Codes and hashes are kept as they stand: nothing decodes them.
 */
public class Settings {

    private int[] codes;
    private String[] hashes;
    private boolean debug;
    private boolean strict;

    public Settings setCodes(int[] codes) {
        // The array is stored as given, not copied.
        this.codes = codes;
        return this;
    }

    public Settings setHashes(String[] hashes) {
        this.hashes = hashes;
        return this;
    }

    public Settings setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Settings setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

}
