package com.canhub.cropper

import android.net.Uri

/** Stand-in for canhub's CropImageView: the app uses only its nested option kinds and result. */
class CropImageView private constructor() {
    /**
     * The library's Guidelines also has OFF and ON_TOUCH.
     */
    enum class Guidelines { ON }

    enum class CropShape { RECTANGLE }

    /** The cropped image's Uri, or the error that stopped the crop. */
    class CropResult(val uriContent: Uri?, val error: Exception?) {
        val isSuccessful: Boolean get() = error == null
    }
}
