/*
 * Stand-in device (not a real phone): puts the apps and settings of a device file such as
 * stubs/device.txt into Robolectric's device (shadow package manager, Settings.Secure, shadow
 * DevicePolicyManager) before MainActivity starts. The README gives the file's format.
 */
package de.welranex.berechtigungen

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Installs an app, each permission granted where its flag says so. */
fun installApp(pkg: String, label: String, perms: Array<String> = emptyArray(), flags: IntArray = IntArray(0), system: Boolean = false) {
    val pi = PackageInfo()
    pi.packageName = pkg
    pi.applicationInfo = ApplicationInfo().apply {
        packageName = pkg
        nonLocalizedLabel = label
        if (system) this.flags = ApplicationInfo.FLAG_SYSTEM
    }
    pi.requestedPermissions = perms
    pi.requestedPermissionsFlags = flags
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(pi)
}

/** Gives the app an activity in the launcher. */
fun addLauncher(pkg: String) {
    val ri = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } }
    @Suppress("DEPRECATION")
    shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri)
}

private fun items(s: String, by: Char) = s.split(by).map { it.trim() }.filter { it.isNotEmpty() }

/** Reads the lines of a device file; see the README for its format. */
fun loadDevice(ctx: Context, lines: List<String>) {
    for (raw in lines) {
        val line = raw.trim()
        if (line.isEmpty() || line.startsWith("#")) continue
        val key = line.substringBefore(':').trim()
        val value = line.substringAfter(':', "").trim()
        when (key) {
            "app" -> {
                val f = value.split('|').map { it.trim() }
                require(f.size == 7) { "app needs 7 fields separated by |: $line" }
                val granted = items(f[5], ',')
                val notGranted = items(f[6], ',')
                val flags = IntArray(granted.size) { PackageInfo.REQUESTED_PERMISSION_GRANTED } + IntArray(notGranted.size)
                installApp(f[0], f[1], (granted + notGranted).toTypedArray(), flags, f[2] == "system")
                if (f[3] == "launcher") addLauncher(f[0])
                if (f[4] != "-") shadowOf(ctx.packageManager).setInstallSourceInfo(f[0], f[4], f[4])
            }
            "device_admins" -> items(value, ':').forEach {
                shadowOf(ctx.getSystemService(DevicePolicyManager::class.java))
                    .setActiveAdmin(ComponentName.unflattenFromString(it))
            }
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "enabled_notification_listeners" ->
                Settings.Secure.putString(ctx.contentResolver, key, value)
            else -> throw IllegalArgumentException("unknown line: $line")
        }
    }
}
