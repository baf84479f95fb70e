package androidx.compose.animation.core

/**
 * Stand-in for Compose's AnimationVector: a vector of floats. size, get, set and newVector are
 * internal in the real library; vectors/VectorUtils.kt calls them, so they are public here.
 */
open class AnimationVector(vararg values: Float) {
    private val values = values.copyOf()

    val size: Int get() = values.size

    operator fun get(index: Int): Float = values[index]

    operator fun set(index: Int, value: Float) {
        values[index] = value
    }

    /** A zeroed vector of the same size. */
    fun newVector(): AnimationVector = AnimationVector(*FloatArray(size))
}
