/*
 * Top-level Gson mapping of a reply: the list of CorsePercorso entries, plus minimum and maximum
 * Liv values and media integer lists, each kept separately for origin and destination. Absent keys
 * leave a field null, so callers must check before use.
 */
package com.fenverio.circumvesuviana.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Risposta : Serializable {
    @SerializedName("CorsePercorso")
    @Expose
    var corsePercorso: List<CorsePercorso>? = null

    @SerializedName("Liv_Max_destinazione")
    @Expose
    var livMaxDestinazione: Int? = null

    @SerializedName("Liv_Max_origine")
    @Expose
    var livMaxOrigine: Int? = null

    @SerializedName("Liv_Min_destinazione")
    @Expose
    var livMinDestinazione: Int? = null

    @SerializedName("Liv_Min_origine")
    @Expose
    var livMinOrigine: Int? = null

    @SerializedName("media_destinazione")
    @Expose
    var mediaDestinazione: List<Int>? = null

    @SerializedName("media_origine")
    @Expose
    var mediaOrigine: List<Int>? = null
}
