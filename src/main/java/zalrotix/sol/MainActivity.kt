/*
 * Registers a handler on creation that treats each incoming call's argument as a string map and
 * turns it into a post request. The map supplies the url, body, JSON headers and an optional tag,
 * which pass through OfflinePostRequestWorker.buildRequest.
 */
package zalrotix.sol

import android.os.Bundle

import b.w.r
import com.google.gson.Gson

import f.b.a.a_2
import f.b.c.a.o_2

import sol.support.AppContextInitializer
import sol.support.HeadersMapToken

class MainActivity: a_2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        f.b.d.a_2.b(this)
        AppContextInitializer.initialize(this)
        // The handler ignores its second parameter, and an argument that is not a map fails the
        // cast.
        o_2(a(), channelName).a(o_2.MethodCallHandler { call, _ ->
            enqueuePostRequest(call.b as HashMap<String, String>)
        })
    }

    fun enqueuePostRequest(postData: HashMap<String, String>) {
        val url = postData["url"] ?: ""
        print(url)
        val body = postData["body"] ?: ""
        val headersJson = postData["header"] ?: ""
        val tag = postData["tag"]
        // Headers arrive as a JSON object of name/value pairs
        val headers = Gson().fromJson<HashMap<String, String>>(headersJson.ifEmpty { "{}" },
                HeadersMapToken().type)
        // Keys and values come from the same map, so index i of each array belongs to one header.
        OfflinePostRequestWorker.buildRequest(url, headers.keys.toTypedArray(),
                headers.values.toTypedArray(), body, -1, tag, postData).let {
            r.a().apply {
                // The tag is applied only when present.
                tag?.let { a(it) }
                a(it)
            }
        }
    }

    companion object {
        @JvmField
        var channelName = "SolMethodChannel"
    }
}
