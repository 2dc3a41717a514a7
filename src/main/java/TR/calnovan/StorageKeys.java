/*
 * Fixed array of storage key names; its last two entries are identical.
 */
package TR.calnovan;

public final class StorageKeys {
    public static final String[] keys = {"TR Requests Key", "TR Rewards Key", "TR User Identifier Key", "crash", "crash"};
}
