/*
 * Extension functions that style TextViews: a blackletter heading face that is skipped at large
 * font scales, and a leading icon that follows the text colour.
 */
package de.welranex.berechtigungen

import android.widget.TextView
import kotlin.math.roundToInt

// Blackletter-Schrift fuer Ueberschriften, nur bei einer Schriftskalierung unter 1,25.
fun TextView.useBlackletterHeading() {
    if (resources.configuration.fontScale < 1.25f) {
        typeface = resources.getFont(R.font.dw_blackletter)
    }
}

// Setzt ein Symbol vor den Text.
// setCompoundDrawableTintList(textColors) bindet das Symbol an dieselbe
// ColorStateList wie den Text.
fun <T : TextView> T.withBrandIcon(icon: Int): T {
    // 18 dp icon and 7 dp gap converted to pixels; at density 2.0 that is 36 px and 14 px.
    val size = (18 * resources.displayMetrics.density).roundToInt()
    val pad = (7 * resources.displayMetrics.density).roundToInt()
    // mutate keeps the tint set below from reaching other users of the same drawable resource.
    val dr = context.getDrawable(icon)?.mutate()
    dr?.setBounds(0, 0, size, size)
    setCompoundDrawablesRelative(dr, null, null, null)
    setCompoundDrawableTintList(textColors)
    compoundDrawablePadding = pad
    return this
}
