/*
 * Keeps one DataReceiver; attach replaces any earlier one, and passing null clears it.
 */
package helper;

import callback.DataReceiver;

/**
 * Holds the screen that takes data handed to the app (a product to buy); nothing in the app hands
 * such data over yet.
 */
public class SharedHelper {
    private DataReceiver receiver;

    public void attach(DataReceiver receiver) {
        this.receiver = receiver;
    }
}
