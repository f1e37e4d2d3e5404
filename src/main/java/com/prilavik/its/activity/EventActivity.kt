/*
 * Lists the kiosk's events and lets staff pick one. load fetches the list on a background thread
 * with the stored sign-in token, then show runs on the main thread. The first event fills the
 * featured card and the rest go to the adapter. Picking any event makes it the app's event, passes
 * it to KioskContext and TrackTimezone, and opens the roll picker. The status footer is attached
 * only while the screen is started.
 */
package com.prilavik.its.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bbwxandroid.itssbapp.util.ActivityUtils
import com.prilavik.its.Event
import com.prilavik.its.JwtGenerator
import com.prilavik.its.KioskStatusFooter
import com.prilavik.its.MyApplication
import com.prilavik.its.R
import com.prilavik.its.crash.KioskContext
import com.prilavik.its.crash.Report
import com.prilavik.its.net.KioskHttp
import com.prilavik.its.time.TrackTimezone
import com.prilavik.its.ui.common.UrlImages
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Event choice after sign-in (and from settings' "change event"): the next event featured on top,
 * the upcoming ones below with pull-to-refresh. Picking one makes it the kiosk's event and opens
 * the roll picker.
 */
class EventActivity : ComponentActivity() {

    /** An event date split for the date pill: weekday rail, big day number, month below. */
    class DateParts(val rail: String?, val main: String?, val sub: String?)

    companion object {
        /** `day` "SAT" and `date` "MAY 16" give rail SAT, main 16, sub MAY. */
        @JvmStatic
        fun parseDate(day: String?, date: String?): DateParts {
            // Trims and splits on runs of whitespace, dropping empty pieces, so only a date of
            // exactly two words splits into month and day.
            val parts = date?.trim()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() }.orEmpty()
            // With one word or three, main is the whole trimmed date and sub is null; a blank or
            // null date gives a null main.
            return if (parts.size == 2) DateParts(day, parts[1], parts[0])
            else DateParts(day, date?.trim()?.ifEmpty { null }, null)
        }

        /**
         * Each key selected here is one that fetchEvents reads. A key left out comes back missing,
         * and its field ends up empty or null.
         */
        const val EVENTS_QUERY = "{ getKioskEvents { id day date event_name track_logo warning_logo app_logo armband_logo gate_time start_date } }"
    }

    /**
     * Background threads post through this so that view changes happen on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private lateinit var footer: KioskStatusFooter
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var upcoming: TextView
    private val rows = EventAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.getInstance().addActivity(this)
        setContentView(R.layout.activity_event)
        val root = requireViewById<View>(android.R.id.content)
        footer = KioskStatusFooter(this, root)
        upcoming = requireViewById(R.id.upcomingLabel)
        requireViewById<View>(R.id.eventSettingsBtn).setOnClickListener { KioskSettingsActivity.open(this) }
        requireViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@EventActivity)
            adapter = rows
        }
        refresh = requireViewById(R.id.swipeRefreshLayout)
        refresh.setOnRefreshListener { load() }
        // The first load starts at once and shows the refresh spinner while it runs.
        load()
    }

    override fun onStart() {
        super.onStart()
        footer.attach()
    }

    override fun onStop() {
        footer.detach()
        super.onStop()
    }

    override fun onDestroy() {
        ActivityUtils.getInstance().removeActivity(this)
        super.onDestroy()
    }

    private fun load() {
        refresh.isRefreshing = true
        Thread {
            // Any exception, including a GraphQL error, is passed to Report and becomes null,
            // which show turns into the retry message.
            val events = try {
                fetchEvents()
            } catch (e: Exception) {
                Report.error("events.fetch", e)
                null
            }
            main.post { show(events) }
        }.start()
    }

    private fun fetchEvents(): List<Event> {
        val request = Request.Builder().url(JwtGenerator.URL)
            .header("Authorization", "Bearer ${MyApplication.jwt_key}")
            .header("Content-Type", "application/json")
            .post(RequestBody.create(JwtGenerator.JSON, JSONObject().put("query", EVENTS_QUERY).toString()))
            .build()
        // use closes the response even when reading or parsing throws.
        KioskHttp.client().newCall(request).execute().use { response ->
            val root = JSONObject(response.body!!.string())
            // A reply with errors throws the first error's message, so load treats it as a failed
            // fetch.
            root.optJSONArray("errors")?.let { throw IllegalStateException(it.getJSONObject(0).optString("message")) }
            val list = root.getJSONObject("data").getJSONArray("getKioskEvents")
            // Events keep the server's order, and show features the first one as next.
            return (0 until list.length()).map { i ->
                val o = list.getJSONObject(i)
                // optString gives empty text for a missing key. The optional fields turn that into
                // null, so later checks such as the row's logo lookup skip them.
                Event(o.getInt("id"), o.optString("date"), o.optString("day"), o.optString("event_name")).apply {
                    trackLogo = o.optString("track_logo").ifEmpty { null }
                    warningLogo = o.optString("warning_logo").ifEmpty { null }
                    appLogo = o.optString("app_logo").ifEmpty { null }
                    armbandLogo = o.optString("armband_logo").ifEmpty { null }
                    gateTime = o.optString("gate_time").ifEmpty { null }
                    startDate = o.optString("start_date").ifEmpty { null }
                }
            }
        }
    }

    private fun show(events: List<Event>?) {
        refresh.isRefreshing = false
        val card = requireViewById<View>(R.id.featuredEventCard)
        // On failure the card and rows keep whatever the last successful load showed; only the
        // label changes.
        if (events == null) {
            upcoming.text = "Couldn't load events. Pull down to try again."
            return
        }
        val next = events.firstOrNull()
        // Example: three events feature the first and list two under UPCOMING. One event shows
        // only the card with a blank label, and none hides the card and shows the no-events text.
        card.visibility = if (next == null) View.GONE else View.VISIBLE
        if (next != null) {
            val parts = parseDate(next.day, next.date)
            requireViewById<TextView>(R.id.featuredDay).text = parts.rail
            requireViewById<TextView>(R.id.featuredDate).text = parts.main
            requireViewById<TextView>(R.id.featuredMonth).text = parts.sub
            requireViewById<TextView>(R.id.monthSub).text = next.date
            requireViewById<TextView>(R.id.featuredEventName).text = next.eventName
            // The listener is replaced on every show, so the card always picks the event it
            // currently displays.
            card.setOnClickListener { pick(next) }
        }
        upcoming.text = if (events.size > 1) "UPCOMING" else if (next == null) "No events scheduled" else ""
        rows.events = events.drop(1)
        rows.notifyDataSetChanged()
    }

    /** Makes [event] the kiosk's event and goes on to its band rolls. */
    private fun pick(event: Event) {
        // The shared event is set first, because band reporting reads MyApplication.item's id.
        MyApplication.item = event
        KioskContext.applyEvent(event.id, event.eventName)
        TrackTimezone.fetch(event.id)
        RollPickerActivity.open(this, false)
    }

    private inner class EventAdapter : RecyclerView.Adapter<EventAdapter.Row>() {
        var events: List<Event> = emptyList()

        inner class Row(view: View) : RecyclerView.ViewHolder(view) {
            val date: TextView = view.requireViewById(R.id.date)
            val day: TextView = view.requireViewById(R.id.day)
            val name: TextView = view.requireViewById(R.id.eventName)
            val logo: ImageView = view.requireViewById(R.id.trackLogo)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Row(LayoutInflater.from(parent.context).inflate(R.layout.event_row, parent, false))

        override fun getItemCount() = events.size

        override fun onBindViewHolder(row: Row, position: Int) {
            val event = events[position]
            row.date.text = event.date
            row.day.text = event.day
            row.name.text = event.eventName
            // Cleared first because a recycled row may still show another event's logo; an event
            // with no logo stays blank.
            row.logo.setImageBitmap(null)
            row.itemView.setOnClickListener { pick(event) }
            val url = event.trackLogo ?: return
            Thread {
                val bmp: Bitmap? = UrlImages.fetch(url)
                // The bound position is checked on the main thread, so a row rebound during the
                // fetch doesn't get this logo. A null bitmap clears the image.
                main.post { if (row.bindingAdapterPosition == position) row.logo.setImageBitmap(bmp) }
            }.start()
        }
    }
}
