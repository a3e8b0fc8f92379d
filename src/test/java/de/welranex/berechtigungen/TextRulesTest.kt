/*
 * Plain JVM tests of the rules behind the list, the package parsing, label cleaning and the report
 * text, with no Android runtime. The three fixed assessments cover a system app with
 * accessibility, a NOTICE app and a LOOK app, so each filter and report rule can be checked
 * against known levels.
 */
package de.welranex.berechtigungen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** AppFilter, Parse, Core and Report: the rules behind the list, the settings and the shared text. */
class TextRulesTest {
    private val system = Assessment(app(pkg = "android.sys", label = "Sys", system = true, accessibility = true), emptyList(), 0, Level.NONE)
    private val notice = Assessment(app(pkg = "com.x.mail", label = "Post"), emptyList(), 3, Level.NOTICE)
    private val look = Assessment(app(pkg = "de.spy", label = "Mailer", granted = setOf(Perm.CAMERA, Perm.READ_SMS)), emptyList(), 6, Level.LOOK)
    private val all = listOf(system, notice, look)

    @Test
    fun appFilter() {
        // By default the system app is hidden and the others keep their order.
        assertEquals(listOf(notice, look), AppFilter.visible(all, false, "", false))
        // A search of only spaces is ignored, and the critical switch keeps only the LOOK app.
        assertEquals(listOf(look), AppFilter.visible(all, true, "  ", true))
        // The search is trimmed and ignores case. " MAIL " matches com.x.mail by package and
        // Mailer by label.
        assertEquals(listOf(notice, look), AppFilter.visible(all, true, " MAIL ", false))
        assertEquals(all, AppFilter.visible(all, true, "", false))
        assertEquals("2 von 5 Apps angezeigt", AppFilter.countLine(2, 5))
    }

    @Test
    fun parsePackages() {
        assertEquals(emptySet<String>(), Parse.packages(null))
        // Duplicate packages collapse to one entry, and the class part after "/" is dropped.
        assertEquals(setOf("de.a.app", "com.b.app"), Parse.packages("de.a.app/.X:de.a.app/.Y:com.b.app/.Ding"))
        // Of these entries, only the trimmed de.c.app survives. "null", a name without a dot, an
        // empty entry and a name with a space are all dropped.
        assertEquals(setOf("de.c.app"), Parse.packages("null:nodot/.X: de.c.app ::bad p.kg/.X"))
    }

    @Test
    fun coreWording() {
        // Control, zero-width and direction characters are all removed, wherever they sit.
        assertEquals("abc", safeLabel("\u202E\u200Ba\u0007b\n\uFEFFc\u061C\u2066"))
        assertEquals("Name", safeLabel("\u200B  Name \u200D"))
        assertEquals(80, safeLabel("a".repeat(100)).length)
        // 79 letters plus a two-char emoji would cross the 80-char limit. The emoji is dropped
        // whole rather than split, giving 79.
        assertEquals("a".repeat(79), safeLabel("a".repeat(79) + "\uD83D\uDE00b"))
        assertEquals("1 Punkt", pointsText(1))
        assertEquals("2 Punkte", pointsText(2))
        val finding = Finding("comm", 1, "t", "e", Target.APP_INFO)
        // A NONE level with one finding still reads as a note below the threshold. With no
        // findings, the level's own label is used.
        assertEquals("Hinweis vorhanden (unter der Auffälligkeitsschwelle)", system.copy(findings = listOf(finding), score = 1).levelText)
        assertEquals(Level.NONE.label, system.levelText)
    }

    @Test
    fun reportWarnsAboutUnreadableSources() {
        val clean = Report.text("1.0", "heute", listOf(notice), true)
        assertFalse(clean.contains("ACHTUNG"))
        assertTrue(clean.contains("== Aktive Bedienungshilfen ==\n  (keine)\n"))
        // Naming one unreadable source adds the warning and changes empty groups to "none found,
        // but not all sources were readable".
        val partial = Report.text("1.0", "heute", listOf(notice), true, setOf(Scanner.ISSUE_APPS))
        assertTrue(partial.contains("ACHTUNG: Nicht lesbar waren: App-Liste. "))
        assertTrue(partial.contains("== Aktive Bedienungshilfen ==\n  (keine gefunden, aber nicht alle Quellen waren lesbar)\n"))
        assertFalse(partial.contains("(keine)"))
    }

    @Test
    fun reportKeepsSystemAppsInGroupsOnly() {
        // With system apps off, Sys stays in its group, marked as a system app, but is absent from
        // the app list, which counts 2.
        val text = Report.text("1.0", "heute", all, false)
        assertTrue(text.contains("== Aktive Bedienungshilfen ==\n  - Sys (android.sys) [Systemapp]\n"))
        assertTrue(text.contains("== Apps nach Hinweisen (2) =="))
        assertFalse(text.contains("\nSys (android.sys)\n"))
        assertTrue(text.contains("\nMailer (de.spy)\n  Einstufung: Genauer ansehen, Punkte: 6\n  Erteilte Rechte: SMS lesen, Kamera nutzen\n"))
    }
}
