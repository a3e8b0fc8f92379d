/*
 * Runs Scanner.scan against a Robolectric package manager, Settings.Secure and DevicePolicyManager
 * that each test fills first. The first test checks how the requested-permission flags split
 * granted from requested, how labels are cleaned or replaced, and that the app's own package is
 * left out. The second checks how special access, installer and launcher are attached to the right
 * package.
 */
package de.welranex.berechtigungen

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScannerTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun grantedFollowsFlagsAndLabelsAreCleaned() {
        val granted = REQUESTED_PERMISSION_GRANTED
        // CAMERA has flag 0, so it is requested but not granted. The label loses its direction
        // override and its trailing space.
        installApp("de.a.app", "\u202EPost ", arrayOf(Perm.READ_SMS, Perm.CAMERA, Perm.OVERLAY), intArrayOf(granted, 0, granted))
        // The flags array is shorter than the permissions array, so CAMERA, having no flag, counts
        // only as requested. The label has no visible text, so the package name replaces it.
        installApp("de.b.app", " \u200B ", arrayOf(Perm.READ_SMS, Perm.CAMERA), intArrayOf(granted))
        val apps = Scanner.scan(ctx).apps.associateBy { it.pkg }
        val a = apps.getValue("de.a.app")
        assertEquals("Post", a.label)
        assertEquals(setOf(Perm.READ_SMS, Perm.OVERLAY), a.granted)
        assertEquals(setOf(Perm.READ_SMS, Perm.CAMERA, Perm.OVERLAY), a.requested)
        val b = apps.getValue("de.b.app")
        assertEquals("de.b.app", b.label)
        assertEquals(setOf(Perm.READ_SMS), b.granted)
        assertEquals(setOf(Perm.READ_SMS, Perm.CAMERA), b.requested)
        // The scanning app's own package never appears in the result.
        assertFalse(ctx.packageName in apps)
    }

    @Test
    fun specialAccessInstallerAndLauncher() {
        for (pkg in listOf("de.acc", "de.adm", "de.note")) installApp(pkg, pkg)
        installApp("android.sys", "Sys", system = true)
        // Only the package before "/" marks an app, whether the class is written short (.Svc) or
        // in full.
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "de.acc/.Svc")
        Settings.Secure.putString(ctx.contentResolver, "enabled_notification_listeners", "de.note/de.note.L")
        val dpm = ctx.getSystemService(DevicePolicyManager::class.java)
        shadowOf(dpm).setActiveAdmin(ComponentName("de.adm", "de.adm.Admin"))
        shadowOf(ctx.packageManager).setInstallSourceInfo("de.acc", null, "com.android.vending")
        addLauncher("de.note")

        val result = Scanner.scan(ctx)
        // When every source is readable, the scan reports no issues.
        assertEquals(emptySet<String>(), result.issues)
        val apps = result.apps.associateBy { it.pkg }
        assertEquals(listOf("de.acc"), apps.values.filter { it.accessibility }.map { it.pkg })
        assertEquals(listOf("de.adm"), apps.values.filter { it.deviceAdmin }.map { it.pkg })
        assertEquals(listOf("de.note"), apps.values.filter { it.notificationListener }.map { it.pkg })
        assertEquals("com.android.vending", apps.getValue("de.acc").installer)
        assertNull(apps.getValue("de.adm").installer)
        assertEquals(listOf("de.note"), apps.values.filter { it.hasLauncher }.map { it.pkg })
        assertTrue(apps.getValue("android.sys").system)
        assertFalse(apps.getValue("de.acc").system)
    }
}
