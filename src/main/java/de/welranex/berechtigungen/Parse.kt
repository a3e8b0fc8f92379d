package de.welranex.berechtigungen

/** Zerlegt eine Liste von Komponenten in Paketnamen.

 *  Das Format mischt Element-Trennzeichen (:) mit Eintrag-Trennzeichen (/):
 *  "de.a.app/.Dienst:com.b.app/.Ding". Wer es falsch trennt, verliert oder erfindet
 *  Anwendungen.
 */
object Parse {
    /**
     * Null gives an empty set, and duplicates collapse, so "de.a.app/.X:de.a.app/.Y" yields one
     * entry.
     */
    fun packages(list: String?): Set<String> {
        if (list == null) return emptySet()
        val result = mutableSetOf<String>()
        for (element in list.split(':')) {
            val e = element.trim()
            if (e.isEmpty() || e == "null") continue
            // Only the text before the first '/' counts: "com.b.app/.Ding" gives "com.b.app".
            val pkg = if (e.contains('/')) e.substringBefore('/') else e
            // Nur eine Anwendungs-Kennung übernehmen. Alles mit Abstand oder ohne
            // Punkt ist Müll und wird verworfen. 
            if (pkg.isEmpty() || pkg.any { it.isWhitespace() } || '.' !in pkg) continue
            result.add(pkg)
        }
        return result
    }
}
