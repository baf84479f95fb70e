/*
 * One callback that receives the uploaded file's download URL as a string.
 */
package upload;

/**
 * Called with the download URL once an upload finishes.
 */
public interface UploadListener {

    void onUploaded(String url);

}
