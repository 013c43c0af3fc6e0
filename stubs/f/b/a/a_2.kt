// Stand-in for Flutter's activity.
package f.b.a

import android.app.Activity
import f.b.c.a.o_2

open class a_2 : Activity() {
    private val messenger = o_2.Messenger()

    fun a() = messenger
}
