/*
 * Builds a Retrofit client with a localhost base url that sends and receives bodies as plain
 * strings.
 */
package api

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object TestApiClient {
    /** Each request names its whole url. */
    fun getRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
}
