/*
 * Plain bean with a comment and its author's first and last name; it has no logic, and all fields
 * start null.
 */
package app.puzzle;

/**
 * A comment entry: the commenter's first and last name and the comment.
 */
public class UserProfile {

    private String comment;
    private String fName;
    private String lName;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

}
