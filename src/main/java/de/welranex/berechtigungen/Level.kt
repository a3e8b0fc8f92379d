/*
 * Assessment levels, each with a display label and a rank.
 */
package de.welranex.berechtigungen

enum class Level(val label: String, val rank: Int) {
    /**
     * LOOK ranks highest (3) and NONE lowest (1).
     */
    LOOK("Genauer ansehen", 3), NOTICE("Auffällig", 2), NONE("Keine Auffälligkeit gefunden", 1),
}
