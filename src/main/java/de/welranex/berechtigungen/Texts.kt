package de.welranex.berechtigungen

/**
 * Texte der App.
 */
object Texts {

    const val SUSPICION_TITLE = "Verdacht auf heimliche Überwachung?"

    /**
     * Declared as val rather than const because trim() is a runtime call, which const does not
     * allow; trim() drops the newlines just after the opening and before the closing quotes, and
     * since the lines carry no indentation no trimIndent() is needed.
     */
    val SUSPICION = """
Diese App gibt nur Auskunft über Rechte. Sie erkennt Überwachungs-Apps nicht zuverlässig und kann nicht beweisen, dass Ihr Gerät frei von solchen Apps ist.

Wenn Sie vermuten, dass Sie von einer nahestehenden Person über Ihr Handy überwacht werden:

- Entfernen Sie verdächtige Apps nicht überstürzt. Die überwachende Person kann das bemerken, die Lage kann sich dadurch verschärfen, und mit der App gehen mögliche Beweise verloren.
- Suchen Sie Hilfe möglichst über ein anderes Gerät, das die Person nicht kennt oder kontrolliert, oder außerhalb Ihrer Wohnung.
- Hilfetelefon Gewalt gegen Frauen: 116 016, kostenlos, anonym, rund um die Uhr (hilfetelefon.de). Das Angebot berät auch bei digitaler Gewalt und Stalking; Angehörige, Freunde und Fachkräfte können ebenfalls anrufen.
- Verzeichnis von Hilfsangeboten der Coalition Against Stalkerware: stopstalkerware.org.
- Bei akuter Gefahr: Notruf 110.
""".trim()

    /**
     * String literals joined with + still form a compile-time constant, so const is allowed; each
     * piece ends in a space so the words do not run together.
     */
    const val QUERY_NOTE =
        "Diese App darf die Liste aller installierten Apps sehen " +
        "(Berechtigung QUERY_ALL_PACKAGES). Im Play Store ist diese Berechtigung " +
        "stark eingeschränkt. Deshalb gibt es die App nur als Datei zum " +
        "Selbstinstallieren. Die Liste bleibt auf dem Gerät: Die App hat keine " +
        "Internetberechtigung."

    const val EMPTY_GROUP = "Keine sichtbaren Apps mit diesem Zugriff gefunden."

    /**
     * Kept separate from EMPTY_GROUP so a group that failed to load is never worded like one that
     * was read and found empty.
     */
    const val UNREADABLE_GROUP =
        "Konnte nicht gelesen werden. Das ist KEINE Entwarnung."

    const val SEARCH_HINT = "App-Name filtern…"

    const val SWITCH_SYSTEM_DESC = "Schalter, um Systemapps in der Analyseliste auszublenden"

    const val SWITCH_SYSTEM = "Systemapps anzeigen"

    const val SWITCH_CRITICAL = "Nur kritische"

    const val REFRESH = "Neu prüfen"

    const val SHARE = "Bericht teilen"

    const val HELP = "Hilfe"

    const val OPEN_TARGET = "Einstellung öffnen"

    const val GRANTED = "Erteilte Rechte: "

    const val UNREADABLE_SOURCES = "ACHTUNG: Nicht lesbar waren: %s. Eine kurze oder leere Liste ist dann KEINE Entwarnung."

    const val GROUP_ACCESSIBILITY = "Aktive Bedienungshilfen"

    const val GROUP_ADMINS = "Aktive Geräteadministratoren"

    const val GROUP_NOTIFICATIONS = "Benachrichtigungszugriff"
}
