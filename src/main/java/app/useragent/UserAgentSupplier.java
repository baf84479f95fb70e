/*
 * Supplies the user agent string; implementations decide how it is built.
 */
package app.useragent;

public interface UserAgentSupplier {

    String getUserAgent();

}
