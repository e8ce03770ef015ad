/*
 * Builds an immutable four-key JSON object (data, destinazione, ora, origine) from non-null
 * constructor arguments; the properties are declared nullable but are never null after
 * construction.
 */
package com.fenverio.circumvesuviana.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Richiesta(
    data: String,
    destinazione: Int,
    ora: String,
    origine: Int) : Serializable {

    @SerializedName("data")
    @Expose
    val data: String? = data

    @SerializedName("destinazione")
    @Expose
    val destinazione: Int? = destinazione

    @SerializedName("ora")
    @Expose
    val ora: String? = ora

    @SerializedName("origine")
    @Expose
    val origine: Int? = origine
}
