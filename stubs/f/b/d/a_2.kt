// Stand-in for Flutter's generated plugin registrant: the app uses no plugins.
package f.b.d

object a_2 {
    fun b(activity: Any) {}
}
