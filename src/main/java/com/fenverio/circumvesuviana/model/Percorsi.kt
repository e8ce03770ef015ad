/*
 * Maps one journey segment from JSON through Gson, with each property bound to the key in its
 * SerializedName, including capitalized keys such as Descrizione_origine. The class has only
 * defaulted properties, so Gson can use its no-argument constructor and keys missing from the JSON
 * keep the defaults: null, or 0 for ritardo and false for soppressa.
 */
package com.fenverio.circumvesuviana.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Percorsi: Serializable {
    @SerializedName("arrivo")
    @Expose
    var arrivo: String? = null

    @SerializedName("bitmask")
    @Expose
    var bitmask: String? = null

    @SerializedName("codice")
    @Expose
    var codice: Int? = null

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

    @SerializedName("partenzaOrigine")
    @Expose
    var partenzaOrigine: String? = null

    @SerializedName("partenza")
    @Expose
    var partenza: String? = null

    @SerializedName("arrivoDestinazione")
    @Expose
    var arrivoDestinazione: String? = null

    /**
     * Typed Any, so Gson stores whatever JSON type arrives: a number becomes a Double and a string
     * stays a String.
     */
    @SerializedName("progressivo")
    @Expose
    var progressivo: Any? = null

    @SerializedName("ritardo")
    @Expose
    var ritardo: Int? = 0

    @SerializedName("soppressa")
    @Expose
    var soppressa: Boolean? = false

    @SerializedName("tipologia")
    @Expose
    var tipologia: String? = null
}
