package de.welranex.berechtigungen

/** Ein einzelner Hinweis zu einer App. */
data class Finding(
    val id: String,
    val points: Int,
    val title: String,
    val explain: String,
    val target: Target,
)
