/*
 * The app's one screen, built in code: scans on start and on refresh, lists the assessments with
 * search and the two switches, shows the three special-access groups, opens the settings page
 * behind each finding, shares the text report and shows the help dialog.
 */
package de.welranex.berechtigungen

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the latest scan and its assessments between calls. The views are lateinit and are assigned
 * in onCreate, so any method that touches them before onCreate has assigned them would throw.
 */
class MainActivity : Activity() {
    /**
     * Starts empty so the field never holds null. The refresh at the end of onCreate replaces it
     * before anything is shown or shared.
     */
    private var scan = Scanner.ScanResult(emptyList(), emptySet())
    /**
     * Derived from scan.apps by Analyzer.assessAll and replaced only in refresh, so it always
     * matches the current scan.
     */
    private var results: List<Assessment> = emptyList()
    private lateinit var search: EditText
    private lateinit var systemSwitch: Switch
    private lateinit var criticalSwitch: Switch
    private lateinit var issuesView: TextView
    private lateinit var groupsBox: LinearLayout
    private lateinit var countView: TextView
    private lateinit var listBox: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = column()
        // Converts 12 dp to pixels, truncating. For example, density 2.75 gives 33 px on every
        // side.
        val pad = (12 * resources.displayMetrics.density).toInt()
        root.setPadding(pad, pad, pad, pad)
        root.addView(TextView(this).apply {
            setText(R.string.app_name)
            textSize = 26f
            useBlackletterHeading()
        })
        root.addView(text(Texts.QUERY_NOTE))
        val buttons = LinearLayout(this)
        // Width 0 with weight 1 for each of the three buttons splits the row into equal thirds,
        // whatever their word lengths.
        val third = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        buttons.addView(button(Texts.REFRESH, R.drawable.dw_aktualisieren) { refresh() }, third)
        buttons.addView(button(Texts.SHARE, R.drawable.dw_speichern) { share() }, third)
        buttons.addView(button(Texts.HELP, R.drawable.dw_hilfe) { help() }, third)
        root.addView(buttons)
        // Stays empty and hidden until refresh finds unreadable sources.
        issuesView = text("").apply { setTextColor(getColor(R.color.dw_danger)) }
        groupsBox = column()
        search = EditText(this).apply {
            hint = Texts.SEARCH_HINT
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Runs after every edit, including setText from code, so the list follows the
                // search box keystroke by keystroke.
                override fun afterTextChanged(s: Editable?) = showList()
            })
        }
        systemSwitch = switch(Texts.SWITCH_SYSTEM).apply { contentDescription = Texts.SWITCH_SYSTEM_DESC }
        criticalSwitch = switch(Texts.SWITCH_CRITICAL)
        countView = text("")
        listBox = column()
        // This order is the order on screen. The count line sits directly above the first listed
        // app, which the tests' expected screen text relies on.
        for (v in listOf(issuesView, groupsBox, search, systemSwitch, criticalSwitch, countView, listBox)) root.addView(v)
        // A ScrollView takes a single child, so the whole page is the one vertical column inside
        // it.
        setContentView(ScrollView(this).apply { addView(root) })
        // Must come after every lateinit view above is assigned, because showGroups and showList
        // write to them.
        refresh()
    }

    /**
     * Rescans, reassesses, then redraws the groups and the list in that order, because showList
     * reads the results computed here. It is called from onCreate and from the refresh button.
     */
    private fun refresh() {
        scan = Scanner.scan(this)
        results = Analyzer.assessAll(scan.apps)
        // The issue names are joined with ", ". For example, two unreadable sources give the text
        // "Bedienungshilfen, Benachrichtigungszugriff" inside the warning.
        issuesView.text = if (scan.issues.isEmpty()) "" else Texts.UNREADABLE_SOURCES.format(scan.issues.joinToString(", "))
        issuesView.visibility = if (scan.issues.isEmpty()) View.GONE else View.VISIBLE
        showGroups()
        showList()
    }

    /**
     * Rebuilds the groups from scratch on each refresh. They come from all scanned apps, so the
     * search box and both switches never change them.
     */
    private fun showGroups() {
        groupsBox.removeAllViews()
        val g = Report.groups(scan.apps)
        for ((title, apps, issue) in listOf(
            Triple(Texts.GROUP_ACCESSIBILITY, g.accessibility, Scanner.ISSUE_ACCESSIBILITY),
            Triple(Texts.GROUP_ADMINS, g.deviceAdmin, Scanner.ISSUE_ADMINS),
            Triple(Texts.GROUP_NOTIFICATIONS, g.notifications, Scanner.ISSUE_LISTENERS),
        )) {
            groupsBox.addView(text(title).apply { setTypeface(typeface, Typeface.BOLD) })
            when {
                // Checked before emptiness: when a group's source was unreadable, it shows the
                // unreadable note instead of any apps or the empty note.
                issue in scan.issues -> groupsBox.addView(text(Texts.UNREADABLE_GROUP))
                apps.isEmpty() -> groupsBox.addView(text(Texts.EMPTY_GROUP))
                else -> apps.forEach { groupsBox.addView(text("${it.label} (${it.pkg})")) }
            }
        }
    }

    /**
     * Called by refresh, by the search box and by both switches. It reads the current switch and
     * search state each time and rebuilds the list completely.
     */
    private fun showList() {
        val shown = AppFilter.visible(results, systemSwitch.isChecked, search.text.toString(), criticalSwitch.isChecked)
        // Compares the apps shown with all assessed apps. For example, two of three gives "2 von 3
        // Apps angezeigt".
        countView.text = AppFilter.countLine(shown.size, results.size)
        listBox.removeAllViews()
        for (a in shown) {
            listBox.addView(text("${a.app.label} (${a.app.pkg})").apply { setTypeface(typeface, Typeface.BOLD) })
            // The when is exhaustive over Level, so a new level will not compile until it gets a
            // colour here.
            val color = when (a.level) {
                Level.LOOK -> R.color.dw_danger
                Level.NOTICE -> R.color.dw_warning
                Level.NONE -> R.color.dw_success
            }
            listBox.addView(text("${a.levelText}, ${pointsText(a.score)}").apply { setTextColor(getColor(color)) })
            for (f in a.findings) {
                listBox.addView(text("- ${f.title}: ${f.explain}"))
                // Every finding gets its own button, and each lambda captures that finding's
                // target and the app's package.
                listBox.addView(button(Texts.OPEN_TARGET, null) { open(f.target, a.app.pkg) })
            }
            // The rights line appears only when the assessment has notes.
            if (a.notes.isNotEmpty()) listBox.addView(text(Texts.GRANTED + a.notes.joinToString(", ")))
        }
    }

    private fun open(target: Target, pkg: String) {
        // Only APP_INFO and OVERLAY use this package URI. The other targets open device-wide pages
        // with no data.
        val uri = Uri.parse("package:$pkg")
        startActivity(when (target) {
            Target.APP_INFO -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
            Target.ACCESSIBILITY -> Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            // Die Sicherheitseinstellungen listen die Geräteadministratoren.
            Target.DEVICE_ADMIN -> Intent(Settings.ACTION_SECURITY_SETTINGS)
            Target.NOTIFICATION_ACCESS -> Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            Target.OVERLAY -> Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
        })
    }

    private fun share() {
        // A null versionName becomes an empty string, so the report header never contains "null".
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        // The German pattern gives day.month.year hours:minutes in local time at the moment of
        // sharing.
        val stamp = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(Date())
        // Only the system switch is passed on, so the report ignores the search text and the
        // critical switch.
        val report = Report.text(version, stamp, results, systemSwitch.isChecked, scan.issues)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, report)
        // Wrapping the send intent in a chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(send, Texts.SHARE))
    }

    private fun help() {
        AlertDialog.Builder(this)
            .setTitle(Texts.SUSPICION_TITLE)
            .setMessage(Texts.SUSPICION)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun column() = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

    private fun text(s: String) = TextView(this).apply { text = s }

    /**
     * Every switch built here redraws the list when it is flipped.
     */
    private fun switch(label: String) = Switch(this).apply {
        text = label
        setOnCheckedChangeListener { _, _ -> showList() }
    }

    /**
     * Passing null for the icon gives the plain per-finding buttons. isAllCaps false keeps the
     * word as written on screen.
     */
    private fun button(word: String, icon: Int?, action: () -> Unit) = Button(this).apply {
        text = word
        isAllCaps = false
        setOnClickListener { action() }
    }.let { if (icon == null) it else it.withBrandIcon(icon) }
}
