/*
 * Extension helpers that duplicate an AnimationVector or overwrite its components from another.
 */
package vectors

import androidx.compose.animation.core.AnimationVector

fun AnimationVector.copy(): AnimationVector = newInstance().also { instance ->
    for (i in 0 until instance.size) {
        instance.set(index = i, value = this[i])
    }
}

fun AnimationVector.copyInto(source: AnimationVector) {
    // Loops over this vector's size, so source must have at least as many components.
    for (i in 0 until this.size) {
        this.set(i, source[i])
    }
}

fun AnimationVector.newInstance(): AnimationVector = newVector()
