/*
 * Turns a "gauth|"-prefixed string into an immutable pair of a token string and an auth map, both
 * read from the JSON after the prefix; any other string yields null.
 */
package app.auth;

import java.io.IOException;
import java.util.Map;

public class GauthToken {
    private final String token;
    private final Map auth;

    public GauthToken(String token, Map auth) {
        this.token = token;
        this.auth = auth;
    }

    /**
     * Parses a string of the form "gauth|{json}"; returns null when the prefix is missing.
     */
    public static GauthToken parse(String value) {
        if (!value.startsWith("gauth|")) {
            return null;
        }
        // Index 6 is the length of "gauth|", so "gauth|{}" leaves "{}" to parse.
        String json = value.substring(6);
        try {
            Map map = JsonParser.parse(json);
            String token = (String) map.get("token");
            Map auth = (Map) map.get("auth");
            return new GauthToken(token, auth);
        } catch (IOException e) {
            // Wraps the checked parse failure in an unchecked exception, so callers of parse need
            // not declare IOException.
            throw new RuntimeException("Failed to parse gauth token", e);
        }
    }

    public Map getAuth() {
        return auth;
    }

    public String getToken() {
        return token;
    }
}
