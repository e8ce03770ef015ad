/*
 * Loads the station list from a bundled raw text resource into a shared in-memory cache and looks
 * stations up by name or by id. getStationDb parses the file on first use or when refresh is true.
 * Both lookups call it without refresh, so they reuse the cached list.
 */
package com.fenverio.circumvesuviana.utils

import android.content.Context
import android.text.TextUtils
import com.fenverio.circumvesuviana.R
import com.fenverio.circumvesuviana.model.Station
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.StringTokenizer
import kotlin.jvm.JvmStatic

object StationParser {

    var stations: ArrayList<Station>? = null

    @JvmStatic
    fun getStationDb(context: Context, refresh: Boolean): List<Station>? {
        if (stations == null || refresh) {
            val inputStream = context.resources.openRawResource(R.raw.stations)
            var line: String?
            val reader = BufferedReader(
                InputStreamReader(inputStream, StandardCharsets.UTF_8)
            )
            // The old list is replaced before reading, so a reload that stops part-way leaves only
            // the stations read so far.
            stations = ArrayList()
            try {
                line = reader.readLine()
                // Each line is "id;name"
                while (line != null) {
                    try {
                        val tokenizer = StringTokenizer(line, ";")
                        // Example: "7;ABC" gives Station(7, "ABC"); any tokens after the name are
                        // ignored.
                        val id = tokenizer.nextToken().toInt()
                        val name = tokenizer.nextToken()
                        stations!!.add(Station(id, name))
                        line = reader.readLine()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A non-numeric id, a missing name or an empty line throws above and ends
                        // reading, so later lines are never loaded.
                        break
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    reader.close()
                } catch (ex: Exception) {
                }
            }
        }
        return stations
    }

    @JvmStatic
    fun getStationId(context: Context?, station: String): Int? {
        if (context != null && !TextUtils.isEmpty(station)) {

            // Uppercasing follows the device locale; names in the file must be uppercase to match
            // exactly.
            // Control and space characters are trimmed from both ends: characters up to ' ' count
            // as blank. Example: "  abc\t" becomes "ABC"; an all-blank input becomes empty.
            val strStation = station.uppercase(Locale.getDefault()).trim { it <= ' ' }

            // Linear scan where the first exact match wins, so duplicate names resolve to the
            // earliest line.
            for (temp in getStationDb(context, false)!!) {
                if (temp.name == strStation)
                    return temp.id
            }
        }
        return null
    }

    @JvmStatic
    fun getStationName(context: Context?, stationNumber: Int?): String? {
        if (context != null && stationNumber != null) {
            // Gives null when no station has this id; with duplicate ids the earliest line wins.
            for (temp in getStationDb(context, false)!!) {
                if (temp.id == stationNumber)
                    return temp.name
            }
        }
        return null
    }
}
