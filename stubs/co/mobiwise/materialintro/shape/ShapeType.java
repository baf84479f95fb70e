package co.mobiwise.materialintro.shape;

/** Stand-in for MaterialIntroView's ShapeType: the shape of the hole in the mask. */
public enum ShapeType {
    CIRCLE, RECTANGLE
}
