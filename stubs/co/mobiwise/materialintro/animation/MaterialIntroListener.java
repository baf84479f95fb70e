package co.mobiwise.materialintro.animation;

/** Stand-in for MaterialIntroView's listener: told when the user dismisses the showcase. */
public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
