// Stand-in for WorkManager (not served here): one thread runs the queued work, again while it retries.
package b.w

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.Collections
import java.util.concurrent.Executors

class r private constructor(private val context: Context) {
    private val executor = Executors.newSingleThreadExecutor()
    private val queued = Collections.synchronizedList(mutableListOf<OneTimeWorkRequest>())

    fun a(tag: String) {
        queued.removeIf { tag in it.tags }
    }

    fun a(request: OneTimeWorkRequest) {
        queued.add(request)
        executor.execute {
            var attempt = 0
            // Retries rerun at once on this one thread, unlike WorkManager, which waits a backoff
            // delay between attempts.
            while (request in queued) {
                val result = try {
                    request.workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
                        .newInstance(context, WorkerParameters(request.inputData, attempt++)).doWork()
                } catch (e: Exception) {
                    Worker.Result.failure()
                }
                if (result != Worker.Result.retry()) queued.remove(request)
            }
        }
    }

    companion object {
        private var instance: r? = null

        fun initialize(context: Context) {
            instance = r(context.applicationContext)
        }

        fun a() = checkNotNull(instance)
    }
}
