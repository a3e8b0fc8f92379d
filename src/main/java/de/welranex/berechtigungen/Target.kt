package de.welranex.berechtigungen

/** Wohin der Nutzer fuer eine Aktion geschickt wird (feste Ziele). */
enum class Target { APP_INFO, ACCESSIBILITY, DEVICE_ADMIN, NOTIFICATION_ACCESS, OVERLAY }
