/*
 * Sends a file by HTTP PUT through OkHttp, with the identity in an x-amz-meta-identity header, and
 * reports the outcome both to UploadCallback and as the return value. The call blocks, so on
 * Android it has to run off the main thread.
 */
package upload

import android.content.Context
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/** Uploads files to S3 under [path], the bucket and prefix. */
class AmplifyTransferUtility(context: Context, private val callback: UploadCallback, private val path: String, private val identity: String) {
    interface UploadCallback {
        fun onUploadComplete(imageUrl: String)
        fun onUploadFailed()
    }

    /** Returns the uploaded file's address, or "" when the upload failed. */
    fun uploadFile(file: File): String {
        val url = endpoint + path + file.name
        val request = Request.Builder().url(url).header("x-amz-meta-identity", identity)
            .put(RequestBody.create(MediaType.parse("image/jpeg"), file)).build()
        try {
            // use closes the response; a non-2xx status and an IOException both end in
            // onUploadFailed.
            if (OkHttpClient().newCall(request).execute().use { it.isSuccessful }) {
                callback.onUploadComplete(url)
                return url
            }
        } catch (e: IOException) {
        }
        callback.onUploadFailed()
        return ""
    }

    companion object {
        @JvmField
        var endpoint = "https://s3.amazonaws.com/"
    }
}
