/*
 * The fields are private with getters only, so only reflection fills them. Until then they hold
 * false, 0 and null.
 */
package model;

/**
 * The app info file, info.json: the latest version code, its update text and whether the update
 * is forced.
 */
public class AppInfo {

    private boolean force;
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isForce() {
        return force;
    }

}
