// Stand-in for androidx.work.NetworkType: the network a piece of work needs.
package androidx.work;

/**
 * The library also has UNMETERED, NOT_ROAMING and METERED, which are missing here.
 */
public enum NetworkType {
    NOT_REQUIRED, CONNECTED
}
