/*
 * Sends a queued JSON POST from a WorkManager worker, first uploading a local image when the
 * body's nested payload points to one. buildRequest writes the URL, headers, body and upload
 * settings into the input data that doWork reads back under the same keys. If the payload names a
 * relative image path, doWork compresses that file, uploads it with AmplifyTransferUtility, turns
 * the returned URL into an object key with extractObjectKey, and rebuilds the body from a
 * PostContract. The body then goes out through the Retrofit PostApi. Success shows a toast and
 * finishes; failure shows a toast and asks for a retry while runAttemptCount is below 5.
 */
package zalrotix.sol

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import api.PostContract
import api.PostPayload
import api.TestApiClient
import id.zelory.compressor.Compressor
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject
import org.json.JSONTokener
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url
import upload.AmplifyTransferUtility

class OfflinePostRequestWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {

        val url = inputData.getString("url")
        val headersKeys = inputData.getStringArray("headers keys")
        val headersValues = inputData.getStringArray("headers vals")
        var body: String? = inputData.getString("body")
        // The body must be the text of a JSON object, or this cast throws and doWork does not
        // return a Result.
        val obj1 = JSONTokener(body).nextValue() as JSONObject
        if (obj1.has("payload")) {
            val payloadString = obj1.getString("payload")
            // The payload is kept as a string that holds JSON, so it is parsed a second time.
            val obj2 = JSONTokener(payloadString).nextValue() as JSONObject
            // The string "null" marks a missing image, so an image whose value is literally "null"
            // is treated the same way.
            val filePath: String = if (obj2.has("image")) {
                obj2.getString("image")
            } else {
                "null"
            }
            // A relative image path means a local file that still has to be uploaded
            if (filePath != "null" && !Uri.parse(filePath).isAbsolute){
                val bucket = inputData.getString("bucket")
                val imagePrefix = inputData.getString("imagePrefix")
                // The bucket and prefix are joined with no separator between them.
                val path = "$bucket$imagePrefix"
                val transferUtility = AmplifyTransferUtility(applicationContext, object: AmplifyTransferUtility.UploadCallback{
                    override fun onUploadComplete(imageUrl: String) {
                        println("\n✅ upload complete: $imageUrl")
                        println(imageUrl)
                    }
                    override fun onUploadFailed() {
                        println("\n❌ upload failed")
                        println("Failed")
                    }
                }, path, inputData.getString("identity") ?: "")
                var file = File(filePath)
                // This temp file only gives the var a starting value; the compression step deletes
                // it once it has the compressed file.
                var imageFile = File.createTempFile("test", "0")

                // runBlocking holds this background worker thread until compression ends, so the
                // upload below always gets the compressed file.
                runBlocking {
                    withContext(coroutineContext) {
                        listOf(
                            async { imageFile = Compressor.compress(applicationContext, file, Dispatchers.IO).also { imageFile.delete() }
                            }
                        ).awaitAll()
                    }
                }
                val objectKey = extractObjectKey(transferUtility.uploadFile(imageFile), inputData.getString("bucket"), inputData.getString("poolRegion"), inputData.getString("region"))
                // The compressed copy is removed after the upload; the source file at filePath is
                // kept.
                imageFile.delete()
                val payload = PostPayload("","")
                payload.objectKey = objectKey // set object key
                payload.body = if (obj2.has("body")) obj2.getString("body") else "null" // set body
                val contract = PostContract(payload, 0, 0, 0, 0, "[0]")
                contract.payload = payload // set payload
                // Each id field is parsed from a string and defaults to 0 when absent; a
                // non-numeric value makes parseInt throw.
                contract.parentEntityType = if (obj1.has("parent_entity_type"))  Integer.parseInt(obj1.getString("parent_entity_type")) else 0 // set parent entity type
                contract.entityType = if (obj1.has("entity_type")) Integer.parseInt(obj1.getString("entity_type")) else 0 // set entity type
                contract.parentEntityId = if (obj1.has("parent_entity_id")) Integer.parseInt(obj1.getString("parent_entity_id")) else 0 // set parent entity id
                contract.entityId = if (obj1.has("entity_id")) Integer.parseInt(obj1.getString("entity_id")) else 0 // set entity id
                contract.roles = if (obj1.has("roles")) obj1.getString("roles") else "[]" // set roles

                // The body is replaced only in this upload branch; otherwise the original body is
                // sent unchanged.
                body = contract.toString()
            }
        }


        // -1 means no message resource was given, so the fixed default text is used instead.
        val textRes = inputData.getInt("msg res id", -1)

        var headers: Map<String, String> = emptyMap()

        if (headersKeys != null && headersValues != null) {
            // zip pairs keys and values by index and drops any extras from the longer array; for
            // duplicate keys, the later pair wins.
            headers = mapOf(*headersKeys.zip(headersValues).toTypedArray())
        }

        val service = TestApiClient.getRetrofit().create(PostApi::class.java)
        val requestBody = RequestBody.create(
            MediaType.parse("application/json"),
            body ?: ""
        )

        val response =
            service.postJson(
                url!!,
                headers,
                requestBody)
        // execute runs the call synchronously; both an IOException and a non-2xx status count as
        // failure.
        if (try { response.execute().isSuccessful } catch (e: IOException) { false }){
            val message = if (textRes != -1) applicationContext.getString(textRes) else "تم التسجيل بنجاح"
            // Toasts must be shown on the main thread, so the call is posted there.
            applicationContext.runOnUiThread { Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show() }
            return Result.success()
        }
        applicationContext.runOnUiThread { Toast.makeText(applicationContext, "request failed", Toast.LENGTH_LONG).show() }
        return if(runAttemptCount < 5) Result.retry() else Result.failure()
    }

    fun extractObjectKey(url: String, bucket: String?, poolRegion: String?, region: String?): String {
        val step1 = url.replace("https://", "")
            .replace("s3", "")
            .replace("amazonaws.com", "")
            .replace("$bucket", "")
            .replace("$poolRegion", "")
            .replace("$region","")

        // حذف أي نقاط أو "/" في البداية
        var index = 0
        // Leading dots and slashes are left over from the removed host parts.
        while (index < step1.length && (step1[index] == '.' || step1[index] == '/')) {
            index++
        }

        return step1.substring(index)
    }

    interface PostApi {
        @POST
        fun postJson(
            @Url url: String,
            @HeaderMap headers: Map<String, String>,
            @Body body: RequestBody
        ): Call<String>
    }
    companion object {
        /**
         * Builds the work request under the keys doWork reads; any upload key missing from the map
         * is stored as a null entry.
         */
        fun buildRequest(url: String, headersKeys: Array<String>, headersValues: Array<String>, body: String,
            msgResId: Int, tag: String?, upload: Map<String, String>) =
            OneTimeWorkRequest.Builder(OfflinePostRequestWorker::class.java).setInputData(workDataOf("url" to url,
                "headers keys" to headersKeys, "headers vals" to headersValues, "body" to body, "msg res id" to msgResId,
                *listOf("bucket", "imagePrefix", "identity", "poolRegion", "region").map { it to upload[it] }.toTypedArray()))
                .apply { tag?.let { addTag(it) } }.build()
    }
}
