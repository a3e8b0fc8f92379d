/*
 * Scores one installed app by turning its special accesses and granted permissions into weighted
 * findings, then maps the point total to a level. assess checks every rule against one AppInfo and
 * adds a Finding with fixed points for each rule that applies. The store-source rule runs last
 * because it depends on the sum of the others. The findings are then sorted by points, and
 * assessAll runs assess over a list and orders the results for display. levelFor and the two
 * thresholds also decide the level for any score elsewhere.
 */
package de.welranex.berechtigungen

import android.Manifest

object Analyzer {
    /**
     * Installer package names that count as known app stores for the source rule in assess; any
     * other installer value is treated as not from a store.
     */
    private val STORES = setOf(
        "com.android.vending",                // Google Play
        "com.amazon.venezia",              // Amazon Appstore
        "org.fdroid.fdroid",                // F-Droid
        "com.sec.android.app.samsungapps",          // Samsung Galaxy Store
        "com.huawei.appmarket", "com.xiaomi.mipicks", "com.heytap.market", "com.oppo.market", "com.bbk.appstore",
        "com.vivo.appstore", "com.aurora.store",
        "dev.imranr.obtainium",
    )

    // Punkteschwellen der Stufen: ab 3 Hinweis, ab 6 Auffällig
    const val NOTICE_AT = 3
    const val LOOK_AT = 6

    fun getStores(): Set<String> = STORES

    /**
     * The higher threshold is checked first, so 6 or more gives LOOK, 5 gives NOTICE and 2 gives
     * NONE.
     */
    fun levelFor(score: Int): Level = when {
        score >= LOOK_AT -> Level.LOOK
        score >= NOTICE_AT -> Level.NOTICE
        else -> Level.NONE
    }

    fun assess(a: AppInfo): Assessment {
        val f = ArrayList<Finding>()

        // Gewaehrte Rechte, zu Gruppen zusammengefasst
        val comm = has(a, Manifest.permission.READ_SMS) || has(a, Manifest.permission.RECEIVE_SMS) || has(a, Manifest.permission.READ_CALL_LOG)
        // Each group is true as soon as any one of its permissions is granted, and most rules
        // below test these groups rather than single permissions.
        val sense = has(a, Manifest.permission.RECORD_AUDIO) || has(a, Manifest.permission.CAMERA)
        val loc = has(a, Manifest.permission.ACCESS_FINE_LOCATION) || has(a, Manifest.permission.ACCESS_COARSE_LOCATION)
        val bgLoc = has(a, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        if (a.accessibility)
            f += Finding("accessibility", 5, "Bedienungshilfe ist eingeschaltet", "Eine eingeschaltete Bedienungshilfe kann mitlesen, was auf dem Bildschirm steht, und Eingaben und Tippen auslösen. Das brauchen zum Beispiel Vorlese- oder Steuerungshilfen. Es wird aber auch von Überwachungs-Apps ausgenutzt. Prüfen Sie, ob Sie diese Bedienungshilfe kennen und brauchen.", Target.ACCESSIBILITY)
        if (a.deviceAdmin)
            f += Finding("admin", 4, "Geräteadministrator ist aktiv", "Ein Geräteadministrator kann Regeln für das ganze Gerät setzen, zum Beispiel den Bildschirm sperren oder das Gerät zurücksetzen, und lässt sich oft nicht ohne Weiteres deinstallieren. Das ist bei Arbeitsgeräten üblich. Auf einem privaten Gerät sollten Sie den Grund kennen.", Target.DEVICE_ADMIN)
        if (a.notificationListener)
            f += Finding("notifications", 3, "Zugriff auf Benachrichtigungen", "Die App kann alle Benachrichtigungen mitlesen, auch Nachrichten und Bestätigungscodes, und sie wegwischen. Smartwatches, Messenger-Erweiterungen und Auto-Systeme brauchen das. Prüfen Sie, ob Sie die App dafür nutzen.", Target.NOTIFICATION_ACCESS)
        if (comm && sense)
            f += Finding("comm-sense", 4, "Nachrichten oder Anrufliste und Mikrofon oder Kamera", "Die App darf SMS oder die Anrufliste lesen und zusätzlich das Mikrofon oder die Kamera nutzen. Messenger tun das legitim. Überwachungs-Apps nutzen genau diese Kombination. Kennen Sie die App und ihren Zweck?", Target.APP_INFO)
        // bg-combo and bg-location exclude each other, so background location scores 3 together
        // with comm or sense and 2 without them, never both.
        if (bgLoc && (comm || sense))
            f += Finding("bg-combo", 3, "Standort im Hintergrund plus Nachrichten, Mikrofon oder Kamera", "Die App darf Ihren Standort auch abfragen, wenn Sie sie nicht benutzen, und hat zusätzlich Zugriff auf Nachrichten, Mikrofon oder Kamera.", Target.APP_INFO)
        else if (bgLoc)
            f += Finding("bg-location", 2, "Standort auch im Hintergrund", "Die App darf Ihren Standort auch abfragen, wenn Sie sie nicht benutzen. Das ist bei Navigations- und Familien-Apps üblich.", Target.APP_INFO)
        // Unlike sense, which needs either one, this rule needs both microphone and camera, plus
        // fine or coarse location.
        if (has(a, Manifest.permission.RECORD_AUDIO) && has(a, Manifest.permission.CAMERA) && loc)
            f += Finding("mic-cam-loc", 1, "Mikrofon, Kamera und Standort", "Die App darf Mikrofon, Kamera und Standort nutzen. Das ist für sich genommen nicht ungewöhnlich, aber eine weitreichende Kombination.", Target.APP_INFO)
        // Scored only without sense, because comm together with sense is already covered by
        // comm-sense.
        if (comm && !sense)
            f += Finding("comm", 1, "Darf SMS oder Anrufliste lesen", "Die App kann SMS oder die Anrufliste lesen. Prüfen Sie, ob das zu ihrem Zweck passt.", Target.APP_INFO)

        // Einblendungsrecht zaehlt hier als angefragt, nicht als gewaehrt
        if (Manifest.permission.SYSTEM_ALERT_WINDOW in a.requested && a.accessibility)
            f += Finding("overlay-acc", 3, "Einblendungsrecht angefragt und Bedienungshilfe aktiv", "Die App hat das Einblendungsrecht angefragt und eine eingeschaltete Bedienungshilfe. Ob Einblendungen tatsächlich erlaubt sind, muss in den Systemeinstellungen geprüft werden. Diese Kombination wird zum Täuschen von Eingaben missbraucht. Sie wird aber auch von Bedienhilfen wie großen Bedienflächen genutzt.", Target.OVERLAY)

        // Plain location and the overlay request are not part of notable, so an app without a
        // launcher icon that has only those gets no hidden finding.
        val notable = a.accessibility || a.deviceAdmin || a.notificationListener || comm || sense || bgLoc
        if (!a.system && !a.hasLauncher && notable)
            f += Finding("hidden", 3, "Kein Startsymbol im Programmmenü", "Die App hat kein Symbol zum Starten und fällt im Alltag nicht auf, hat aber weitreichende Rechte. Manche Hilfs-Apps (zum Beispiel Tastaturen, Erweiterungen) haben bewusst kein Symbol. Überwachungs-Apps verstecken sich so häufig.", Target.APP_INFO)

        // rest is summed before the source finding is added, so that finding appears only when the
        // others already reach NOTICE_AT; for example notifications 3 alone is enough, bg-location
        // 2 alone is not.
        val rest = f.sumOf { it.points }
        if (!a.system && rest >= NOTICE_AT && a.installer !in STORES)
            f += Finding("source", 1, "Nicht aus einem App-Store installiert", "Die App wurde nicht über einen bekannten App-Store installiert (sondern zum Beispiel per Datei oder Entwicklerwerkzeug). Das ist kein Beweis für etwas Schlechtes, aber eine Frage wert.", Target.APP_INFO)

        // sortByDescending is stable, so findings with equal points keep the order in which the
        // rules added them.
        f.sortByDescending { it.points }
        // Example: accessibility 5, overlay-acc 3 and a non-store source 1 give 9, which is level
        // LOOK.
        val total = f.sumOf { it.points }
        return Assessment(a, f, total, levelFor(total))
    }

    /**
     * Only granted permissions count; the overlay rule alone reads a.requested instead.
     */
    private fun has(a: AppInfo, perm: String) = perm in a.granted

    // Sortierung: Score absteigend, dann Anzeigename, dann Paketname
    fun assessAll(apps: List<AppInfo>): List<Assessment> =
        apps.map { assess(it) }.sortedWith(compareByDescending<Assessment> { it.score }.thenBy { it.app.label.lowercase() }.thenBy { it.app.pkg.lowercase() })
}
