// Stand-in for Flutter's method channel.
package f.b.c.a

class o_2(private val messenger: Messenger, private val name: String) {
    fun a(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Any?)
    }

    /** a: the method; b: its arguments. */
    class MethodCall(val a: String, val b: Any?)

    class Messenger {
        val handlers = HashMap<String, MethodCallHandler>()

        fun send(channel: String, method: String, arguments: Any?) {
            // Passes null as the result, whereas Flutter always hands handlers a Result object.
            handlers.getValue(channel).onMethodCall(MethodCall(method, arguments), null)
        }
    }
}
