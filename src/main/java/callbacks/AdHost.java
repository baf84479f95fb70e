/*
 * Holds a single listener slot; showRewardedAd takes the reward kind as isHint.
 */
package callbacks;

/**
 * An activity that shows rewarded ads and reports them to one listener.
 */
public interface AdHost {

    void setListener(AdListener listener);

    void showRewardedAd(boolean isHint);

}
