package sol.support

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class HeadersMapToken : TypeToken<HashMap<String, String>>() {
    fun b(): Type = type
}
