package co.mobiwise.materialintro.shape;

/** Stand-in for MaterialIntroView's Focus: how much of the target the hole in the mask shows. */
public enum Focus {
    /**
     * The library's Focus also has ALL, which is missing here.
     */
    MINIMUM, NORMAL
}
