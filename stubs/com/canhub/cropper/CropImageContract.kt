package com.canhub.cropper

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Stand-in for canhub's CropImageContract. There is no cropping screen here: the largest centred
 * part of the image with the asked aspect ratio is cut out at once and written to the cache
 * folder in the asked format; its file Uri (or the error) is the result.
 */
class CropImageContract : ActivityResultContract<CropImageContractOptions, CropImageView.CropResult>() {
    /**
     * Because a result is always given here, the launcher never starts createIntent's activity,
     * and the crop runs at once on the thread that calls launch.
     */
    override fun getSynchronousResult(context: Context, input: CropImageContractOptions): SynchronousResult<CropImageView.CropResult> =
        SynchronousResult(crop(context, input))

    override fun createIntent(context: Context, input: CropImageContractOptions): Intent =
        Intent(Intent.ACTION_EDIT, input.uri)

    override fun parseResult(resultCode: Int, intent: Intent?): CropImageView.CropResult =
        CropImageView.CropResult(intent?.data, if (intent?.data == null) Exception("crop cancelled") else null)

    private fun crop(context: Context, options: CropImageContractOptions): CropImageView.CropResult = try {
        val uri = options.uri ?: throw IllegalArgumentException("no image to crop")
        val input = if (uri.scheme == "file") FileInputStream(uri.path) else context.contentResolver.openInputStream(uri)
        val source = input.use { BitmapFactory.decodeStream(it) } ?: throw IllegalArgumentException("cannot read $uri")
        var w = source.width
        var h = source.height
        if (options.aspectX > 0 && options.aspectY > 0) {
            if (w.toLong() * options.aspectY > h.toLong() * options.aspectX) w = h * options.aspectX / options.aspectY
            else h = w * options.aspectY / options.aspectX
        }
        val cropped = Bitmap.createBitmap(source, (source.width - w) / 2, (source.height - h) / 2, w, h)
        val out = File(context.cacheDir, "cropped_" + System.currentTimeMillis() + "." + options.format.name.lowercase())
        FileOutputStream(out).use { cropped.compress(options.format, 90, it) }
        CropImageView.CropResult(Uri.fromFile(out), null)
    } catch (e: Exception) {
        CropImageView.CropResult(null, e)
    }
}

/** Stand-in for canhub's CropImageContractOptions: the image to crop and how to crop it. */
class CropImageContractOptions(val uri: Uri?) {
    var aspectX = 0
        private set
    var aspectY = 0
        private set
    var format = Bitmap.CompressFormat.JPEG
        private set

    fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) = apply {
        aspectX = aspectRatioX
        aspectY = aspectRatioY
    }

    fun setOutputCompressFormat(outputCompressFormat: Bitmap.CompressFormat) = apply { format = outputCompressFormat }

    /** Guidelines and shape belong to the cropping screen, which is not rebuilt here. */
    @Suppress("UNUSED_PARAMETER")
    fun setGuidelines(guidelines: CropImageView.Guidelines) = this

    @Suppress("UNUSED_PARAMETER")
    fun setCropShape(cropShape: CropImageView.CropShape) = this
}

/** Stand-in for canhub's options {} builder function. */
fun options(uri: Uri? = null, builder: CropImageContractOptions.() -> Unit = {}): CropImageContractOptions =
    CropImageContractOptions(uri).apply(builder)
