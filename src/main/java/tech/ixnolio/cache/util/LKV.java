package tech.ixnolio.cache.util;

/**
 * A key and its value, as a blocking pop gives them: the list name and the item taken from it.
 */
public class LKV {

    public final String key;

    public final String value;

    public LKV(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
