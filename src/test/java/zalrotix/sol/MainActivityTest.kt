/*
 * Drives MainActivity through the stub method channel: send issues a post call whose url points at
 * a MockWebServer, and take idles the main looper between 100 ms polls of that server until a
 * request shows up. The tests check the body and headers of a plain post, that a later call with
 * the same tag displaces a queued one, and that an image goes up as JPEG before the post that
 * carries its object key.
 */
package zalrotix.sol

import android.os.Looper
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import upload.AmplifyTransferUtility

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun send(vararg entries: Pair<String, String>) = activity.a().send(MainActivity.channelName, "post",
        hashMapOf("url" to server.url("/p").toString(), *entries))

    /**
     * firstNotNullOf throws if all 100 polls come back empty, after roughly ten seconds.
     */
    private fun take() = (1..100).firstNotNullOf {
        shadowOf(Looper.getMainLooper()).idle()
        server.takeRequest(100, MILLISECONDS)
    }

    @Test
    fun callFromDartIsPosted() {
        server.enqueue(MockResponse())
        send("body" to "{}", "header" to "{\"X-One\":\"1\",\"X-Two\":\"2\"}", "tag" to "t")
        val request = take()
        assertEquals(listOf("POST", "{}", "application/json; charset=utf-8", "1", "2"), listOf(request.method,
            request.body.readUtf8(), request.getHeader("Content-Type"), request.getHeader("X-One"), request.getHeader("X-Two")))
    }

    @Test
    fun callReplacesQueuedCallWithSameTag() {
        // This 1 s delay holds the single stub worker thread on the first call, so the third
        // send's tag removes the second while it still waits.
        server.enqueue(MockResponse().setHeadersDelay(1000, MILLISECONDS))
        server.enqueue(MockResponse())
        send("body" to "{}")
        send("body" to "{\"n\":1}", "tag" to "t")
        send("body" to "{\"n\":2}", "tag" to "t")
        assertEquals(listOf("{}", "{\"n\":2}"), listOf(take().body.readUtf8(), take().body.readUtf8()))
        // No third request within 500 ms: the displaced call never ran.
        assertEquals(null, server.takeRequest(500, MILLISECONDS))
    }

    @Test
    fun imageIsUploadedBeforeThePost() {
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        // Uploads now reach the mock server; the first queued response answers the PUT, the second
        // the post.
        AmplifyTransferUtility.endpoint = server.url("/").toString()
        val image = File(activity.filesDir, "photo.png")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image)
        val payload = JSONObject().put("image", image.path).put("body", "hi").toString()
        send("body" to JSONObject().put("payload", payload).put("entity_id", "7").put("roles", "[2]").toString(),
            "bucket" to "sol", "imagePrefix" to "/posts/", "identity" to "me", "poolRegion" to "eu", "region" to "eu")

        val put = server.takeRequest(9000, MILLISECONDS)!!
        assertEquals(listOf("PUT /sol/posts/photo.jpg HTTP/1.1", "me"), listOf(put.requestLine, put.getHeader("x-amz-meta-identity")))
        // -1 and -40 are the bytes 0xFF 0xD8 that begin a JPEG, though the file was written as
        // PNG.
        assertEquals(listOf<Byte>(-1, -40), put.body.readByteArray().take(2))
        val post = JSONObject(take().body.readUtf8())
        val worker = OfflinePostRequestWorker(activity, WorkerParameters(workDataOf(), 0))
        assertEquals(listOf(worker.extractObjectKey(put.requestUrl.toString(), "sol", "eu", "eu"), "hi"), post.getJSONObject("payload").run { listOf(get("object_key"), get("body")) })
        // entity_id arrives as the number 7 from the string "7"; the other ids come out as 0.
        assertEquals(listOf(7, 0, 0, 0, "[2]"), listOf("entity_id", "entity_type", "parent_entity_id", "parent_entity_type", "roles").map { post.get(it) })
        assertEquals("posts/a.jpg", worker.extractObjectKey("https://sol.s3.eu-west-1.amazonaws.com/posts/a.jpg", "sol", "eu-west-1", "eu-west-1"))
    }
}
