/*
 * Mutable profile bean whose equals and hashCode cover only id, fName, lName, dob, gender, image,
 * imageLg, imageExt, email and leftApp. creatorStatus, lName2, mc, plId, plP, plS, scoreM, scoreW,
 * token and vc are ignored by both. So two profiles that differ only in those fields compare equal
 * and hash alike. equals uses labeled blocks to express null-safe field comparisons, and hashCode
 * combines the same fields in the same order.
 */
package game.model;

import java.util.Date;

public class UserProfile {

    private int creatorStatus;
    /**
     * Date is mutable, so changing the object after it is set also changes this profile's equality
     * and hash.
     */
    private Date dob;
    private String email;
    private String fName;
    private String gender;
    private String id;
    private String image;
    private String imageExt;
    private String imageLg;
    private String lName;
    private String lName2;
    private boolean leftApp;
    private long mc;
    private String plId;
    private String plP;
    private String plS;
    private String scoreM;
    private String scoreW;
    private String token;
    private long vc;

    /**
     * The getClass comparison means an instance of a subclass never equals a plain UserProfile,
     * and the reverse is also true.
     */
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            // Breaking out of allMatch jumps to return true. Falling through the end of the block
            // returns false.
            allMatch: {
                UserProfile other = (UserProfile) o;
                // The boolean is compared first, before any string work.
                if (this.leftApp != other.leftApp) {
                    return false;
                }

                // Null-safe check: two nulls, or equal strings, break out and continue. Anything
                // else falls to return false.
                idMatches: {
                    if (this.id != null) {
                        if (this.id.equals(other.id)) {
                            break idMatches;
                        }
                    } else if (other.id == null) {
                        break idMatches;
                    }

                    return false;
                }

                fNameMatches: {
                    if (this.fName != null) {
                        if (this.fName.equals(other.fName)) {
                            break fNameMatches;
                        }
                    } else if (other.fName == null) {
                        break fNameMatches;
                    }

                    return false;
                }

                // The same null-safe rule without a label: a null field matches only a null field,
                // and a non-null field must be equal.
                if (this.lName != null) {
                    if (!this.lName.equals(other.lName)) {
                        return false;
                    }
                } else if (other.lName != null) {
                    return false;
                }

                if (this.dob != null) {
                    if (!this.dob.equals(other.dob)) {
                        return false;
                    }
                } else if (other.dob != null) {
                    return false;
                }

                if (this.gender != null) {
                    if (!this.gender.equals(other.gender)) {
                        return false;
                    }
                } else if (other.gender != null) {
                    return false;
                }

                if (this.image != null) {
                    if (!this.image.equals(other.image)) {
                        return false;
                    }
                } else if (other.image != null) {
                    return false;
                }

                if (this.imageLg != null) {
                    if (!this.imageLg.equals(other.imageLg)) {
                        return false;
                    }
                } else if (other.imageLg != null) {
                    return false;
                }

                if (this.imageExt != null) {
                    if (!this.imageExt.equals(other.imageExt)) {
                        return false;
                    }
                } else if (other.imageExt != null) {
                    return false;
                }

                // email is the last field. A match here breaks allMatch and reaches return true,
                // so every earlier field has already matched.
                if (this.email != null) {
                    if (this.email.equals(other.email)) {
                        break allMatch;
                    }
                } else if (other.email == null) {
                    break allMatch;
                }

                // Reached only when email differs, for example "a" against null.
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override public int hashCode() {
        // emailHash starts at 0 here, while the others get 0 in their else branches. Either way, a
        // null field contributes 0.
        int emailHash = 0;
        int idHash;
        if (this.id != null) {
            idHash = this.id.hashCode();
        } else {
            idHash = 0;
        }

        int fNameHash;
        if (this.fName != null) {
            fNameHash = this.fName.hashCode();
        } else {
            fNameHash = 0;
        }

        int lNameHash;
        if (this.lName != null) {
            lNameHash = this.lName.hashCode();
        } else {
            lNameHash = 0;
        }

        int dobHash;
        if (this.dob != null) {
            dobHash = this.dob.hashCode();
        } else {
            dobHash = 0;
        }

        int genderHash;
        if (this.gender != null) {
            genderHash = this.gender.hashCode();
        } else {
            genderHash = 0;
        }

        int imageHash;
        if (this.image != null) {
            imageHash = this.image.hashCode();
        } else {
            imageHash = 0;
        }

        int imageLgHash;
        if (this.imageLg != null) {
            imageLgHash = this.imageLg.hashCode();
        } else {
            imageLgHash = 0;
        }

        int imageExtHash;
        if (this.imageExt != null) {
            imageExtHash = this.imageExt.hashCode();
        } else {
            imageExtHash = 0;
        }

        if (this.email != null) {
            emailHash = this.email.hashCode();
        }

        // leftApp contributes 1 when true and 0 when false as the final term.
        byte leftAppHash;
        if (this.leftApp) {
            leftAppHash = 1;
        } else {
            leftAppHash = 0;
        }

        // Combines exactly the fields equals compares, so equal profiles hash equal. Example: only
        // email "a" (hash 97) set and leftApp true gives 97*31+1 = 3008.
        return ((((((((idHash * 31 + fNameHash) * 31 + lNameHash) * 31 + dobHash) * 31 + genderHash) * 31 + imageHash) * 31 + imageLgHash) * 31 + imageExtHash) * 31 + emailHash) * 31 + leftAppHash;
    }

    public int getCreatorStatus() {
        return this.creatorStatus;
    }

    public Date getDob() {
        return this.dob;
    }

    public String getEmail() {
        return this.email;
    }

    public String getGender() {
        return this.gender;
    }

    public String getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getImageExt() {
        return this.imageExt;
    }

    public String getImageLg() {
        return this.imageLg;
    }

    public long getMc() {
        return this.mc;
    }

    public String getPlId() {
        return this.plId;
    }

    public String getPlP() {
        return this.plP;
    }

    public String getPlS() {
        return this.plS;
    }

    public String getScoreM() {
        return this.scoreM;
    }

    public String getScoreW() {
        return this.scoreW;
    }

    public String getToken() {
        return this.token;
    }

    public long getVc() {
        return this.vc;
    }

    public String getfName() {
        return this.fName;
    }

    public String getlName() {
        return this.lName;
    }

    /**
     * lName2 plays no part in equals or hashCode.
     */
    public String getlName2() {
        return this.lName2;
    }

    public boolean isLeftApp() {
        return this.leftApp;
    }

    public void setCreatorStatus(int creatorStatus) {
        this.creatorStatus = creatorStatus;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageExt(String imageExt) {
        this.imageExt = imageExt;
    }

    public void setImageLg(String imageLg) {
        this.imageLg = imageLg;
    }

    /**
     * leftApp feeds equals and hashCode, so changing it while the profile sits in a hash-based
     * collection leaves the profile under its old hash.
     */
    public void setLeftApp(boolean leftApp) {
        this.leftApp = leftApp;
    }

    public void setMc(long mc) {
        this.mc = mc;
    }

    public void setPlId(String plId) {
        this.plId = plId;
    }

    public void setPlP(String plP) {
        this.plP = plP;
    }

    public void setPlS(String plS) {
        this.plS = plS;
    }

    public void setScoreM(String scoreM) {
        this.scoreM = scoreM;
    }

    public void setScoreW(String scoreW) {
        this.scoreW = scoreW;
    }

    /**
     * token is not compared by equals, so changing it never affects equality.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setVc(long vc) {
        this.vc = vc;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public void setlName2(String lName2) {
        this.lName2 = lName2;
    }

}
