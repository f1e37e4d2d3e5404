package com.prilavik.its.setup

import android.content.Context
import android.util.Log
import com.prilavik.its.MyApplication
import com.prilavik.its.bands.BandGraphql
import com.prilavik.its.bands.BandInventoryApi
import kotlin.concurrent.thread
import kotlin.jvm.JvmStatic

/**
 * Bridges the operator wizard's pending name to the band API.
 *
 * The wizard only records the name. This reconciles it with the service: a
 * locally named kiosk whose name has not been agreed upstream is pushed with
 * setKioskName; an unnamed one is seeded from the name already on file.
 *
 * Silent on failure: errors are only logged.
 */
object KioskNameSync
{
    private const val TAG = "KioskNameSync"

    /**
     * Reconciles the kiosk name with the service off the main thread and returns
     * immediately. Does nothing until the tablet has an identity and a credential.
     */
    @JvmStatic
    fun sync(ctx: Context)
    {
        val app = ctx.applicationContext
        // Without a machine code or a credential, sync returns before starting a thread and tries
        // again on a later call.
        val uuid = MyApplication.machineCode ?: return
        if (MyApplication.jwt_key.isNullOrEmpty()) return

        val localName = SetupState.name(app)
        // This is the name last confirmed with the service. A mismatch with localName means a push
        // is still owed.
        val agreed = SetupState.syncedName(app)

        // Local name already in step with the service: no call.
        if (localName != null && localName == agreed) return

        // Each call that gets this far starts its own thread. Overlapping calls are not
        // serialized.
        thread(name = "kiosk-name-sync")
        {
            try
            {
                val transport = BandInventoryApi.transport()
                if (localName != null)
                {
                    // The operator named this kiosk: push it upstream.
                    val published = BandGraphql.parseSetKioskName(
                        transport.post(BandGraphql.setKioskNameMutation(uuid, localName))
                    )
                    // This stores the name the service returned, not localName. If the two differ,
                    // the next sync pushes again.
                    SetupState.markNameSynced(app, published)
                    Log.i(TAG, "pushed kiosk name \"$published\"")
                }
                else
                {
                    // No local name: recover the one the service already stores.
                    val stored = BandGraphql.parseGetKiosk(transport.post(BandGraphql.kioskQuery(uuid)))
                    // If the service holds no name, nothing is stored, so every later sync repeats
                    // this query.
                    if (stored != null)
                    {
                        SetupState.setName(app, stored)
                        // Marking the recovered name as agreed lets the next sync take the early
                        // return.
                        SetupState.markNameSynced(app, stored)
                        Log.i(TAG, "recovered kiosk name \"$stored\"")
                    }
                }
            }
            catch (e: Exception)
            {
                // Best-effort: log and move on.
                Log.w(TAG, "kiosk name sync skipped: ${e.message}")
            }
        }
    }
}
