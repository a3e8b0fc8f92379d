package de.welranex.berechtigungen

/** Ergebnis der Bewertung einer App: Hinweise, Punkte und Einstufung. */
data class Assessment(
    val app: AppInfo,
    val findings: List<Finding>,
    val score: Int,
    val level: Level,
) {
    /** Klartext-Namen der erteilten Rechte aus [Perm.plain]. */
    val notes: List<String>
        get() = Perm.plain
            .filterKeys { it in app.granted }
            .values
            .toList()
}
