package co.mobiwise.materialintro.shape;

/** Stand-in for MaterialIntroView's FocusGravity: where on the target the focus sits. */
public enum FocusGravity {
    /**
     * The library's FocusGravity also has LEFT and RIGHT, which are missing here.
     */
    CENTER
}
