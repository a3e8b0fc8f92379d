/*
 * Collects, for every installed app except this one, the data for an AppInfo. That covers
 * requested and granted permissions, label, system flag, launcher presence and installer, plus
 * whether the app is an enabled accessibility service, an active device admin or a notification
 * listener. Each source is read inside its own try block. A failing source yields an empty or null
 * value and adds its issue name to one shared set, which scan returns with the apps. Lookups use
 * the API 33 flag-object overloads where available and the int-flag overloads on older versions.
 */
package de.welranex.berechtigungen

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log

/** Liest alles, was sich lesen lässt, jede Quelle für sich geschützt. */
object Scanner {
    const val ISSUE_ACCESSIBILITY = "Bedienungshilfen"
    const val ISSUE_ADMINS = "Geräteadministratoren"
    const val ISSUE_APPS = "App-Liste"
    const val ISSUE_LISTENERS = "Benachrichtigungszugriff"
    const val ISSUE_PERMISSIONS = "Rechte einzelner Apps"
    private const val TAG = "DwBerechtigungen"
    class ScanResult(val apps: List<AppInfo>, val issues: Set<String>)

    /**
     * Returns the raw Settings.Secure value. An exception is logged with only the key and
     * exception class and records the given issue. A value that is simply unset comes back as null
     * without any issue.
     */
    private fun secure(ctx: Context, key: String, issues: MutableSet<String>, issue: String): String? {
        return try {
            Settings.Secure.getString(ctx.contentResolver, key)
        } catch (e: Exception) {
            Log.w(TAG, "Einstellung nicht lesbar: $key (${e.javaClass.simpleName})")
            issues.add(issue)
            null
        }
    }

    /**
     * Collects packages that have a MAIN/LAUNCHER activity. On failure it returns an empty set
     * without recording an issue, so every app is then marked not launchable.
     */
    private fun launcherPackages(pm: PackageManager): Set<String> {
        return try {
            val q = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val activities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.queryIntentActivities(q, PackageManager.ResolveInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION") pm.queryIntentActivities(q, 0)
            }
            activities.mapNotNull { it.activityInfo?.packageName }.toSet()
        } catch (e: Exception) {
            Log.w(TAG, "Startsymbole nicht lesbar (${e.javaClass.simpleName})")
            emptySet()
        }
    }

    @Suppress("DEPRECATION")
    private fun installedApps(pm: PackageManager): List<ApplicationInfo> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
        else pm.getInstalledApplications(0)

    /**
     * Returns null on any failure, and scan records that as ISSUE_PERMISSIONS.
     */
    @Suppress("DEPRECATION")
    private fun packageInfo(pm: PackageManager, pkg: String): PackageInfo? =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()))
            else pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS)
        } catch (e: Exception) { null }

    /**
     * Uses getInstallSourceInfo from API 30 on. A failure gives null just like an unknown
     * installer and is not recorded as an issue.
     */
    @Suppress("DEPRECATION")
    private fun installer(pm: PackageManager, pkg: String): String? =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(pkg).installingPackageName
            } else {
                pm.getInstallerPackageName(pkg)
            }
        } catch (e: Exception) { null }

    fun scan(ctx: Context): ScanResult {
        val pm = ctx.packageManager
        val issues = mutableSetOf<String>()
        // Parse.packages turns the possibly null setting string into the collection of packages
        // tested per app below.
        val accessibility = Parse.packages(secure(ctx, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, issues, ISSUE_ACCESSIBILITY))
        val notifications = Parse.packages(secure(ctx, "enabled_notification_listeners", issues, ISSUE_LISTENERS))
        // A missing DevicePolicyManager or null activeAdmins gives an empty set silently. Only a
        // thrown exception records ISSUE_ADMINS.
        val admins = try {
            (ctx.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager)
                ?.activeAdmins?.map { it.packageName }?.toSet() ?: emptySet()
        } catch (e: Exception) {
            Log.w(TAG, "Geräteadministratoren nicht lesbar (${e.javaClass.simpleName})")
            issues.add(ISSUE_ADMINS)
            emptySet()
        }
        val launchers = launcherPackages(pm)

        val result = ArrayList<AppInfo>()
        val installed = try {
            installedApps(pm)
        } catch (e: Exception) {
            Log.w(TAG, "App-Liste nicht lesbar (${e.javaClass.simpleName})")
            issues.add(ISSUE_APPS)
            emptyList()
        }
        // An empty list is flagged like a failed read, so zero apps is never reported as complete.
        if (installed.isEmpty()) issues.add(ISSUE_APPS)

        for (app in installed) {
            val pkg = app.packageName
            // Skips this app itself.
            if (pkg == ctx.packageName) continue
            val pi = packageInfo(pm, pkg)
            // Because issues is a set, many unreadable packages still add this issue only once.
            // The affected app keeps empty permission sets.
            if (pi == null) issues.add(ISSUE_PERMISSIONS)
            val perms = pi?.requestedPermissions
            val flags = pi?.requestedPermissionsFlags
            val requested = LinkedHashSet<String>()
            val granted = LinkedHashSet<String>()
            // Flags are matched to permissions by index. The i < flags.size check means that with
            // 3 permissions and 2 flags, the third permission counts as requested but never as
            // granted.
            perms?.forEachIndexed { i, name ->
                requested.add(name)
                if (flags != null && i < flags.size &&
                    (flags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) granted.add(name)
            }
            // Falls back to the package name if loading throws or the cleaned label is blank.
            val label = try { safeLabel(app.loadLabel(pm).toString()) } catch (e: Exception) { pkg }
            result.add(
                AppInfo(
                    pkg = pkg,
                    label = label.ifBlank { pkg },
                    system = (app.flags and ApplicationInfo.FLAG_SYSTEM) != 0,
                    hasLauncher = pkg in launchers,
                    installer = installer(pm, pkg),
                    granted = granted, requested = requested,
                    accessibility = pkg in accessibility,
                    deviceAdmin = pkg in admins,
                    notificationListener = pkg in notifications,
                )
            )
        }
        // Logs only counts, never package names.
        Log.d(TAG, "scan: ${result.size} Apps, Lesefehler: ${issues.size}")
        return ScanResult(result, issues)
    }
}
