/*
 * Decides which assessments the app list shows and builds the count line under it. visible applies
 * the system, critical-only and name filters together, and matchesName does a case-insensitive
 * substring match on the label or package name.
 */
package de.welranex.berechtigungen

// Filterlogik und Zaehlzeile fuer die App-Liste
object AppFilter {
    /**
     * Only LOOK counts as critical, so NOTICE apps are hidden when criticalOnly is set.
     */
    fun isCritical(level: Level): Boolean = level == Level.LOOK

    fun matchesName(app: AppInfo, query: String): Boolean {
        val q = query.trim()
        // A query of only spaces trims to empty and matches every app.
        if (q.isEmpty()) return true
        return app.label.lowercase().contains(q.lowercase()) ||
            app.pkg.lowercase().contains(q.lowercase())
    }

    // includeSystem=false blendet System-Apps aus; criticalOnly=true zeigt
    // nur die Stufe LOOK; eine leere query filtert nichts (matchesName bleibt
    // immer wahr). Reihenfolge von results bleibt erhalten, kein Sortieren.
    fun visible(
        results: List<Assessment>,
        includeSystem: Boolean,
        query: String,
        criticalOnly: Boolean,
    ): List<Assessment> = results.filter { a ->
        (includeSystem || !a.app.system) &&
            (!criticalOnly || isCritical(a.level)) &&
            matchesName(a.app, query)
    }

    // "X von Y Apps angezeigt" -- X sichtbar nach Filter, Y = ungefilterte Gesamtzahl.
    fun countLine(shown: Int, total: Int): String = "$shown von $total Apps angezeigt"
}
