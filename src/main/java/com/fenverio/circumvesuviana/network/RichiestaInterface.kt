/*
 * Retrofit declaration of one POST endpoint that sends a JSON body with caller-supplied headers
 * and returns the parsed Risposta.
 */
package com.fenverio.circumvesuviana.network

import com.google.gson.JsonObject
import com.fenverio.circumvesuviana.MainActivity
import com.fenverio.circumvesuviana.model.Risposta
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface RichiestaInterface {
    @POST(MainActivity.RICHIESTA_PATH)
    fun getRisposta(
        @HeaderMap headers: Map<String, String>?,
        @Body jsonRichiesta: JsonObject?
    ): Call<Risposta>?
}
