/*
 * Builds the plain-text report shared by the user. It groups apps holding accessibility,
 * device-admin or notification-listener access, then lists each shown assessment with its level,
 * score, findings and granted-rights notes. The read-failure names passed as issues add a warning
 * to the header and change how empty sections read.
 */
package de.welranex.berechtigungen

/** Zusammenstellung für Liste und Weitergabe (nur Auskunft, nichts wird entfernt). */
object Report {
    data class Groups(
        val accessibility: List<AppInfo>,
        val deviceAdmin: List<AppInfo>,
        val notifications: List<AppInfo>,
    )

    fun groups(all: List<AppInfo>): Groups {
        /**
         * Lowercasing makes the sort case-insensitive, so "bank" sorts before "Zoom".
         */
        val name: (AppInfo) -> String = { it.label.lowercase() }
        return Groups(
            all.filter { it.accessibility }.sortedBy(name),
            all.filter { it.deviceAdmin }.sortedBy(name),
            all.filter { it.notificationListener }.sortedBy(name),
        )
    }

    /**
     * Renders one entry, e.g. "  - Mail (com.example.mail) [Systemapp]"; the tag appears only for
     * system apps.
     */
    private fun line(a: AppInfo): String =
        "  - ${a.label} (${a.pkg})${if (a.system) " [Systemapp]" else ""}"

    fun text(
        version: String,
        stamp: String,
        results: List<Assessment>,
        includeSystem: Boolean,
        issues: Set<String> = emptySet(),
    ): String {
        // When includeSystem is false, system apps are dropped here. Only this list feeds the
        // per-app part, and its size is the count shown in that heading.
        val visible = results.filter { includeSystem || !it.app.system }
        // Groups are built from all results, not from visible, so a system app with special access
        // still appears in the three sections while hidden from the per-app list.
        val g = groups(results.map { it.app })
        return buildString {
            append("DW Berechtigungs-Wächter $version - $stamp\n")
            append("Nur Auskunft. Ein Hinweis ist ein Anlass zum Nachsehen, kein Beweis. ")
            append("Fehlende Hinweise bedeuten nicht, dass eine App unbedenklich ist.\n")
            append("Systemapps: ").append(if (includeSystem) "enthalten" else "ausgeblendet").append('\n')
            // Any unreadable source is named here, so a short or empty report is not taken as an
            // all-clear.
            if (issues.isNotEmpty()) {
                append("ACHTUNG: Nicht lesbar waren: ").append(issues.joinToString(", "))
                append(". Leere oder unauffällige Angaben in diesem Bericht sind dann KEINE Entwarnung.\n")
            }
            append("Dieser Bericht enthält die Liste Ihrer installierten Apps. ")
            append("Geben Sie ihn nicht an Personen weiter, denen Sie nicht vertrauen.\n")

            fun section(title: String, list: List<AppInfo>) {
                append("\n== $title ==\n")
                // An empty section says "none" only when every source was readable; otherwise it
                // says the result may be incomplete.
                if (list.isEmpty()) append(if (issues.isNotEmpty()) "  (keine gefunden, aber nicht alle Quellen waren lesbar)\n" else "  (keine)\n")
                else list.forEach { append(line(it)).append('\n') }
            }
            section(Texts.GROUP_ACCESSIBILITY, g.accessibility)
            section(Texts.GROUP_ADMINS, g.deviceAdmin)
            section(Texts.GROUP_NOTIFICATIONS, g.notifications)

            append("\n== Apps nach Hinweisen (").append(visible.size).append(") ==\n")
            for (r in visible) {
                append("\n${r.app.label} (${r.app.pkg})\n")
                append("  Einstufung: ").append(r.levelText).append(", Punkte: ").append(r.score).append('\n')
                for (f in r.findings) append("  - ").append(f.title).append('\n')
                if (r.notes.isNotEmpty()) append("  ").append(Texts.GRANTED).append(r.notes.joinToString(", ")).append('\n')
            }
        }
    }
}
