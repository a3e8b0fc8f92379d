package de.welranex.berechtigungen

/** Rohdaten einer App. Keine Deutung hier. */
data class AppInfo(
    val pkg: String,
    val label: String,
    val system: Boolean,
    val hasLauncher: Boolean,
    val installer: String?,
    val granted: Set<String>,
    val requested: Set<String>,
    val accessibility: Boolean,
    val deviceAdmin: Boolean,
    val notificationListener: Boolean
)
