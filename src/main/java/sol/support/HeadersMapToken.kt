/*
 * Keeps the HashMap<String, String> type argument at runtime for Gson.
 */
package sol.support

import com.google.gson.reflect.TypeToken

class HeadersMapToken : TypeToken<HashMap<String, String>>()
