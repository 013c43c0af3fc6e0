package sol.support

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** The type of the headers map. */
class HeadersMapToken : TypeToken<HashMap<String, String>>() {
    fun b(): Type = type
}
