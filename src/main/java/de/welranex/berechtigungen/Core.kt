/*
 * Display helpers: wording for an assessment's level and score, and cleanup of app labels from
 * outside data. cleanLabel and safeLabel both start from stripUnsafe, and safeLabel also drops
 * invisible format characters.
 */
package de.welranex.berechtigungen

// Befunde unterhalb der Schwelle: nicht einfach mit dem Label der Stufe NONE zeigen.
val Assessment.levelText: String get() =
    if (level == Level.NONE && findings.isNotEmpty()) "Hinweis vorhanden (unter der Auffälligkeitsschwelle)" else level.label

// Einzahl/Mehrzahl
fun pointsText(score: Int): String = if (score == 1) "1 Punkt" else "$score Punkte"

// Sicherheit: Steuer- und BiDi-Zeichen aus Fremddaten entfernen,
// damit sie die Anzeige nicht verfaelschen koennen.
// Gemeinsamer Kern fuer cleanLabel/safeLabel.
private fun stripUnsafe(raw: String): String = buildString {
    for (ch in raw) {
        // isISOControl covers the C0 and C1 control ranges, so line breaks and tabs are dropped
        // too.
        if (ch.isISOControl()) continue
        // BiDi: LRM/RLM (\u200E/\u200F), Einbettungen und Overrides (\u202A..\u202E)
        // sowie Isolates LRI/RLI/FSI (\u2066..\u2068) und PDI (\u2069)
        if (ch.code in 0x200E..0x200F || ch.code in 0x202A..0x202E || ch.code in 0x2066..0x2069) continue
        append(ch)
    }
}

// Steuerzeichen/BiDi raus, getrimmt, auf 80 Zeichen begrenzt.
fun cleanLabel(raw: String): String = stripUnsafe(raw).trim().take(80)

// App-Label fuer die Anzeige: stripUnsafe-Kern, entfernt zusaetzlich
// Zero-Width (\u{200B..200D}), BOM (\u{FEFF}) und ALM (\u{061C});
// kuerzt auf 80 Zeichen, ohne ein Surrogatpaar auseinanderzureissen.
fun safeLabel(raw: String): String {
    // Filtering runs before trim, so whitespace that sat behind a removed zero-width character at
    // either end is still trimmed.
    val s = buildString {
        for (ch in stripUnsafe(raw)) {
            if (ch.code in 0x200B..0x200F) continue
            if (ch.code == 0xFEFF || ch.code == 0x061C) continue
            append(ch)
        }
    }.trim()
    if (s.length <= 80) return s
    var end = 80
    // If index 79 holds a high surrogate, keeping 80 characters would split its pair, so the label
    // ends after 79 characters; an emoji that starts at index 79 is dropped whole.
    if (s[79].isHighSurrogate()) end = 79
    return s.substring(0, end)
}
