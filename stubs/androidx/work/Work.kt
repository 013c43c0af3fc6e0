// Stand-in for WorkManager's classes (not served here), with the members that the app calls.
package androidx.work

import android.content.Context

abstract class Worker(context: Context, params: WorkerParameters) {
    val applicationContext: Context = context.applicationContext
    val inputData = params.inputData
    val runAttemptCount = params.runAttemptCount

    abstract fun doWork(): Result

    /**
     * An enum here; in WorkManager, Result is an abstract class whose success(), retry() and
     * failure() return instances.
     */
    enum class Result {
        SUCCESS, RETRY, FAILURE;

        companion object {
            fun success() = SUCCESS
            fun retry() = RETRY
            fun failure() = FAILURE
        }
    }
}

class WorkerParameters(val inputData: Data, val runAttemptCount: Int)

class Data(private val values: Map<String, Any?>) {
    fun getString(key: String) = values[key] as String?
    fun getStringArray(key: String) = values[key] as Array<String>?
    fun getInt(key: String, defaultValue: Int) = values[key] as Int? ?: defaultValue
}

fun workDataOf(vararg pairs: Pair<String, Any?>) = Data(mapOf(*pairs))

class OneTimeWorkRequest(val workerClass: Class<out Worker>, val inputData: Data, val tags: Set<String>) {
    class Builder(private val workerClass: Class<out Worker>) {
        private var inputData = workDataOf()
        private val tags = mutableSetOf<String>()

        fun setInputData(data: Data) = apply { inputData = data }
        fun addTag(tag: String) = apply { tags.add(tag) }
        fun build() = OneTimeWorkRequest(workerClass, inputData, tags)
    }
}
