/*
 * Runs OfflinePostRequestWorker.doWork directly against a MockWebServer with a chosen HTTP code
 * and attempt number, then checks the Result, the latest toast and the headers sent.
 */
package zalrotix.sol

import androidx.work.Worker.Result
import androidx.work.WorkerParameters
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class OfflinePostRequestWorkerTest {
    private val server = MockWebServer()

    private fun doWork(code: Int, attempt: Int): Result {
        server.enqueue(MockResponse().setResponseCode(code))
        // Three header names against two values: pairing by position leaves C unsent.
        val request = OfflinePostRequestWorker.buildRequest(server.url("/").toString(), arrayOf("A", "B", "C"), arrayOf("1", "2"), "{}", -1, null, mapOf())
        return OfflinePostRequestWorker(getApplication(), WorkerParameters(request.inputData, attempt)).doWork()
    }

    @Test
    fun failedRequestRetriesWhileAttemptIsBelowFive() {
        // A 500 at attempt 4 still retries; at attempt 5 the worker gives up with FAILURE.
        assertEquals(Result.RETRY, doWork(500, 4))
        assertEquals("request failed", getTextOfLatestToast())
        assertEquals(Result.FAILURE, doWork(500, 5))
        // With the server down the call cannot connect, and that also yields RETRY.
        server.shutdown()
        assertEquals(Result.RETRY, doWork(200, 0))
    }

    @Test
    fun successShowsFixedTextAndSendsHeadersPairedByPosition() {
        assertEquals(Result.SUCCESS, doWork(200, 0))
        assertEquals("تم التسجيل بنجاح", getTextOfLatestToast())
        val request = server.takeRequest()
        assertEquals(listOf("1", "2", null), listOf("A", "B", "C").map { request.getHeader(it) })
    }
}
