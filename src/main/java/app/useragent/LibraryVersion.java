/*
 * Immutable name-and-version pair made through create. Equality and hash both combine the two
 * strings, so a HashSet such as VersionRegistry's holds each pair once.
 */
package app.useragent;

/**
 * A library's name and version, one entry of the user agent.
 */
public final class LibraryVersion {

    private final String libraryName;
    private final String version;

    private LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    /**
     * Checks nothing, so a null name or version makes equals and hashCode throw
     * NullPointerException.
     */
    public static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LibraryVersion && ((LibraryVersion) o).libraryName.equals(libraryName) && ((LibraryVersion) o).version.equals(version);
    }

    @Override
    public int hashCode() {
        // For example, a name hash of 3 and a version hash of 5 give 3 * 31 + 5 = 98; larger
        // hashes wrap around in int arithmetic.
        return libraryName.hashCode() * 31 + version.hashCode();
    }

}
