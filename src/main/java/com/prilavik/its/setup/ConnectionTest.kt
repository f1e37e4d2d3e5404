package com.prilavik.its.setup

import com.prilavik.its.KioskSettings
import com.prilavik.its.crash.Report
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Measures round-trip latency and download speed against Google's generate_204
 * probe and Cloudflare's speed endpoint.
 *
 * This is a setup-wizard diagnostic, not a throughput benchmark: the download
 * window is capped in both time and bytes so the step finishes in seconds.
 */
object ConnectionTest
{
    data class Result(val latencyMs: Long?, val downMbps: Double?)
    {
        val reachable: Boolean get() = latencyMs != null
    }

    private val PING_URL = KioskSettings.url("https://connectivitycheck.gstatic.com/generate_204")
    private val DOWNLOAD_URL = KioskSettings.url("https://speed.cloudflare.com/__down?bytes=10000000")
    private const val PING_SAMPLES = 4
    private const val DOWNLOAD_WINDOW_MS = 8_000L

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** Runs both probes; the download only runs when the ping endpoint answered. */
    @JvmStatic
    fun run(): Result
    {
        // Failed round trips are dropped, so latency rests only on the probes that answered. If
        // all four fail, latency is null and the download is skipped.
        val samples = (0 until PING_SAMPLES).mapNotNull { roundTrip() }
        val latency = NetworkGrade.latency(samples)
        val down = if (latency == null) null else download()
        Report.crumb("setup", "connection test: latency=${latency}ms down=${down}Mbps")
        return Result(latency, down)
    }

    /** One round trip in milliseconds, or null if the endpoint could not be reached. */
    private fun roundTrip(): Long?
    {
        return try
        {
            // With three or more samples, NetworkGrade.latency discards the first round trip, so
            // this timing need not exclude connection setup.
            val start = System.nanoTime()
            // The body is read before the clock stops, so a sample covers the full response and
            // not just the headers.
            client.newCall(Request.Builder().url(PING_URL).build()).execute().use { it.body?.bytes() }
            (System.nanoTime() - start) / 1_000_000
        }
        catch (e: Exception) { null }
    }

    /**
     * Streams as much as the window allows and reports achieved throughput.
     * Bytes counted over wall time, so a slow link simply reports what it did.
     */
    private fun download(): Double?
    {
        return try
        {
            val start = System.nanoTime()
            client.newCall(Request.Builder().url(DOWNLOAD_URL).build()).execute().use { response ->
                val body = response.body ?: return null
                val input = body.byteStream()
                val buffer = ByteArray(64 * 1024)
                var total = 0L
                // The window is checked only between reads. A blocked read can run up to the 20 s
                // read timeout, so elapsed time may pass 8 s.
                while ((System.nanoTime() - start) / 1_000_000 < DOWNLOAD_WINDOW_MS)
                {
                    val read = input.read(buffer)
                    if (read < 0) break
                    total += read
                }
                val elapsed = (System.nanoTime() - start) / 1_000_000
                // Example: 5,000,000 bytes in 4,000 ms gives 10 Mbps. If nothing arrived, the
                // result is null rather than 0.
                if (total <= 0) null else NetworkGrade.mbps(total, elapsed)
            }
        }
        catch (e: Exception)
        {
            Report.crumb("setup", "download test failed: ${e.message}")
            null
        }
    }
}
