/*
 * Callback for when the billing connection is ready.
 */
package app.billing;

public interface BillingConnectionListener {

    void onConnected();

}
