/*
 * Binds a list of CorsePercorso items to RecyclerView rows. Each row shows overall partenza/arrivo
 * times, origin and destination station names from StationParser, and a total duration. Each row
 * also gets one inflated percorsi_row sub-view per entry in the item's percorsi list. Time strings
 * carry epoch milliseconds inside parentheses: parseEpochMillis extracts them, formatTime renders
 * them as HH:mm, and durataBetween with formatDuration renders a difference as hours:minutes.
 */
package com.fenverio.circumvesuviana.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.fenverio.circumvesuviana.R
import com.fenverio.circumvesuviana.model.CorsePercorso
import com.fenverio.circumvesuviana.utils.StationParser

import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.PeriodFormatterBuilder

class PercorsiAdapter(private val context: Context, private val percorsi: List<CorsePercorso>?) : RecyclerView.Adapter<PercorsiAdapter.ViewHolder>() {

    /**
     * Looks up the row's views once per holder so that every later bind reuses them instead of
     * searching the layout again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var orarioPartenza: AppCompatTextView = itemView.findViewById(R.id.orario_partenza)
        var luogoPartenza: AppCompatTextView = itemView.findViewById(R.id.luogo_partenza)
        var orarioArrivo: AppCompatTextView = itemView.findViewById(R.id.orario_arrivo)
        var luogoArrivo: AppCompatTextView = itemView.findViewById(R.id.luogo_arrivo)
        var durataViaggio: AppCompatTextView = itemView.findViewById(R.id.durata_viaggio)
        var percorsiLayout: LinearLayoutCompat = itemView.findViewById(R.id.percorsi_layout)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.recyclerview_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Recycled holders still contain the sub-views added by an earlier bind, so they are
        // cleared first to stop legs from piling up.
        holder.percorsiLayout.removeAllViews()
        // A null or empty list, or an out-of-range position, yields null, and then nothing below
        // is bound.
        val percorso = percorsi?.takeIf { it.isNotEmpty() }?.getOrNull(position)
        percorso?.percorsi?.takeIf { it.isNotEmpty() }?.let { ps ->

            percorso.partenza?.let { partenza ->
                holder.orarioPartenza.text = formatTime(parseEpochMillis(partenza))
            }
            holder.luogoPartenza.text = StationParser.getStationName(context, percorso.origine)
            percorso.arrivo?.let { arrivo ->
                holder.orarioArrivo.text = formatTime(parseEpochMillis(arrivo))
            }
            holder.luogoArrivo.text = StationParser.getStationName(context, percorso.destinazione)

            percorso.partenza?.let { partenza ->
                percorso.arrivo?.let { arrivo ->
                    holder.durataViaggio.text = String.format(context.getString(R.string.durata_viaggio), durataBetween(arrivo, partenza))
                }
            }

            ps.forEach { percorsi ->
                val singleton = (ps.size == 1)
                val view = LayoutInflater.from(context).inflate(R.layout.percorsi_row, holder.percorsiLayout, false)
                val codice = view.findViewById<AppCompatTextView>(R.id.codice)
                val singletonLayout = view.findViewById<LinearLayoutCompat>(R.id.singleton_layout)
                val arrivo = view.findViewById<AppCompatTextView>(R.id.arrivo)
                val destinazione = view.findViewById<AppCompatTextView>(R.id.destinazione)
                val origine = view.findViewById<AppCompatTextView>(R.id.origine)
                val partenza = view.findViewById<AppCompatTextView>(R.id.partenza)
                val ritardo = view.findViewById<AppCompatTextView>(R.id.ritardo)
                val soppressa = view.findViewById<AppCompatImageView>(R.id.soppressa)
                val durata = view.findViewById<AppCompatTextView>(R.id.durata_viaggio)
                percorsi?.let { percorso ->
                    if (singleton) {
                        singletonLayout.visibility = View.GONE
                    } else {
                        singletonLayout.visibility = View.VISIBLE
                    }
                    codice.text = String.format(context.getString(R.string.codice), "${percorso.codice}")
                    // The per-leg partenza and arrivo time views are hidden in every sub-row, so
                    // only station names and duration remain visible.
                    partenza.visibility = View.GONE
                    origine.text = StationParser.getStationName(context, percorso.origine)
                    arrivo.visibility = View.GONE
                    destinazione.text = StationParser.getStationName(context, percorso.destinazione)
                    // A null soppressa counts as not suppressed. The delay view appears only for a
                    // positive ritardo on a leg that is not suppressed. When the leg is
                    // suppressed, the delay view keeps the visibility it has in the freshly
                    // inflated layout.
                    if (percorso.soppressa == null || !(percorso.soppressa!!)) {
                        soppressa.visibility = View.GONE
                        if (percorso.ritardo == null || (percorso.ritardo!! <= 0)) {
                            ritardo.visibility = View.GONE
                        } else {
                            ritardo.visibility = View.VISIBLE
                        }
                    } else {
                        soppressa.visibility = View.VISIBLE
                    }
                    // The leg duration runs from partenzaOrigine to arrivoDestinazione, using the
                    // same argument order as the row total.
                    durata.text = String.format(context.getString(R.string.durata_viaggio), durataBetween(percorso.arrivoDestinazione, percorso.partenzaOrigine))
                }
                holder.percorsiLayout.addView(view)
            }

        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return percorsi?.count() ?: 0
    }

    /**
     * Returns start minus end as formatted text. A null argument (via !!) or an unparseable string
     * is caught and yields an empty string.
     */
    private fun durataBetween(start: String?, end: String?): String {
        return try {
            val startTime = parseEpochMillis(start!!)
            val endTime = parseEpochMillis(end!!)
            formatDuration(startTime - endTime)
        } catch (t: Throwable) {
            t.printStackTrace()
            ""
        }
    }

    private fun formatDuration(millis: Long): String {
        return try {
            // Period(millis) spreads the value over hours, minutes, seconds and millis without
            // folding hours into days. Seconds are then set to 30, but the formatter prints only
            // hours and minutes. For example, 5400000 ms gives "01:30" and 300000 ms gives
            // "00:05".
            val duration = Period(millis).withSeconds(30)
            PeriodFormatterBuilder()
                    .printZeroAlways()
                    .minimumPrintedDigits(2)
                    .appendHours()
                    .appendSeparator(":")
                    .appendMinutes()
                    .toFormatter()
                    .print(duration)
        } catch (t: Throwable) {
            t.printStackTrace()
            ""
        }
    }

    private fun formatTime(time: Long): String {
        return try {
            val date = DateTime(time)
            // DateTime(long) uses the default time zone, so the HH:mm text depends on the device's
            // zone setting.
            DateTimeFormat.forPattern("HH:mm").print(date)
        } catch (t: Throwable) {
            t.printStackTrace()
            ""
        }
    }

    private fun parseEpochMillis(dateTime: String): Long {
        // Takes the text between the first "(" and the next ")", so "x(123)y" gives 123. Without
        // both delimiters, substringBetween returns null and Long.valueOf throws
        // NumberFormatException.
        return java.lang.Long.valueOf(StringUtils.substringBetween(dateTime, "(", ")"))
    }
}
