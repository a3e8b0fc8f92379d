package de.welranex.berechtigungen

/** Namen der ausgewerteten Android-Rechte. */
object Perm {
    /**
     * Each value is the full Android permission string. The insertion order of plain below is the
     * order in which Assessment.notes lists granted rights.
     */
    const val READ_SMS = "android.permission.READ_SMS"
    const val RECEIVE_SMS = "android.permission.RECEIVE_SMS"
    const val READ_CALL_LOG = "android.permission.READ_CALL_LOG"
    const val RECORD_AUDIO = "android.permission.RECORD_AUDIO"
    const val CAMERA = "android.permission.CAMERA"
    const val FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
    const val COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
    const val BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION"
    const val READ_CONTACTS = "android.permission.READ_CONTACTS"
    /**
     * REQUEST_INSTALL_PACKAGES and OVERLAY have no entry in plain, so Assessment.notes never lists
     * them as granted rights.
     */
    const val REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES"
    const val OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW"

    /** Klartext-Namen der Rechte, die im Bericht als erteilt aufgeführt werden. */
    val plain: Map<String, String> = linkedMapOf(
        READ_SMS to "SMS lesen",
        RECEIVE_SMS to "SMS empfangen",
        READ_CALL_LOG to "Anrufliste lesen",
        RECORD_AUDIO to "Mikrofon nutzen",
        CAMERA to "Kamera nutzen",
        FINE_LOCATION to "Genauen Standort abfragen",
        COARSE_LOCATION to "Ungefähren Standort abfragen",
        BACKGROUND_LOCATION to "Standort auch im Hintergrund abfragen",
        READ_CONTACTS to "Kontakte lesen",
    )
}
