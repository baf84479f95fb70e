/*
 * Mutable bean of statistics: seventeen int counters, one string and an update date, with a
 * no-argument constructor and plain getters and setters. The date field carries Firestore's
 * ServerTimestamp annotation. Apart from that annotation, no value is derived or checked here.
 * Every field is read and written only through its own accessor pair.
 */
package game.model;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class GameStats {

    /**
     * Every int counter starts at 0 until its setter is called.
     */
    private int db;
    private int hs;
    private int kbc;
    private int ks;
    private int lmDl;
    private int lmi;
    private int mc;
    private int mhr;
    private int mid;
    private int mk;
    private int ms;
    /**
     * The only string field; it stays null until set.
     */
    private String msR;
    private int prmPt;
    private int s1;
    private int s2;
    private int s3;
    private int umc;
    /**
     * With ServerTimestamp, a null value written to Firestore is filled with the server's time,
     * and a read receives the stored time.
     */
    @ServerTimestamp
    private Date upd;

    public int getDb() {
        return db;
    }

    public int getHs() {
        return hs;
    }

    public int getKbc() {
        return kbc;
    }

    public int getKs() {
        return ks;
    }

    public int getLmDl() {
        return lmDl;
    }

    public int getLmi() {
        return lmi;
    }

    public int getMc() {
        return mc;
    }

    public int getMhr() {
        return mhr;
    }

    public int getMid() {
        return mid;
    }

    public int getMk() {
        return mk;
    }

    public int getMs() {
        return ms;
    }

    public String getMsR() {
        return msR;
    }

    public int getPrmPt() {
        return prmPt;
    }

    public int getS1() {
        return s1;
    }

    public int getS2() {
        return s2;
    }

    public int getS3() {
        return s3;
    }

    public int getUmc() {
        return umc;
    }

    public Date getUpd() {
        return upd;
    }

    public void setDb(int db) {
        this.db = db;
    }

    public void setHs(int hs) {
        this.hs = hs;
    }

    public void setKbc(int kbc) {
        this.kbc = kbc;
    }

    public void setKs(int ks) {
        this.ks = ks;
    }

    public void setLmDl(int lmDl) {
        this.lmDl = lmDl;
    }

    public void setLmi(int lmi) {
        this.lmi = lmi;
    }

    public void setMc(int mc) {
        this.mc = mc;
    }

    public void setMhr(int mhr) {
        this.mhr = mhr;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setMk(int mk) {
        this.mk = mk;
    }

    public void setMs(int ms) {
        this.ms = ms;
    }

    public void setMsR(String msR) {
        this.msR = msR;
    }

    public void setPrmPt(int prmPt) {
        this.prmPt = prmPt;
    }

    public void setS1(int s1) {
        this.s1 = s1;
    }

    public void setS2(int s2) {
        this.s2 = s2;
    }

    public void setS3(int s3) {
        this.s3 = s3;
    }

    public void setUmc(int umc) {
        this.umc = umc;
    }

    /**
     * Setting a non-null date means that value is written instead of a server-assigned time.
     */
    public void setUpd(Date upd) {
        this.upd = upd;
    }

}
