/*
 * Lifecycle and reward events of a rewarded ad, sent to its host's listener.
 */
package callbacks;

public interface AdListener {

    void onAdReady();

    /** The ad is gone (shown, failed or dismissed). */
    void onAdReset();

    void onRewardEarned(boolean isHint, int amount);

}
