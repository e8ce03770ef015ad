/*
 * Holds one route entry of a Gson-mapped reply: origin and destination codes with their
 * descriptions, departure and arrival kept as raw strings, and a nested list of Percorsi. Every
 * field is nullable and stays null when its key is absent.
 */
package com.fenverio.circumvesuviana.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CorsePercorso : Serializable {
    @SerializedName("arrivo")
    @Expose
    var arrivo: String? = null

    @SerializedName("destinazione")
    @Expose
    var destinazione: Int? = null

    @SerializedName("Descrizione_destinazione")
    @Expose
    var descrizioneDestinazione: String? = null

    @SerializedName("ExtensionData")
    @Expose
    var extensionData: ExtensionData? = null

    @SerializedName("origine")
    @Expose
    var origine: Int? = null

    @SerializedName("Descrizione_origine")
    @Expose
    var descrizioneOrigine: String? = null

    @SerializedName("partenza")
    @Expose
    var partenza: String? = null

    @SerializedName("percorsi")
    @Expose
    var percorsi: List<Percorsi>? = null
}
