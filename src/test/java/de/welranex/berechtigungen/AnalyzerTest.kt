/*
 * Tests Analyzer's scoring rules on AppInfo values built with the app helper, whose defaults give
 * a store-installed app with a launcher and nothing granted. Because requested defaults to
 * granted, only the overlay cases set requested separately. Most checks compare the ordered list
 * of finding ids, so they fix the order of findings as well as their presence. The tests cover, in
 * turn: level thresholds, permission combinations, hidden and source rules, sorting and summing,
 * and the ordering of assessAll.
 */
package de.welranex.berechtigungen

import org.junit.Assert.assertEquals
import org.junit.Test

/** An app from a store with a launcher and nothing granted, unless told otherwise. */
fun app(
    pkg: String = "de.x.app",
    label: String = "App",
    system: Boolean = false,
    hasLauncher: Boolean = true,
    installer: String? = "com.android.vending",
    granted: Set<String> = emptySet(),
    requested: Set<String> = granted,
    accessibility: Boolean = false,
    deviceAdmin: Boolean = false,
    notificationListener: Boolean = false,
) = AppInfo(pkg, label, system, hasLauncher, installer, granted, requested, accessibility, deviceAdmin, notificationListener)

class AnalyzerTest {
    // Reduces an assessment to its finding ids in their assessed order.
    private fun ids(a: AppInfo) = Analyzer.assess(a).findings.map { it.id }

    @Test
    fun levelForAtTheThresholds() {
        // Checks both sides of each boundary: 2 gives NONE, 3 and 5 give NOTICE, 6 gives LOOK.
        assertEquals(
            listOf(Level.NONE, Level.NOTICE, Level.NOTICE, Level.LOOK),
            listOf(2, 3, 5, 6).map { Analyzer.levelFor(it) },
        )
    }

    @Test
    fun permissionGroupRules() {
        assertEquals(listOf("bg-location"), ids(app(granted = setOf(Perm.BACKGROUND_LOCATION))))
        // With camera added, the single combined finding bg-combo replaces bg-location rather than
        // adding to it.
        assertEquals(listOf("bg-combo"), ids(app(granted = setOf(Perm.BACKGROUND_LOCATION, Perm.CAMERA))))
        assertEquals(listOf("comm"), ids(app(granted = setOf(Perm.READ_SMS))))
        assertEquals(listOf("comm-sense"), ids(app(granted = setOf(Perm.READ_CALL_LOG, Perm.RECORD_AUDIO))))
        // Microphone and fine location alone yield nothing. The next line shows that camera must
        // join them for mic-cam-loc.
        assertEquals(emptyList<String>(), ids(app(granted = setOf(Perm.RECORD_AUDIO, Perm.FINE_LOCATION))))
        assertEquals(listOf("mic-cam-loc"), ids(app(granted = setOf(Perm.RECORD_AUDIO, Perm.CAMERA, Perm.COARSE_LOCATION))))
        // Only requested counts, not granted.
        assertEquals(listOf("accessibility", "overlay-acc"),
            ids(app(accessibility = true, requested = setOf(Perm.OVERLAY))))
        assertEquals(listOf("accessibility"),
            ids(app(accessibility = true, granted = setOf(Perm.OVERLAY), requested = emptySet())))
    }

    @Test
    fun hiddenAndSourceRules() {
        val listener = app(hasLauncher = false, installer = null, notificationListener = true)
        // A notification listener with no launcher and no installer gets all three findings, in
        // this order.
        assertEquals(listOf("notifications", "hidden", "source"), ids(listener))
        // The system flag alone removes both the hidden and the source finding.
        assertEquals(listOf("notifications"), ids(listener.copy(system = true)))
        assertEquals(listOf("notifications"), ids(listener.copy(hasLauncher = true, installer = "com.android.vending")))
        // A launcher removes hidden, but an installer other than the store still leaves source.
        assertEquals(listOf("notifications", "source"), ids(listener.copy(hasLauncher = true, installer = "de.some.shop")))
        // Plain location is not notable, and bg-location's 2 points stay under NOTICE_AT.
        assertEquals(emptyList<String>(), ids(app(hasLauncher = false, installer = null, granted = setOf(Perm.FINE_LOCATION))))
        // A missing installer with a launcher, and only bg-location's points, yields no source
        // finding.
        assertEquals(listOf("bg-location"), ids(app(installer = null, granted = setOf(Perm.BACKGROUND_LOCATION))))
    }

    @Test
    fun findingsSortedByPointsAndSummed() {
        val a = Analyzer.assess(app(notificationListener = true, granted = setOf(Perm.READ_SMS, Perm.CAMERA)))
        // SMS plus camera becomes comm-sense and sorts before notifications. The two points sum to
        // 7, which is at or above the LOOK threshold of 6.
        assertEquals(listOf("comm-sense", "notifications"), a.findings.map { it.id })
        assertEquals(7, a.score)
        assertEquals(Level.LOOK, a.level)
    }

    @Test
    fun assessAllOrdersByScoreThenLabelThenPackageIgnoringCase() {
        // Only de.z scores, so it comes first. "alpha" and "Alpha" tie on label when case is
        // ignored, so the package decides, de.a before de.B. Then comes "beta".
        val apps = listOf(
            app(pkg = "de.c", label = "beta"),
            app(pkg = "de.B", label = "Alpha"),
            app(pkg = "de.z", label = "Zeta", notificationListener = true),
            app(pkg = "de.a", label = "alpha"),
        )
        assertEquals(listOf("de.z", "de.a", "de.B", "de.c"), Analyzer.assessAll(apps).map { it.app.pkg })
    }
}
