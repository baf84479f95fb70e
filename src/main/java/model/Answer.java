/*
 * Mutable record with public fields and no checks; strings that are never set stay null.
 */
package model;

/**
 * The answers (up to three) to one interview question, with the question's text q.
 */
public class Answer {

    public int id;
    public String a1;
    public String a2;
    public String a3;
    public String q;

}
