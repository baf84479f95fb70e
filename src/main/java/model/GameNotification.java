/*
 * Holds one stored notification's fields as plain getters and setters; every value stays unset
 * until its setter runs.
 */
package model;

/**
 * A push message kept in the local inbox. Type 0 is plain, 1 a comment, 2 a solved game.
 */
public class GameNotification {

    private String body;
    /**
     * Only written here; no getter reads it back.
     */
    private int dateid;
    private String extra;
    private String key;
    private String title;
    /**
     * Stays 0, the plain kind, when never set.
     */
    private int type;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDateid(int dateid) {
        this.dateid = dateid;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
