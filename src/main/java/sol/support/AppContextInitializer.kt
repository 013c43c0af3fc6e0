package sol.support

import android.content.Context
import b.w.r

/** Initializes the work queue. */
object AppContextInitializer {
    fun initialize(context: Context) {
        r.initialize(context)
    }
}
