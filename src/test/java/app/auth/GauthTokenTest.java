/*
 * Checks that GauthToken.parse reads the token and auth only after a gauth| prefix.
 */
package app.auth;

import static org.junit.Assert.*;

import org.junit.Test;

/** Reading a "gauth|{json}" sign-in token. */
public class GauthTokenTest {

    @Test
    public void readsTokenAndAuthAfterThePrefix() {
        GauthToken token = GauthToken.parse("gauth|{\"token\":\"t1\",\"auth\":{\"uid\":\"u1\"}}");
        assertEquals("t1", token.getToken());
        assertEquals("u1", token.getAuth().get("uid"));
    }

    @Test
    public void noPrefixGivesNullAndBadJsonFails() {
        // Without the prefix, parse returns null instead of reading the JSON.
        assertNull(GauthToken.parse("{\"token\":\"t1\"}"));
        // A prefix followed by cut-off JSON throws instead.
        assertThrows(RuntimeException.class, () -> GauthToken.parse("gauth|{\"token\":"));
    }
}
