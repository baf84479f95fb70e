/*
 * One read-only call; implementers return the ending of the current text.
 */
package reader;

/**
 * Gives a key the end of the text being typed, so that it can preview the conjunct.
 */
public interface DocReader {

    String getDocumentEndingString();

}
