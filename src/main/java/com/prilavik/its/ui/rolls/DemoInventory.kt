package com.prilavik.its.ui.rolls

import com.prilavik.its.Event
import com.prilavik.its.bands.BandInventoryApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * Canned demo inventory transport. After a 1.5 s "network" delay it answers
 * each query with fixture colors and rolls. Mutations (load, remaining, shelf
 * stock) come back echoed so the UI updates; the data never persists.
 */
object DemoInventory {
    /**
     * Branches are tested in order by substring, so the first operation name found in the body
     * wins; any other body gets an empty data object. The sleep blocks whichever thread calls the
     * transport.
     */
    val transport = BandInventoryApi.Transport { body ->
        Thread.sleep(1500)
        when {
            "getKioskBandInventory" in body -> inventory()
            "getKioskEventPrintConfig" in body -> printConfig()
            "setKioskTicketRouting" in body ->
                """{"data":{"setKioskTicketRouting":[]}}"""
            "setKioskBandLogo" in body ->
                """{"data":{"setKioskBandLogo":true}}"""
            "loadKioskBandRoll" in body -> {
                // A missing argument makes the double-bang throw out of the transport. The echoed
                // roll always has color 01 and 500 remaining, whatever roll was asked for.
                val rollId = Regex("""roll_id: (\d+)""").find(body)!!.groupValues[1].toInt()
                // The pattern captures a single word character, so "printer: B" yields "B".
                val printer = Regex("""printer: (\w)""").find(body)!!.groupValues[1]
                """{"data":{"loadKioskBandRoll":{"printer":"$printer","roll":${roll(rollId, "01", 500, printer)}}}}"""
            }
            "setKioskBandRollRemaining" in body -> {
                // Only the id and remaining count are echoed; color 01 and printer A are fixed.
                val rollId = Regex("""roll_id: (\d+)""").find(body)!!.groupValues[1].toInt()
                val remaining = Regex("""remaining: (\d+)""").find(body)!!.groupValues[1].toInt()
                """{"data":{"setKioskBandRollRemaining":${roll(rollId, "01", remaining, "A")}}}"""
            }
            "setKioskBandShelfStock" in body -> {
                // Echo the committed color with exactly the requested stock.
                val code = Regex("""band_color_code: \W*(\w+)""").find(body)!!.groupValues[1]
                // The color regex above skips non-word characters after the colon, so a quoted
                // "16" yields 16.
                val full = Regex("""full_rolls: (\d+)""").find(body)!!.groupValues[1].toInt()
                val loose = Regex("""loose_bands: (\d+)""").find(body)!!.groupValues[1].toInt()
                // For example, full_rolls 2 and loose_bands 30 give rolls 901 and 902 at 500 plus
                // roll 999 at 30, which color reports as 1030 total, 2 full and 30 loose. A
                // full_rolls value of 0 gives an empty range and no full rolls.
                val rolls = (1..full).map { roll(900 + it, code, 500) } +
                    if (loose > 0) listOf(roll(999, code, loose)) else emptyList()
                """{"data":{"setKioskBandShelfStock":${color(code, "Recounted", "#888888", false, "neutral", rolls)}}}"""
            }
            else -> """{"data":{}}"""
        }
    }

    /**
     * A new Event is built on each read; its id 1 matches the event_id in both canned responses.
     */
    val event get() = Event(1, "MAY 16", "SAT", "Great Clips Memorial Day Crash Fest")

    // ---- fixture builders ----

    private fun roll(
        id: Int, code: String, remaining: Int,
        printer: String? = null
    ) = JSONObject()
        .put("id", id)
        .put("band_color_code", code)
        .put("roll_size", 500)
        .put("remaining", remaining)
        .put("loaded_printer", printer)
        .put("loaded_kiosk", if (printer != null) "demo" else null)
        .put("loaded_event_id", if (printer != null) 1 else null)

    /**
     * Totals come from the rolls: a roll counts as full only at exactly 500, and loose bands sum
     * the rolls below 500. For example, White's 500, 500 and 260 give 1260 total, 2 full and 260
     * loose; an empty list gives zeros. on_light copies the outline flag.
     */
    private fun color(
        code: String, name: String, hex: String, outline: Boolean,
        family: String, rolls: List<JSONObject>, lastUse: JSONObject? = null
    ) = JSONObject()
        .put("code", code).put("name", name).put("hex", hex)
        .put("has_outline", outline).put("on_light", outline).put("family", family)
        .put("total_bands", rolls.sumOf { it.getInt("remaining") })
        .put("full_rolls", rolls.count { it.getInt("remaining") == 500 })
        .put("loose_bands", rolls.filter { it.getInt("remaining") < 500 }.sumOf { it.getInt("remaining") })
        .put("rolls", JSONArray(rolls))
        .put("last_use", lastUse)

    /**
     * event_id is fixed at 2; a null date or printer leaves that key out.
     */
    private fun lastUse(name: String, date: String?, printer: String?, bands: Int, live: Boolean) =
        JSONObject()
            .put("event_id", 2).put("event_name", name).put("date", date)
            .put("printer", printer).put("bands", bands).put("is_live", live)

    /**
     * Rolls 5 and 7 appear both in their colors and in the printer list; each copy is built
     * separately with matching values.
     */
    private fun inventory(): String {
        val colors = JSONArray(listOf(
            color("01", "White", "#FFFFFF", true, "neutral",
                listOf(roll(1, "01", 500), roll(2, "01", 500), roll(3, "01", 260)),
                lastUse("Spring Opener", "2026-04-18", "B", 240, false)),
            color("27", "Beige", "#F4EFD9", true, "neutral", listOf(roll(4, "27", 500))),
            color("20", "Silver", "#D9D9D9", true, "neutral", emptyList()),   // out of stock
            color("11", "Grey", "#B5A89A", false, "neutral",
                listOf(roll(5, "11", 500, "A"), roll(6, "11", 500)),
                lastUse("Great Clips Memorial Day Crash Fest", null, "A", 0, true)),
            color("03", "Red", "#C8102E", false, "red",
                listOf(roll(7, "03", 410, "B"), roll(8, "03", 500)),
                lastUse("Great Clips Memorial Day Crash Fest", null, "B", 90, true)),
            color("16", "Neon Sunfire", "#F76060", false, "red",
                listOf(roll(9, "16", 120)),
                lastUse("Summer Sizzler", "2025-07-07", null, 380, false)),
        ))
        // Each printer entry names only the loaded color's code, not the full color object.
        val printers = JSONArray(listOf(
            JSONObject().put("printer", "A").put("roll", roll(5, "11", 500, "A"))
                .put("color", JSONObject().put("code", "11")),
            JSONObject().put("printer", "B").put("roll", roll(7, "03", 410, "B"))
                .put("color", JSONObject().put("code", "03")),
        ))
        val data = JSONObject()
            .put("account_id", 103).put("event_id", 1).put("roll_size", 500)
            .put("colors", colors).put("printers", printers)
        return JSONObject().put("data", JSONObject().put("getKioskBandInventory", data)).toString()
    }

    /**
     * printable is true only when a printer is passed, and none of the fixtures pass one. A null
     * price or description leaves the key out.
     */
    private fun ticketType(id: Int, name: String, desc: String?, price: String?, printer: String? = null) =
        JSONObject()
            .put("id", id).put("name", name).put("type", "ticket")
            .put("price", price).put("description", desc)
            .put("printer", printer).put("printable", printer != null)
            .put("printed_elsewhere", false)

    private fun printConfig(): String {
        val ticketTypes = JSONArray(listOf(
            ticketType(1, "Adult Pit Pass", "18 and over", "40"),
            ticketType(2, "Youth Pit Pass", "Ages 12–17", "25"),
            ticketType(3, "Kids Pit Pass", "Under 12", "15"),
            ticketType(4, "Crew", "Team members", "40"),
            ticketType(5, "Driver", "Licensed entrants", null), // no price, no printer
            ticketType(6, "VIP / Hot Pass", "Infield access", "75"),
            ticketType(7, "Grandstand GA", "Main grandstand", "20"),
            ticketType(8, "Staff / Official", "Track staff", null),
        ))
        // JSONObject.NULL keeps image_url present as a JSON null, unlike a Kotlin null, which
        // would drop the key.
        val logos = JSONArray(listOf(
            JSONObject().put("id", 9).put("kind", "TRACK").put("label", "Indianapolis Speedrome")
                .put("image_url", JSONObject.NULL).put("is_default", true),
            JSONObject().put("id", 44).put("kind", "EVENT").put("label", "Thursday Thunder Series")
                .put("image_url", JSONObject.NULL).put("is_default", false),
        ))
        // selected_logo_id 9 points at the logo marked as default.
        val data = JSONObject()
            .put("event_id", 1).put("routing_enabled", false)
            .put("selected_logo_id", 9)
            .put("ticket_types", ticketTypes).put("logos", logos)
        return JSONObject().put("data", JSONObject().put("getKioskEventPrintConfig", data)).toString()
    }
}
