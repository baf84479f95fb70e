/*
 * Checks how SetMutation and VerifyMutation change a Document. setWithStamp builds a set whose
 * value holds only name, with "at" listed separately. The tests show what happens to at: a remote
 * apply takes it from the MutationResult's transform results, and a local apply stores a
 * placeholder map in it. Versions v1 and v2 tell whether a document took the server version or
 * kept its own.
 */
package store.mutation;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import model.Document;
import model.DocumentKey;
import model.ObjectValue;
import org.junit.Test;
import time.Timestamp;
import value.Value;

/** Set and verify mutations applied to a client's document. */
public class MutationTest {

    private final DocumentKey key = new DocumentKey("rooms/r1");
    private final Timestamp v1 = new Timestamp(100, 0);
    private final Timestamp v2 = new Timestamp(200, 0);

    private SetMutation setWithStamp(Precondition precondition) {
        ObjectValue value = new ObjectValue(Collections.singletonMap("name", new Value("x")));
        // "at" is not in the value; the tests below show it filled from transform results or a
        // placeholder.
        return new SetMutation(key, value, precondition, Arrays.asList("at"));
    }

    @Test
    public void remoteSetTakesServerVersionAndTransformResults() {
        Document doc = new Document(key);
        SetMutation set = setWithStamp(Precondition.NONE);
        // The single transform result v2 is the one written into "at".
        set.applyToRemoteDocument(doc, new MutationResult(v2, Arrays.asList(new Value(v2))));
        assertEquals(v2, doc.getVersion());
        assertEquals(new Value("x"), doc.getData().get("name"));
        assertEquals(new Value(v2), doc.getData().get("at"));
        // Applying does not add "at" to the mutation's own value.
        assertNull(set.getValue().get("at"));
    }

    @Test
    public void localSetKeepsVersionAndHoldsTimestampPlaceholder() {
        Document doc = new Document(key).toFoundDocument(v1, new ObjectValue(Collections.singletonMap("at", new Value("old"))));
        // The local apply returns null here and keeps v1, not the write time v2.
        assertNull(setWithStamp(Precondition.NONE).applyToLocalView(doc, null, v2));
        assertEquals(v1, doc.getVersion());
        // The placeholder records the local write time v2 and the field's previous value "old".
        Map placeholder = (Map) doc.getData().get("at").get();
        assertEquals(v2, placeholder.get("__local_write_time__"));
        assertEquals(new Value("old"), placeholder.get("__previous_value__"));
    }

    @Test
    public void localSetLeavesDocumentWhenPreconditionFails() {
        Document doc = new Document(key);
        FieldMask mask = new FieldMask();
        // exists(true) fails on a missing document, so the given mask instance comes back and the
        // document is left unfound.
        assertSame(mask, setWithStamp(Precondition.exists(true)).applyToLocalView(doc, mask, v2));
        assertFalse(doc.isFoundDocument());
    }

    @Test
    public void verifyNeverApplies() {
        VerifyMutation verify = new VerifyMutation(key, Precondition.exists(true));
        // Both apply paths of a verify mutation throw AssertionError, remote and local alike.
        assertThrows(AssertionError.class, () -> verify.applyToRemoteDocument(new Document(key), new MutationResult(v2, null)));
        assertThrows(AssertionError.class, () -> verify.applyToLocalView(new Document(key), null, v2));
    }
}
