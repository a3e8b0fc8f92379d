/*
 * Drives the real MainActivity under Robolectric. Each test first prepares the device: installed
 * apps, launchers, Settings.Secure values and active admins. Only then is the activity built, so
 * its first scan sees that setup. Assertions read the screen as the newline-joined output of
 * screenLines, so they depend on view order and exact wording. UnreadableSecure replaces
 * Settings.Secure.getString with a method that always throws, to check how unreadable sources are
 * reported.
 */
package de.welranex.berechtigungen

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog

/** Settings.Secure that refuses every read, as a locked-down device may. */
@Implements(Settings.Secure::class)
class UnreadableSecure {
    companion object {
        @JvmStatic
        @Implementation
        fun getString(cr: ContentResolver, name: String): String = throw SecurityException(name)
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the activity and its scan in onCreate happen on first use, after the test's
     * installApp and Settings calls.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * A getter, not a stored value, so each access sees the views as they are after clicks, edits
     * and switch changes.
     */
    private val views get() = activity.window.decorView.all()
    private val screen get() = screenLines(activity.window.decorView).joinToString("\n")
    /**
     * On failure, the message is the whole screen text.
     */
    private fun assertShows(part: String) = screen.let { assertTrue(it, it.contains(part)) }
    /**
     * Throws if no button carries exactly this word.
     */
    private fun button(word: String) = views.filterIsInstance<Button>().first { it.text == word }
    private fun switch(word: String) = views.filterIsInstance<Switch>().first { it.text == word }
    /**
     * Flags every listed permission as granted.
     */
    private fun granted(pkg: String, label: String, vararg perms: String) =
        installApp(pkg, label, arrayOf(*perms), IntArray(perms.size) { REQUESTED_PERMISSION_GRANTED })

    @Test
    @Config(shadows = [UnreadableSecure::class])
    fun scanShowsAppsAndNamesUnreadableSources() {
        installApp("de.mail", "Mail")
        // With Settings.Secure unreadable, the accessibility and notification-listener sources
        // fail. Admins come from DevicePolicyManager, so they are not named.
        assertShows("ACHTUNG: Nicht lesbar waren: Bedienungshilfen, Benachrichtigungszugriff.")
        assertShows("\nMail (de.mail)\n")
        assertShows("${Texts.GROUP_ACCESSIBILITY}\n${Texts.UNREADABLE_GROUP}\n")
    }

    @Test
    fun listShowsLevelPointsFindingsAndRights() {
        granted("de.sms", "Texter", Perm.READ_SMS)
        addLauncher("de.sms")
        // A single SMS permission scores 1 point, under the notice threshold, which the level text
        // states. The expected block fixes the order: name, level with points, finding, its
        // button, granted rights.
        assertShows(
            "\nTexter (de.sms)\nHinweis vorhanden (unter der Auffälligkeitsschwelle), 1 Punkt\n" +
                "- Darf SMS oder Anrufliste lesen: Die App kann SMS oder die Anrufliste lesen. " +
                "Prüfen Sie, ob das zu ihrem Zweck passt.\n<Einstellung öffnen>\nErteilte Rechte: SMS lesen\n")
    }

    @Test
    fun filtersUpdateListAndCount() {
        installApp("de.alpha", "Alpha")
        granted("de.beta", "Beta", Perm.READ_SMS, Perm.CAMERA, Perm.BACKGROUND_LOCATION)
        installApp("android.sys", "Sys", system = true)
        val search = views.filterIsInstance<EditText>().single()
        assertEquals(Texts.SEARCH_HINT, search.hint)
        assertEquals(Texts.SWITCH_SYSTEM_DESC, switch(Texts.SWITCH_SYSTEM).contentDescription)
        // The system app is hidden by default, and Beta, with its three risky rights, is the first
        // app listed.
        assertShows("2 von 3 Apps angezeigt\nBeta (de.beta)")
        // Upper-case "ALP" still finds Alpha, so the search ignores case.
        search.setText("ALP")
        assertShows("1 von 3 Apps angezeigt\nAlpha (de.alpha)\n")
        assertFalse(screen.contains("Beta (de.beta)"))
        search.setText("")
        // With the search cleared, the critical switch leaves only Beta.
        switch(Texts.SWITCH_CRITICAL).isChecked = true
        assertShows("1 von 3 Apps angezeigt\nBeta (de.beta)")
        switch(Texts.SWITCH_CRITICAL).isChecked = false
        switch(Texts.SWITCH_SYSTEM).isChecked = true
        assertShows("3 von 3 Apps angezeigt")
        assertShows("\nSys (android.sys)\n")
    }

    @Test
    fun groupsListTheirApps() {
        for (pkg in listOf("de.acc", "de.adm", "de.note")) installApp(pkg, pkg.uppercase())
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "de.acc/.S")
        // An empty listener setting gives the empty-group text rather than the unreadable one.
        Settings.Secure.putString(ctx.contentResolver, "enabled_notification_listeners", "")
        shadowOf(ctx.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(ComponentName("de.adm", "de.adm.A"))
        assertShows(
            "${Texts.GROUP_ACCESSIBILITY}\nDE.ACC (de.acc)\n${Texts.GROUP_ADMINS}\nDE.ADM (de.adm)\n" +
                "${Texts.GROUP_NOTIFICATIONS}\n${Texts.EMPTY_GROUP}\n")
    }

    @Test
    fun eachFindingOpensItsSettingsPage() {
        // READ_SMS is granted. OVERLAY has flag 0, so it is requested but not granted, yet the
        // overlay finding still appears.
        installApp("de.spy", "Spy", arrayOf(Perm.READ_SMS, Perm.OVERLAY), intArrayOf(REQUESTED_PERMISSION_GRANTED, 0))
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "de.spy/.S")
        Settings.Secure.putString(ctx.contentResolver, "enabled_notification_listeners", "de.spy/.L")
        shadowOf(ctx.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(ComponentName("de.spy", "de.spy.A"))
        val opened = views.filterIsInstance<Button>().filter { it.text == Texts.OPEN_TARGET }.map {
            it.performClick()
            // Global settings pages carry no data, so they reduce to just the action after trim.
            shadowOf(activity).nextStartedActivity.let { i -> "${i.action} ${i.data ?: ""}".trim() }
        }
        // Buttons are clicked in screen order. The three device-wide pages come first, then the
        // overlay page with the package URI, then three app-details pages.
        assertEquals(listOf(
            Settings.ACTION_ACCESSIBILITY_SETTINGS,
            Settings.ACTION_SECURITY_SETTINGS,
            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
            "${Settings.ACTION_MANAGE_OVERLAY_PERMISSION} package:de.spy",
            "${Settings.ACTION_APPLICATION_DETAILS_SETTINGS} package:de.spy",
            "${Settings.ACTION_APPLICATION_DETAILS_SETTINGS} package:de.spy",
            "${Settings.ACTION_APPLICATION_DETAILS_SETTINGS} package:de.spy",
        ), opened)
    }

    @Test
    fun shareSendsTheReport() {
        installApp("android.sys", "Sys", system = true)
        // Turned on before sharing, so the report must include the system app.
        switch(Texts.SWITCH_SYSTEM).isChecked = true
        button(Texts.SHARE).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The header must start the text: app name, version, then a stamp of the form dd.MM.yyyy
        // HH:mm and a newline.
        assertTrue(text, Regex("DW Berechtigungs-Wächter 1\\.0 - \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d\n").matchesAt(text, 0))
        assertTrue(text.contains("Systemapps: enthalten\n"))
        assertTrue(text.contains("\nSys (android.sys)\n"))
    }

    @Test
    fun helpShowsTheDialogAndTheNote() {
        assertShows(Texts.QUERY_NOTE)
        button(Texts.HELP).performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(Texts.SUSPICION_TITLE, dialog.title)
        assertEquals(Texts.SUSPICION, dialog.message)
    }

    @Test
    fun refreshScansAgain() {
        // Nothing is installed at the first scan, so the list is 0 of 0 until the button rescans.
        assertShows("0 von 0 Apps angezeigt")
        installApp("de.neu", "Neu")
        button(Texts.REFRESH).performClick()
        assertShows("1 von 1 Apps angezeigt\nNeu (de.neu)")
    }

    @Test
    fun brandHeadingAndIcons() {
        val heading = views.filterIsInstance<TextView>().first { it.text == activity.getString(R.string.app_name) }
        assertEquals(activity.resources.getFont(R.font.dw_blackletter), heading.typeface)
        // Index 0 of compoundDrawablesRelative is the start drawable, which must be set on each of
        // the three top buttons.
        for (word in listOf(Texts.REFRESH, Texts.SHARE, Texts.HELP)) assertNotNull(button(word).compoundDrawablesRelative[0])
    }
}
