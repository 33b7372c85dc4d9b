/*
 * Runs permission rounds for one activity. asked remembers which permissions the current round has
 * already offered, so the same one is not offered twice in a round.
 */
package cc.lanrolix.client.delegate

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for permissions one at a time on behalf of an activity. request() finds the first one not
 * granted and hands it to the callback's onRequest, whose handler.grant() asks the system for it
 * (answered in the activity's onRequestPermissionsResult under requestCode, which calls request()
 * again). Once all are granted it calls onGranted. A permission still not granted after it was
 * asked ends the round without onGranted, so a refusal does not ask again and again.
 */
class PermissionRequestDelegate(private val activity: Activity) {

    interface PermissionHandler {
        fun grant()
    }

    interface PermissionCallback {
        fun onRequest(delegate: PermissionRequestDelegate, permission: String, handler: PermissionHandler)
        fun onGranted()
    }

    var callback: PermissionCallback? = null
    var permissions: Array<String> = arrayOf()
    val requestCode = 0x5e1

    /**
     * The permissions offered in the current round; the set is cleared whenever a round ends, so a
     * later request() starts fresh.
     */
    private val asked = HashSet<String>()

    fun request() {
        // Order matters: the first ungranted entry of permissions is the one offered.
        val permission = permissions.firstOrNull {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (permission == null) {
            asked.clear()
            callback?.onGranted()
            return
        }
        // Take [A, B] with A refused. The first call adds A and offers it; the result calls
        // request() again, A is still the first ungranted entry, add returns false, and the round
        // ends.
        if (!asked.add(permission)) {
            asked.clear()
            return
        }
        callback?.onRequest(this, permission, object : PermissionHandler {
            override fun grant() {
                // Only this one permission is requested, under requestCode, so the activity's
                // result handler can recognise the request.
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            }
        })
    }
}
