/*
 * Lets a signed-in player edit the profile kept in a Firestore document: three name fields, a
 * place chosen from a "places" collection, and a square profile picture. onAuthChanged sets
 * profileDocRef and reads the document into profile, which fills the form, then loads the places
 * and hooks them to the first place input. Each save writes only its own fields with
 * SetOptions.merge, so the name save, the place save, the place clear and each image upload leave
 * the other fields alone. A picture goes from the chooser through a 1:1 crop to a local PNG whose
 * path is stored in AppSettings, then to two JPEG uploads in Firebase Storage whose download URLs
 * are merged back into the document. profileDocRef stays null until onAuthChanged sees a user, and
 * profile stays null until the document read succeeds or a place is chosen.
 */
package com.talmelio.bongcrossword

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.canhub.cropper.options
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage
import com.talmelio.v3.widget.ProgressCardView
import app.res.ids.CellDrawables
import app.res.ids.LayoutIds
import app.res.ids.StringRes
import app.res.ids.ViewIds
import bangla.text.BanglaTextHelper
import game.model.UserProfile
import app.crossword.ui.ConfigurableValidationWatcher
import app.puzzle.util.AppSettings
import app.puzzle.util.BitmapScaler
import app.puzzle.util.CommonUtils
import app.puzzle.util.PrefKeys
import app.puzzle.util.PuzzleKeys
import adapter.PlaceAdapter
import upload.UploadListener
import com.talmelio.bongcrossword.BaseActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Implements View.OnClickListener only for the picture button; the other buttons get lambdas in
 * onCreate. Besides the bound views it keeps profile as loaded from Firestore and editedProfile as
 * the scratch copy built on each name save.
 */
class EditProfileActivity : BaseActivity(), View.OnClickListener {

    /**
     * The profile document as read in onAuthChanged; toObject gives null when the document does
     * not exist. selectPlace creates an empty one if needed to hold plId, and the image uploads
     * write their URLs into it.
     */
    private var profile: UserProfile? = null
    /**
     * Set only by onBillingChecked; processNewImage will not use a new picture while it is false.
     */
    private var permissionGranted = false

    private var firstNameView: TextView? = null
    private var lastNameView: TextView? = null
    private var secondLastNameView: TextView? = null

    private var firstNameLayout: TextInputLayout? = null
    private var lastNameLayout: TextInputLayout? = null
    private var secondLastNameLayout: TextInputLayout? = null

    /**
     * Points at the signed-in user's document. savePlace and saveProfile return early while it is
     * null, but the image and clear paths dereference it directly.
     */
    private var profileDocRef: DocumentReference? = null
    private var pickImageView: View? = null
    private var profileImage: ImageView? = null
    private var profileProgress: ProgressCardView? = null
    private var placeProgress: ProgressCardView? = null
    private var scrollView: NestedScrollView? = null

    private val storage = FirebaseStorage.getInstance()
    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Reused for every name save: each call overwrites id, the three names and both image fields
     * before comparing it with profile.
     */
    private val editedProfile = UserProfile()

    /**
     * Absolute path of the last file made by createTempImageFile.
     */
    private var tempImagePath: String? = null

    private var saveButton: Button? = null
    private var savePlaceButton: Button? = null
    private var clearButton: Button? = null

    // UI inputs for selected place
    private var placeNameBnInput: EditText? = null
    private var placeNameEnInput: EditText? = null
    private var placeNameBnLayout: TextInputLayout? = null
    private var placeNameEnLayout: TextInputLayout? = null

    /**
     * Receives the chooser result; only RESULT_OK moves on to cropping, so a cancelled pick ends
     * the flow here.
     */
    private val imagePicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                startCrop(result.data)
            }
        }

    /**
     * Second step of the picture flow: a successful crop hands its content URI to
     * processPickedUri, and an unsuccessful one goes no further.
     */
    private val cropLauncher =
        registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                processPickedUri(result.uriContent)
                result.uriContent
            } else {
                result.error
            }
        }
    /**
     * Opens the chooser through launchGalleryPicker when the runtime permission is granted; a
     * refusal does nothing.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                launchGalleryPicker()
            }
        }

    /**
     * Sets the view's layout height to the display width in pixels, so on a 1080-pixel-wide screen
     * the image area is 1080 pixels tall. It must run after profileImage is bound, since it
     * dereferences it with !!.
     */
    private fun sizeImageToScreen(imageView: ImageView?) {
        val display = getWindowManager().getDefaultDisplay()
        val size = Point()
        display.getSize(size)
        imageView!!.getLayoutParams().height = size.x
    }

    private fun showAlert(message: Int) {
        val builder = AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton(StringRes.ok) { dialog, _ ->
                dialog.dismiss()
            }
        val dialog = builder.create()
        dialog.show()
    }

    private fun showToast(message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Makes taps on the first place input open the places dialog for this list, and enables
     * savePlaceButton once the list has arrived. The documents are passed through unchanged, so a
     * dialog position indexes straight into them.
     */
    private fun bindPlaces(documents: List<DocumentSnapshot>) {
        val labels = mutableListOf<String>()
        for (document in documents) {
            val bn = document.get("bng")
            val en = document.get("eng")
            labels.add("$bn ($en)")
        }

        placeNameBnInput!!.setOnClickListener {
            showPlacesDialog(documents)
        }
        savePlaceButton!!.setEnabled(true)
    }

    /**
     * Shows the places in a RecyclerView inside an AlertDialog. A tap waits 400 ms on the main
     * looper, then calls selectPlace with the tapped position and dismisses the dialog; the
     * listener captures this same documents list, so the position matches what the adapter shows.
     */
    private fun showPlacesDialog(documents: List<DocumentSnapshot>) {
        val builder = AlertDialog.Builder(this)
        val inflater = this.getLayoutInflater()
        val view = inflater.inflate(LayoutIds.placesDialog, null)

        builder.setView(view)
        val dialog = builder.create()

        val recyclerView = view.findViewById<RecyclerView>(ViewIds.placesRecycler)
        recyclerView.setLayoutManager(LinearLayoutManager(this))

        recyclerView.setAdapter(
            PlaceAdapter(
                documents,
                object : PlaceAdapter.OnPlaceClickListener {
                    override fun onPlaceClick(position: Int) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            selectPlace(position, documents)
                            dialog.dismiss()
                        }, 400)
                    }
                })
        )
        dialog.show()
    }

    /**
     * Out-of-range positions are ignored. Only the first place input and plId change, and the
     * second input keeps whatever it held. Without a stored profile, one is begun to hold plId.
     */
    private fun selectPlace(index: Int, documents: List<DocumentSnapshot>) {
        if (index < 0 || index >= documents.size) return
        val selectedDoc = documents[index]
        // A missing bng field shows as the text null, because a Kotlin string template prints a
        // null value that way.
        placeNameBnInput!!.setText("${selectedDoc.get("bng")}")
        if (profile == null) profile = UserProfile()
        profile!!.plId = selectedDoc.id
        placeNameBnLayout!!.setErrorEnabled(false)
    }

    /**
     * Builds a chooser whose main entry is ACTION_GET_CONTENT for any image type, with ACTION_PICK
     * on external media added as an extra choice. It is called from the permission callback after
     * a grant, so it makes no permission check of its own.
     */
    private fun launchGalleryPicker() {
        val getContentIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
        }

        val pickIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ).apply {
            type = "image/*"
        }

        val chooser = Intent.createChooser(
            getContentIntent,
            getString(StringRes.selectImage)
        )
        chooser.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            arrayOf(pickIntent)
        )

        imagePicker.launch(chooser)
    }

    /**
     * Builds the same chooser as launchGalleryPicker. When requestStoragePermission returns true
     * the chooser opens at once; otherwise permissionLauncher, which is passed in, opens it
     * through launchGalleryPicker if its request is granted.
     */
    private fun launchPickerWithPermission() {
        val getContentIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
        }

        val pickIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ).apply {
            type = "image/*"
        }

        val chooser = Intent.createChooser(
            getContentIntent,
            getString(StringRes.selectImage)
        )
        chooser.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            arrayOf(pickIntent)
        )

        if (requestStoragePermission(permissionLauncher)) {
            imagePicker.launch(chooser)
        }
    }

    private fun showImageOptions() {
        val builder = AlertDialog.Builder(this)

        // The delete choice is offered only when profile has a non-empty image URL, so which == 1
        // can only come from the two-item list. A null profile counts as having no image.
        val currentImage = if (profile == null) "" else profile!!.image
        val options = if (TextUtils.isEmpty(currentImage)) {
            arrayOf<CharSequence>(getString(StringRes.pickFromGallery))
        } else {
            arrayOf<CharSequence>(
                getString(StringRes.pickFromGallery),
                getString(StringRes.deleteImage)
            )
        }

        // Each handled choice also logs an analytics event with an empty bundle.
        builder.setItems(options) { _, which ->
            when (which) {
                0 -> {
                    launchPickerWithPermission()
                    val bundle = Bundle()
                    FirebaseAnalytics.getInstance(this)
                        .logEvent("pick_img_gallery", bundle)
                }

                1 -> {
                    deleteProfileImage()
                    val bundle = Bundle()
                    FirebaseAnalytics.getInstance(this).logEvent("del_img", bundle)
                }

                else -> {
                }
            }
        }

        builder.create().show()
    }

    /**
     * The base class's billing callback is what drives permissionGranted, which gates
     * processNewImage.
     */
    override fun onBillingChecked(granted: Boolean) {
        permissionGranted = granted
    }

    /**
     * Reads the local file path from AppSettings, not the URLs in profile, and passes the view's
     * current height as both requested sizes to decodeSampledFile. populateProfile posts it 500 ms
     * after filling the form, and it also runs after the large upload and after a delete. With no
     * stored path the default avatar is shown.
     */
    private fun loadProfileImage() {
        val imageSize = profileImage!!.height
        val imagePath = AppSettings.getInstance().getProfileImagePath(this)
        if (!TextUtils.isEmpty(imagePath)) {
            // Load higher-resolution bitmap for the main profile image
            val bitmap = CommonUtils.decodeSampledFile(imagePath, imageSize, imageSize)
            profileImage!!.setImageBitmap(bitmap)
        } else {
            profileImage!!.setImageResource(CellDrawables.defaultAvatar)
        }
    }

    // load smaller thumb image
    private fun loadProfileImageSmall() {
        // Uses the same stored path as loadProfileImage but asks for a fixed 50 by 50, so it does
        // not depend on the view having a measured height; onCreate calls it before layout.
        val imagePath = AppSettings.getInstance().getProfileImagePath(this)
        if (!TextUtils.isEmpty(imagePath)) {
            val bitmap = CommonUtils.decodeSampledFile(imagePath, 50, 50)
            profileImage!!.setImageBitmap(bitmap)
        } else {
            profileImage!!.setImageResource(CellDrawables.defaultAvatar)
        }
    }

    /**
     * Writes plP from the first place input, plS from the second and plId from profile into the
     * user's document with merge, so name and image fields are kept. profile must be non-null
     * here; selectPlace creates it when a place is chosen. The button and progress card are
     * restored on completion either way, and only success shows a toast.
     */
    private fun savePlace() {
        if (!validatePlace()) return
        val ref = profileDocRef ?: return

        val data: MutableMap<String, Any> = HashMap()

        // Read values from the EditText inputs
        data["plP"] = placeNameBnInput!!.text.toString()
        data["plS"] = placeNameEnInput!!.text.toString()
        data["plId"] = profile!!.plId

        savePlaceButton!!.isEnabled = false
        placeProgress!!.setProgress(true)

        ref.set(data, SetOptions.merge())
            .addOnCompleteListener { _ ->
                savePlaceButton!!.isEnabled = true
                placeProgress!!.setProgress(false)
            }
            .addOnSuccessListener { _ ->
                showToast(StringRes.placeSaved)
            }
    }

    private fun saveProfile() {
        // Invalid names stop the save before anything is written, and a missing document reference
        // ends it quietly.
        if (!validateProfile()) return
        val ref = profileDocRef ?: return

        val currentUser = FirebaseAuth.getInstance().getCurrentUser()
        // Requires a signed-in user; the same uid is also written into the document below.
        editedProfile.id = currentUser!!.uid

        // Null text becomes an empty string; the same happens for each name below.
        var name = firstNameView!!.getText()
        if (name == null) {
            name = ""
        }
        editedProfile.setfName(name.toString())

        var lastName = lastNameView!!.getText()
        if (lastName == null) {
            lastName = ""
        }
        editedProfile.setlName(lastName.toString())

        var lastName2 = secondLastNameView!!.getText()
        if (TextUtils.isEmpty(lastName2)) {
            lastName2 = ""
        }
        editedProfile.setlName2(lastName2.toString())

        // profile must already be loaded here. Copying both image fields from it means the
        // comparison below depends only on id and the names, as far as UserProfile's equals
        // compares them.
        editedProfile.image = profile!!.image
        editedProfile.imageLg = profile!!.imageLg

        // Only the first and last names are cached in AppSettings, and only when editedProfile
        // differs from profile; lName2 goes only to the document. The cache is written before the
        // Firestore call and does not wait for its outcome.
        if (editedProfile != profile) {
            AppSettings.getInstance().setFirstName(this, editedProfile.getfName())
            AppSettings.getInstance().setLastName(this, editedProfile.getlName())
        }

        scrollView!!.fullScroll(View.FOCUS_DOWN)

        // Only id and the three names are sent; merge leaves place and image fields in the
        // document as they are.
        val data: MutableMap<String, Any> = HashMap()
        data["id"] = currentUser.uid
        data["fName"] = editedProfile.getfName()
        data["lName"] = editedProfile.getlName()
        data["lName2"] = editedProfile.getlName2()

        saveButton!!.isEnabled = false
        profileProgress!!.setProgress(true)

        // The listeners are scoped to this activity, so they are dropped if it stops before the
        // write finishes; completion restores the button and progress card whether the write
        // succeeded or not.
        ref.set(data, SetOptions.merge())
            .addOnCompleteListener(this) { _ ->
                saveButton!!.isEnabled = true
                profileProgress!!.setProgress(false)
            }
            .addOnFailureListener(this) { _ ->
                showToast(StringRes.saveFailed)
            }
            .addOnSuccessListener(this) { _ ->
                showToast(StringRes.profileSaved)
            }
    }

    /**
     * Fills the form from profile. A null user requests finish, and profile is still checked
     * afterwards; with no profile loaded no field is filled.
     */
    private fun populateProfile(currentUser: FirebaseUser?) {
        if (currentUser == null) {
            finish()
        }

        if (profile != null) {
            firstNameView!!.setText(profile!!.getfName())
            lastNameView!!.setText(profile!!.getlName())
            val lastName2 = if (TextUtils.isEmpty(profile!!.getlName2())) "" else profile!!.getlName2()

            secondLastNameView!!.setText(lastName2)

            // A creatorStatus of 665 disables the three name fields and shows creatorNotice; the
            // place fields and saveButton are not affected by this check.
            if (profile!!.creatorStatus == 665) {
                // Disable editing for restricted creators
                firstNameView!!.isEnabled = false
                lastNameView!!.isEnabled = false
                secondLastNameView!!.isEnabled = false

                // Show the restricted status indicator
                findViewById<View>(ViewIds.creatorNotice).visibility = View.VISIBLE
            }

            // Posted on the activity's handler 500 ms later, so loadProfileImage uses whatever
            // height the view has at that moment.
            handler.postDelayed({ -> loadProfileImage() }, 500)

            placeNameBnInput!!.setText(profile!!.plP)
            placeNameEnInput!!.setText(profile!!.plS)
            // saveButton is enabled once the form holds the loaded values.
            saveButton!!.isEnabled = true
        }
    }

    /**
     * Starts two uploads from one bitmap without waiting between them, so they can finish in
     * either order. The first sends the bitmap itself as JPEG quality 80 to the imageLg field; its
     * listener stores the URL in profile and reloads the image. The second sends a 100 by 100
     * copy, scaled without filtering, as JPEG quality 100 to the image field.
     */
    private fun uploadBitmaps(bitmap: Bitmap) {
        // Upload high-res image first
        var baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        var data = baos.toByteArray()
        var fileName = getString(StringRes.profileImageLgFile)
        uploadBytes(
            data,
            fileName,
            "imageLg",
            UploadListener { url -> profile!!.imageLg = url; loadProfileImage() })

        // Upload low-res/thumbnail image after
        val smallBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false)
        val baosSmall = ByteArrayOutputStream()
        smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baosSmall)
        val dataSmall = baosSmall.toByteArray()
        fileName = getString(StringRes.profileImageFile)
        uploadBytes(
            dataSmall,
            fileName,
            "image",
            UploadListener { url -> profile!!.image = url })
    }

    /**
     * Stores data at the base path, then "/", the folder string, the user id, "/" and fileName;
     * the folder string is joined to the uid with no separator added. After a successful upload it
     * fetches the download URL, merges it into the document under dbRef and calls the listener
     * without waiting for that write. A failed upload is only logged under the tag UP.
     */
    private fun uploadBytes(data: ByteArray, fileName: String, dbRef: String, listener: UploadListener) {
        val path = PuzzleKeys.getBasePath(this)
        val absPath: String =
            path + "/" + getString(StringRes.profileImageFolder) + FirebaseAuth.getInstance().currentUser!!.uid + "/" + fileName
        val ref = storage.getReference(absPath)
        ref.putBytes(data).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                ref.downloadUrl.addOnSuccessListener(this) { uri: Uri ->
                    val update: MutableMap<String, Any> = HashMap(1)
                    update[dbRef] = uri.toString()
                    profileDocRef!!.set(update, SetOptions.merge())
                    listener.onUploaded(uri.toString())
                }
            } else {
                Log.d("UP", "Err:" + task.exception)
            }
        }
    }

    /**
     * File.createTempFile inserts a generated part between prefix and .png, so each call makes a
     * new file in the app's private files directory; its path is also kept in tempImagePath.
     */
    private fun createTempImageFile(prefix: String): File {
        val storageDir = getFilesDir()
        val imageFile = File.createTempFile(prefix, ".png", storageDir)
        tempImagePath = imageFile.absolutePath
        return imageFile!!
    }

    /**
     * Regenerates a name avatar from the first name, removes both image fields from the document
     * with FieldValue.delete, and nulls them in profile. The document write is not awaited, and
     * the reload reads its path from AppSettings rather than from profile.
     */
    private fun deleteProfileImage() {
        CommonUtils.getInstance().createNameAvatar(this, profile!!.getfName())

        val updates = HashMap<String, Any>(2)
        updates["image"] = FieldValue.delete()
        updates["imageLg"] = FieldValue.delete()

        profileDocRef!!.set(updates, SetOptions.merge())
        profile!!.image = null
        profile!!.imageLg = null
        loadProfileImage()
    }

    /**
     * Without permission, the bitmap is held in an indefinite Snackbar whose Retry calls this
     * method again with the same bitmap. permissionGranted changes only through
     * onBillingChecked, so Retry keeps showing the Snackbar until that callback reports a grant.
     */
    private fun processNewImage(bitmap: Bitmap?) {
        if (!permissionGranted) {
            val snack = Snackbar.make(
                findViewById(ViewIds.snackbarRoot),
                getString(StringRes.permissionRequired),
                Snackbar.LENGTH_INDEFINITE
            )
            snack.setAction(StringRes.retry) { _ ->
                snack.dismiss()
                processNewImage(bitmap)
            }
            snack.setActionTextColor(0xFFFFD54F.toInt())
            snack.show()
            return
        }
        // Any failure while creating or writing the file is swallowed here; the check below
        // decides the outcome instead.
        var dstFile: File? = null
        try {
            dstFile = createTempImageFile("c-profile")
            saveBitmapToFile(bitmap, dstFile)
        } catch (ignore: Exception) {
        }

        // Fails when no file was made, the file does not exist, or there was no bitmap.
        if (dstFile == null || !dstFile.exists() || bitmap == null) {
            Toast.makeText(this, StringRes.imageSaveFailed, Toast.LENGTH_LONG).show()
        } else {
            // Storing the path here is what loadProfileImage and loadProfileImageSmall read
            // afterwards.
            AppSettings.getInstance().saveProfileImagePath(this, dstFile.absolutePath)

            // The scaled bitmap is the one shown and uploaded, while the PNG on disk keeps the
            // cropped bitmap at its full size.
            val thumbBitmap = BitmapScaler.scaleDown(bitmap)
            profileImage!!.setImageBitmap(thumbBitmap)

            uploadBitmaps(thumbBitmap!!) // High-res first
        }
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect. Errors are printed and not
     * passed on; processNewImage checks afterwards that the file exists.
     */
    private fun saveBitmapToFile(bitmap: Bitmap?, file: File) {
        try {
            val out: OutputStream = FileOutputStream(file)
            bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing while the first place input is empty. Otherwise it deletes plP, plS and plId
     * from the document with merge, and empties both inputs only after the write succeeds.
     * Completion restores clearButton and the place progress card either way.
     */
    private fun clearPlace() {
        if (TextUtils.isEmpty(placeNameBnInput!!.text.toString())) return

        val data: MutableMap<String, Any> = HashMap()
        data["plP"] = FieldValue.delete()
        data["plS"] = FieldValue.delete()
        data["plId"] = FieldValue.delete()

        clearButton!!.isEnabled = false
        placeProgress!!.setProgress(true)

        profileDocRef!!.set(data, SetOptions.merge())
            .addOnCompleteListener(this) { _ ->
                clearButton!!.isEnabled = true
                placeProgress!!.setProgress(false)
            }
            .addOnFailureListener(this) { _ ->
                showToast(StringRes.saveFailed)
            }
            .addOnSuccessListener(this) { _ ->
                placeNameBnInput?.setText(null)
                placeNameEnInput?.setText(null)
                showToast(StringRes.placeCleared)
            }
    }

    /**
     * Turning errors off on the three name layouts clears earlier messages before validateProfile
     * checks the fields again.
     */
    private fun setErrorsEnabled(enabled: Boolean) {
        firstNameLayout!!.setErrorEnabled(enabled)
        lastNameLayout!!.setErrorEnabled(enabled)
        secondLastNameLayout!!.setErrorEnabled(enabled)
    }

    /**
     * The first place input must be non-empty. The second may be empty, in which case the form
     * passes; when it has text it must pass isBengaliWordWithSpace with true. A failure sets that
     * layout's error, focuses the field, shakes it for 750 ms and returns false.
     */
    private fun validatePlace(): Boolean {
        placeNameBnLayout!!.setErrorEnabled(false)
        placeNameEnLayout!!.setErrorEnabled(false)

        if (TextUtils.isEmpty(placeNameBnInput!!.text.toString())) {
            placeNameBnLayout!!.setErrorEnabled(true)
            placeNameBnLayout!!.setError(getString(StringRes.placeRequired))
            placeNameBnInput!!.requestFocus()
            YoYo.with(Techniques.Shake).duration(750).playOn(placeNameBnInput)
            return false
        }
        if (TextUtils.isEmpty(placeNameEnInput!!.text.toString())) {
            return true
        }
        if (TextUtils.isEmpty(placeNameEnInput!!.text.toString())) {
            return true
        }

        val bnHelper = BanglaTextHelper.getInstance()
        if (!bnHelper.isBengaliWordWithSpace(placeNameEnInput!!.text, true)) {

            placeNameEnLayout!!.setErrorEnabled(true)
            placeNameEnLayout!!.setError(getString(StringRes.placeNameError))
            placeNameEnInput!!.requestFocus()
            YoYo.with(Techniques.Shake).duration(750).playOn(placeNameEnInput)
            return false
        }
        return true
    }

    /**
     * Checks the fields in order and stops at the first failure, which gets the error, focus and a
     * 750 ms shake. First and last names must be non-empty and pass isBengaliWordWithSpace with
     * false; the second last name is checked only when it has text, and it reuses the last-name
     * error message.
     */
    private fun validateProfile(): Boolean {
        setErrorsEnabled(false)

        val bnHelper = BanglaTextHelper.getInstance()

        if (TextUtils.isEmpty(firstNameView!!.getText()) || !bnHelper.isBengaliWordWithSpace(
                firstNameView!!.getText(),
                false
            )
        ) {
            firstNameLayout!!.setErrorEnabled(true)
            firstNameLayout!!.setError(getString(StringRes.firstNameError))
            firstNameView!!.requestFocus()

            YoYo.with(Techniques.Shake).duration(750).playOn(firstNameView)
            return false
        }

        if (TextUtils.isEmpty(lastNameView!!.getText()) || !bnHelper.isBengaliWordWithSpace(
                lastNameView!!.getText(),
                false
            )
        ) {
            lastNameLayout!!.setErrorEnabled(true)
            lastNameLayout!!.setError(getString(StringRes.lastNameError))
            lastNameView!!.requestFocus()

            YoYo.with(Techniques.Shake).duration(750).playOn(lastNameView)
            return false
        }

        if (!TextUtils.isEmpty(secondLastNameView!!.getText()) && !bnHelper.isBengaliWordWithSpace(
                secondLastNameView!!.getText(),
                false
            )
        ) {
            secondLastNameLayout!!.setErrorEnabled(true)
            secondLastNameLayout!!.setError(getString(StringRes.lastNameError))
            secondLastNameView!!.requestFocus()

            YoYo.with(Techniques.Shake).duration(750).playOn(secondLastNameView)
            return false
        }

        return true
    }

    override fun onAdsEnabledChanged(adsEnabled: Boolean) {
    }

    /**
     * Runs on each sign-in change. With a user, it points profileDocRef at the uid's document in
     * the collection named by PrefKeys.accountsKey, reads it and fills the form on success. It
     * also starts a separate places query sorted by nmsrt; the two reads are independent, so
     * either may finish first.
     */
    override fun onAuthChanged(auth: FirebaseAuth) {
        super.onAuthChanged(auth)
        val currentUser = auth.getCurrentUser()
        if (currentUser != null) {
            profileDocRef = firestore.collection(PrefKeys.getInstance().accountsKey())
                .document(currentUser.uid)
            profileDocRef!!.get().addOnCompleteListener(
                this,
                { task: Task<DocumentSnapshot> ->
                    if (task.isSuccessful) {
                        // A failed read leaves profile as it was and does not fill the form.
                        profile = task.result.toObject(
                            UserProfile::class.java
                        )
                        populateProfile(currentUser)
                    }
                })

            // Load places list
            firestore.collection("places").orderBy("nmsrt").get()
                .addOnSuccessListener(this) { querySnapshot ->
                    bindPlaces(
                        querySnapshot.documents
                    )
                }
        } else {
            // Without a user, populateProfile requests finish.
            populateProfile(currentUser)
        }
    }

    /**
     * Back closes the activity directly, as the toolbar's home arrow does.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Only the picture button is registered with this listener.
     */
    public override fun onClick(v: View) {
        if (v.id == ViewIds.pickImage) {
            showImageOptions()
        }
    }

    /**
     * Binds the views and their handlers; profile data arrives later through onAuthChanged.
     * profileImage must be found before sizeImageToScreen and loadProfileImageSmall, both of which
     * dereference it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityEditProfile)

        val toolbar = findViewById<View>(ViewIds.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val ab = getSupportActionBar()!!
        ab.setDisplayHomeAsUpEnabled(true)

        placeProgress = findViewById<ProgressCardView>(ViewIds.placeProgress)
        profileProgress = findViewById<ProgressCardView>(ViewIds.profileProgress)
        firstNameView = findViewById<View>(ViewIds.firstName) as TextView
        lastNameView = findViewById<View>(ViewIds.lastName) as TextView
        secondLastNameView = findViewById<View>(ViewIds.secondLastName) as TextView

        firstNameLayout = findViewById<View>(ViewIds.firstNameLayout) as TextInputLayout
        lastNameLayout = findViewById<View>(ViewIds.lastNameLayout) as TextInputLayout
        secondLastNameLayout = findViewById<View>(ViewIds.secondLastNameLayout) as TextInputLayout

        // Each name field gets a ConfigurableValidationWatcher on its own layout, with the same
        // error text that validateProfile uses.
        firstNameView!!.addTextChangedListener(
            ConfigurableValidationWatcher(
                firstNameLayout, getString(StringRes.firstNameError),
                false
            )
        )
        lastNameView!!.addTextChangedListener(
            ConfigurableValidationWatcher(
                lastNameLayout, getString(StringRes.lastNameError),
                false
            )
        )
        secondLastNameView!!.addTextChangedListener(
            ConfigurableValidationWatcher(
                secondLastNameLayout, getString(StringRes.lastNameError), false
            )
        )

        saveButton = findViewById<Button>(ViewIds.saveButton)
        saveButton?.setOnClickListener { view -> saveProfile() }

        savePlaceButton = findViewById<Button>(ViewIds.savePlaceButton)
        savePlaceButton?.setOnClickListener { view -> savePlace() }

        clearButton = findViewById<Button>(ViewIds.clearPlaceButton)
        clearButton?.setOnClickListener { view -> clearPlace() }

        placeNameBnInput = findViewById<EditText>(ViewIds.placeNameBn)
        placeNameEnInput = findViewById<EditText>(ViewIds.placeNameEn)

        placeNameBnLayout = findViewById<TextInputLayout>(ViewIds.placeNameBnLayout)
        placeNameEnLayout = findViewById<TextInputLayout>(ViewIds.placeNameEnLayout)

        // Only the second place input gets a watcher; the first is filled by selectPlace from the
        // dialog.
        placeNameEnInput?.addTextChangedListener(
            ConfigurableValidationWatcher(
                findViewById<TextInputLayout>(ViewIds.placeNameEnLayout),
                getString(StringRes.placeNameError), false
            )
        )

        scrollView = findViewById<View>(ViewIds.scrollView) as NestedScrollView
        pickImageView = findViewById(ViewIds.pickImage)

        profileImage = findViewById<View>(ViewIds.profileImage) as ImageView

        findViewById<View>(ViewIds.infoButton).setOnClickListener { view -> showAlert(StringRes.infoMessage) }
        findViewById<View>(ViewIds.moreInfoButton).setOnClickListener { view -> showAlert(StringRes.moreInfoMessage) }

        sizeImageToScreen(profileImage)

        pickImageView?.setOnClickListener(this)

        loadProfileImageSmall()

        FirebaseAnalytics.getInstance(this)
            .setCurrentScreen(this, "EditProfile", "EditProfile")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Created when the activity is constructed, on that thread's looper, so it exists before
     * populateProfile posts to it.
     */
    private val handler = Handler()

    /**
     * Decodes the cropped image's URI into a full-size bitmap through MediaStore and passes it on.
     * A null URI is logged and decoding errors are swallowed, so either case ends the flow without
     * a message.
     */
    private fun processPickedUri(uri: Uri?) {
        try {
            if (uri != null) {
                processNewImage(
                    MediaStore.Images.Media.getBitmap(getContentResolver(), uri)
                )
            } else {
                Log.d("PICKERERR", "Bitmap is null")
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Opens the cropper on the picked URI with guidelines, a rectangle frame, PNG output and a
     * fixed 1:1 ratio, so the result is square. A result without a data URI starts nothing.
     */
    private fun startCrop(pickedData: Intent?) {
        pickedData?.data?.let { uri ->
            cropLauncher.launch(
                options(uri) {
                    setGuidelines(CropImageView.Guidelines.ON)
                    setCropShape(CropImageView.CropShape.RECTANGLE)
                    setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                    setAspectRatio(1, 1)
                }
            )
        }
    }

    companion object {
        const val FLAG_LIMIT: Int = 8
    }
}
