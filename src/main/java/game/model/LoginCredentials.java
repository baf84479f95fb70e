/*
 * Mutable bean holding an email, a token and an int prm, with plain getters and setters and no
 * validation.
 */
package game.model;

public class LoginCredentials {

    private   String email;
    /**
     * Defaults to 0 until setPrm is called.
     */
    private   int    prm;
    private   String token;

    public String getEmail() {
        return this.email;
    }

    public int getPrm() {
        return this.prm;
    }

    public String getToken() {
        return this.token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPrm(int prm) {
        this.prm = prm;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
