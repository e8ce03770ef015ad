/*
 * Runs a single-screen train route search built from two autocompleting station fields, date and
 * time buttons, and a send button whose listeners are wired in onCreate. searchState ties the
 * screen together: 0 is the editable form, 1 is a search in flight (DataCallback acts only then)
 * and 2 is a shown result list. Each change of state is followed by invalidateOptionsMenu, so
 * onPrepareOptionsMenu can swap the now and stop menu items. Station names persist in shared
 * preferences: onStop saves them, and onCreate and onResume reload them. onCreate also starts the
 * ad SDKs, detects the installing store, asks the Galaxy Store for review authority, and can start
 * a search at once from a pinned trip shortcut.
 */
package com.fenverio.circumvesuviana

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.sdk.AppLovinSdk
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenverio.circumvesuviana.fragment.WarningsFragment
import com.fenverio.circumvesuviana.model.Risposta
import com.fenverio.circumvesuviana.utils.StationParser
import com.fenverio.circumvesuviana.utils.Utils
import com.fenverio.circumvesuviana.view.AppCompatAutoCompleteTextViewFixed
import com.fenverio.custom.LoadingButton
import com.safedk.android.utils.Logger
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.TreeSet
import org.joda.time.DateTime
import retrofit2.Call
import unnamed.ClearArrivalClickListener
import unnamed.ClearDepartureClickListener
import unnamed.DateClickListener
import unnamed.DismissClickListener
import unnamed.ExitDialogClickListener
import unnamed.SdkInitListener
import unnamed.SearchClickListener
import unnamed.StoreLinkClickListener
import unnamed.StoreRatingClickListener
import unnamed.SwapTextClickListener
import unnamed.TimeClickListener

class MainActivity : AppCompatActivity() {

    /**
     * Written by the Galaxy Store reply receiver registered in onCreate. It is read when sharing
     * and when building the version dialog.
     */
    @Volatile
    var hasReviewAuthority = false

    /**
     * Set in onCreate from the installer package and from which store apps are present. It steers
     * Utils.share and the buttons of the version dialog.
     */
    var usesAmazonStore = false

    /**
     * Can only be true when usesAmazonStore is false, so at most one of the two store flags is
     * set.
     */
    var usesHuaweiStore = false

    /**
     * True when the lower-cased package name contains "fenverio". onCreate uses it to decide which
     * ad unit id check applies.
     */
    var isOriginalPackage = false

    /**
     * Counts taps on the info menu item; it goes back to 0 on the 12th tap.
     */
    var infoTapCount: Byte = 0

    var recyclerView: RecyclerView? = null

    /**
     * Set to the current time in onCreate and by the now item, and changed by TimeSetListener.
     * updateDateTimeButtons needs it to be non-null.
     */
    var selectedDateTime: DateTime? = null

    /**
     * The text watchers keep these equal to the field text. loadPreferences overwrites them, and
     * onStop writes them to preferences.
     */
    var departure: String? = ""
    var arrival: String? = ""

    /**
     * Set to true by showError, by stopSearch and by a DataCallback reply that has routes.
     */
    @Volatile
    var searchFinished = true

    /**
     * Once a shortcut launch sets this in onCreate, nothing in this class resets it. While it is
     * true, back finishes the activity, and onResume and onStop leave the stored stations alone.
     */
    @Volatile
    var autoSearch = false

    /**
     * 0 means the form, 1 a search in flight and 2 results shown; onPrepareOptionsMenu maps these
     * states to menu items.
     */
    @Volatile
    var searchState = 0

    var sendButton: LoadingButton? = null

    var timestamp: Long = 0

    var departureField: AppCompatAutoCompleteTextViewFixed? = null
    var arrivalField: AppCompatAutoCompleteTextViewFixed? = null
    /**
     * The running search call; stopSearch cancels it unless it is already cancelled.
     */
    var pendingCall: Call<Risposta>? = null

    /**
     * The Galaxy Store's reply receiver registered in onCreate; onDestroy unregisters it.
     */
    private var reviewAuthorityReceiver: BroadcastReceiver? = null

    /**
     * Asks the launcher to pin a shortcut that reopens this activity with a trip action. onCreate
     * matches that action and runs the search at once; for the return trip it clicks the swap
     * button first.
     */
    fun pinTripShortcut(outward: Boolean) {
        val intent = Intent(this, MainActivity::class.java)
        val shortcutInfo: ShortcutInfoCompat
        if (outward) {
            val builder = ShortcutInfoCompat.Builder(this, "outward_trip")
            builder.setIcon(IconCompat.createWithResource(this, R.drawable.outward_trip))
            builder.setLongLabel(getString(R.string.outward_trip))
            builder.setShortLabel(getString(R.string.outward_trip_short))
            // onCreate compares this exact action string to start the outward search.
            intent.action = "$packageName.OUTWARD_TRIP"
            builder.setIntent(intent)
            shortcutInfo = builder.build()
        } else {
            val builder = ShortcutInfoCompat.Builder(this, "return_trip")
            builder.setIcon(IconCompat.createWithResource(this, R.drawable.return_trip))
            builder.setLongLabel(getString(R.string.return_trip))
            builder.setShortLabel(getString(R.string.return_trip_short))
            intent.action = "$packageName.RETURN_TRIP"
            builder.setIntent(intent)
            shortcutInfo = builder.build()
        }
        // Errors from the shortcut service are only printed, and the boolean result of the request
        // is not checked.
        try {
            ShortcutManagerCompat.requestPinShortcut(
                this,
                shortcutInfo,  /* intentSender = */null
            )
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * With a launch intent, the package counts as present only if at least one activity can handle
     * that intent. Without one, it falls back to getPackageInfo, where NameNotFoundException means
     * absent. A null PackageManager gives false.
     */
    fun appInstalledOrNot(packageName: String): Boolean {
        val pm = packageManager
        if (pm != null) {
            var appInstalled: Boolean
            val launchIntent = pm.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                val activities = pm.queryIntentActivities(
                    launchIntent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
                appInstalled = !activities.isEmpty()
            } else {
                try {
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                    appInstalled = true
                } catch (e: PackageManager.NameNotFoundException) {
                    appInstalled = false
                }
            }
            return appInstalled
        }
        return false
    }

    /**
     * Opens the warnings dialog at most once per intent, when any extra key equals
     * google.message_id ignoring case. Null extras do nothing.
     */
    fun handleIntentExtras(intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            for (key in bundle.keySet()) {
                if (!TextUtils.isEmpty(key) && key.equals(
                        "google.message_id",
                        ignoreCase = true
                    )
                ) {
                    showWarnings()
                    break
                }
            }
        }
    }

    /**
     * Maps short station names to the names used in the station list, matching upper-cased and
     * trimmed, e.g. " somma " -> "SOMMA VESUVIANA". Any other input is returned unchanged and
     * untrimmed.
     */
    @SuppressLint("DefaultLocale")
    fun normalizeStationName(
        station: String
    ): String {
        // An empty string skips the match and is returned as it is.
        if (station.isNotEmpty()) {
            // The input is upper-cased in the default locale before matching, so " via monaci "
            // matches VIA MONACI.
            when (station.uppercase(Locale.getDefault()).trim()) {
                "CASTELLAMMARE" -> {
                    return "CASTELLAMMARE DI STABIA"
                }

                "VIA MONACI" -> {
                    return "VIA DEI MONACI"
                }

                "ACCADIA" -> {
                    return "ACCADIA POSTO MOVIMENTO"
                }

                "SOMMA" -> {
                    return "SOMMA VESUVIANA"
                }

                "VESUVIO - DE MEIS" -> {
                    return "VESUVIO DE MEIS (SGV)"
                }
            }
        }
        return station
    }

    /**
     * Returns the package that installed packageName, or null when none is recorded. API 30 and
     * above use getInstallSourceInfo; older versions use the deprecated call.
     */
    fun getInstallerPackage(
        packageName: String
    ): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageManager
                .getInstallSourceInfo(packageName)
                .installingPackageName
        } else {
            @Suppress("DEPRECATION")
            packageManager.getInstallerPackageName(packageName)
        }
    }

    fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            try {
                // Uses the root view's window token, so this works whichever field has focus;
                // failures are ignored.
                imm.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * True only for Samsung devices on API 22 or lower.
     */
    val isOldSamsungDevice: Boolean
        get() = (Build.MANUFACTURER.equals(
            "samsung", ignoreCase = true
        ) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)

    /**
     * A null installer name is not in the list, so an app installed without a recorded installer
     * gives false.
     */
    fun isInstalledFromPlayStore(context: Context): Boolean {
        return listOf(
            "com.android.vending",
            "com.google.android.feedback"
        ).contains(
            getInstallerPackage(context.packageName)
        )
    }

    /**
     * The "" defaults keep the !! from failing, including after onStop removed a key by writing
     * null. Both stored names are mapped the same way.
     */
    fun loadPreferences() {
        // This is the same preferences file that onStop writes.
        val preferences = getSharedPreferences(
            "${packageName}_preferences",
            MODE_PRIVATE
        )
        departure = normalizeStationName(
            preferences.getString(
                "partenza",
                ""
            )!!
        )
        arrival = normalizeStationName(
            preferences.getString(
                "arrivo",
                ""
            )!!
        )
    }

    /**
     * Goes back to state 0 before showing the dialog, so DataCallback ignores any later reply. A
     * null or empty message becomes the no_server text. DataCallback's null on failure therefore
     * shows that text, while its no_route text is shown as given.
     */
    fun showError(message: String?) {
        searchFinished = true
        searchState = 0
        try {
            invalidateOptionsMenu()
        } catch (ignored: Throwable) {
        }
        sendButton?.loadingFailed()
        recyclerView?.visibility = View.GONE
        showAlertDialog(
            getString(android.R.string.dialog_alert_title), message.orEmpty()
                .ifEmpty { getString(R.string.no_server) }
        )
        // Re-enables every view under data_scroll so the form can be edited again.
        setViewsEnabled(
            findViewById<View?>(R.id.data_scroll), true
        )
    }

    /**
     * Sets the enabled flag on the view and then, depth first, on every descendant. A null view
     * does nothing.
     */
    fun setViewsEnabled(
        view: View?, enabled: Boolean
    ) {
        if (view != null) {
            view.isEnabled = enabled
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    setViewsEnabled(
                        view.getChildAt(i), enabled
                    )
                }
            }
        }
    }

    /**
     * Also resets searchState to 0 and refreshes the menu. The dialog cannot be cancelled, so it
     * closes only through its OK button and ExitDialogClickListener.
     */
    fun showAlertDialog(title: String, message: String) {
        searchState = 0
        try {
            invalidateOptionsMenu()
        } catch (ignored: Throwable) {
        }
        val builder = MaterialAlertDialogBuilder(
            this,
            R.style.ThemeMaterialAlertDialog
        )
        builder.setTitle(Utils.htmlLegacy(Utils.colorizeText(this, title)))
            .setMessage(message).setCancelable(false)
            .setIcon(R.drawable.ic_error)
            .setPositiveButton(
                getString(android.R.string.ok),
                ExitDialogClickListener(this)
            )
        val alertDialog = builder.create()
        // isFinishing covers an activity that is closing. BadTokenException covers a window that
        // is already gone, and the dialog is then dropped.
        try {
            if (!this.isFinishing) {
                alertDialog.show()
            }
        } catch (exception: WindowManager.BadTokenException) {
            return
        }
    }

    fun showWarnings() {
        val fm = supportFragmentManager
        val warningsDialog = WarningsFragment()
        try {
            if (!this.isFinishing) {
                // Each call shows a new WarningsFragment, tagged with the warnings title.
                warningsDialog.show(fm, getString(R.string.action_warnings))
            }
        } catch (exception: WindowManager.BadTokenException) {
            return
        }
    }

    /**
     * Cancels the pending call and goes back to state 0, so DataCallback drops any late reply.
     * After a shortcut launch it goes back, which finishes the activity. Otherwise it restores the
     * editable form and hides the results.
     */
    fun stopSearch() {
        val call = pendingCall
        if (call != null && !call.isCanceled) {
            call.cancel()
        }
        searchFinished = true
        searchState = 0
        if (autoSearch) {
            // With autoSearch true, onBackPressed calls finish rather than stopSearch, so this
            // call does not loop back here.
            onBackPressed()
        } else {
            setViewsEnabled(
                findViewById<View?>(R.id.data_scroll), true
            )
            try {
                invalidateOptionsMenu()
            } catch (ignored: Throwable) {
            }
            sendButton?.cancelLoading()
            recyclerView?.visibility = View.GONE
        }
    }

    fun updateDateTimeButtons() {
        val buttonData = findViewById<AppCompatButton?>(R.id.button_data)
        if (buttonData != null) {
            // Joda patterns: "dd/MM/yyyy" pads the day and month to two digits, and "HH:mm" turns
            // 9:05 into "09:05".
            buttonData.text = selectedDateTime!!.toString("dd/MM/yyyy")
        }
        val buttonTime = findViewById<AppCompatButton?>(R.id.button_ora)
        if (buttonTime != null) {
            buttonTime.text = selectedDateTime!!.toString("HH:mm")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (autoSearch) {
            super.onBackPressed()
            finish()
        } else if (searchState != 1 && (sendButton == null || !sendButton!!.isCurrentStateSuccess)) {
            // A missing list or scroll view counts as no visible results, so back closes the
            // activity.
            if (recyclerView == null || findViewById<View?>(R.id.data_scroll) == null || recyclerView!!.visibility != View.VISIBLE) {
                super.onBackPressed()
                finish()
            } else {
                // Go back from the results list to the search form
                searchState = 0
                try {
                    invalidateOptionsMenu()
                } catch (ignored: Throwable) {
                }
                sendButton?.cancelLoading()
                sendButton?.reset()
                val scrollView: View? = findViewById<View?>(R.id.data_scroll)
                if (scrollView != null) {
                    scrollView.visibility = View.VISIBLE
                }
                if (recyclerView == null) {
                    return
                }
                // INVISIBLE keeps the list's space in the layout, unlike the GONE used by
                // stopSearch and showError.
                recyclerView!!.visibility = View.INVISIBLE
            }
        } else {
            stopSearch()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<MaterialToolbar?>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val pkg = packageName.lowercase(Locale.getDefault())
        // Returning early at either check below leaves every view field and selectedDateTime null,
        // which is why the later code checks them for null.
        isOriginalPackage = pkg.contains("fenverio")
        // Skip the rest of the setup unless the ad unit ids are the expected ones
        if (isOriginalPackage && "AD_UNIT_ID_SAFE" != getString(R.string.adUnitIdSafe)) {
            return
        }
        if ("AD_UNIT_ID" != getString(R.string.adUnitId)) {
            return
        }

        // Registers the Amazon ads SDK, sets MAX as its mediation network along with its MRAID
        // versions and policy, and then starts AppLovin with MAX mediation. SdkInitListener
        // receives the result of the init.
        AdRegistration.getInstance(
            "AMAZON_APP_KEY",
            this
        )

        val adNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.MAX)
        AdRegistration.setAdNetworkInfo(adNetworkInfo)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        val appLovinSdk = AppLovinSdk.getInstance(this)
        appLovinSdk.mediationProvider = "max"
        AppLovinSdk.initializeSdk(this, SdkInitListener(this))

        // Amazon Appstore or Kindle device without Google Play
        usesAmazonStore = (getInstallerPackage(packageName) ==
                "com.amazon.venezia" ||
                appInstalledOrNot("com.amazon.venezia") ||
                Build.MANUFACTURER.equals(
                    "amazon",
                    ignoreCase = true
                ) &&
                (Build.MODEL.equals(
                    "Kindle Fire",
                    ignoreCase = true
                ) ||
                        Build.MODEL.startsWith("KF"))) &&
                !appInstalledOrNot("com.android.vending")

        // usesAmazonStore above groups as (installer is the Amazon store, or that store is
        // installed, or an Amazon device whose model equals the listed name or starts with KF) and
        // no Play Store, because && binds tighter than ||. Here the Huawei market must be the
        // installer or be installed, with no Amazon match and no Play Store.
        usesHuaweiStore = !usesAmazonStore &&
                ("com.huawei.appmarket" ==
                        getInstallerPackage(packageName) ||
                        appInstalledOrNot(
                            "com.huawei.appmarket"
                        )) && !appInstalledOrNot(
            "com.android.vending"
        )

        // Ask the Samsung Galaxy Store for in-app review authority
        if (!usesAmazonStore && !usesHuaweiStore) {
            val samsungAppsFilter = IntentFilter()
            samsungAppsFilter.addAction(
                "com.sec.android.app.samsungapps.RESPONSE_INAPP_REVIEW_AUTHORITY"
            )
            // The receiver is registered before the request is sent, so the reply cannot arrive
            // unheard. It stays registered even when no request follows.
            registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(
                        context: Context?, intent: Intent
                    ) {
                        val hasAuthority = intent.getBooleanExtra("hasAuthority", false)
                        // A missing errorCode counts as 0, and any value of 0 or below is treated
                        // as no error.
                        val errorCode =
                            intent.getIntExtra("errorCode", 0)
                        // Set only when the reply grants authority and reports no error.
                        hasReviewAuthority = hasAuthority && 0 >= errorCode
                        if (0 >= errorCode) {
                            val isRegistered = intent.getBooleanExtra("isRegistered", false)
                            if (isRegistered) {
                                @Suppress("UNUSED_VARIABLE") val currentScore = intent.getIntExtra("currentScore", 0)
                                val lastRegisteredDate =
                                    intent.getSerializableExtra("lastRegisteredDate") as Date?
                                if (lastRegisteredDate != null) {
                                    @Suppress("UNUSED_VARIABLE") val lastRegisteredDateStr = DateFormat.getDateInstance(DateFormat.SHORT)
                                        .format(lastRegisteredDate)
                                }
                            }
                            @Suppress("UNUSED_VARIABLE") val deepLink =
                                intent.getStringExtra("deeplinkUri")
                        }
                    }
                }.also { reviewAuthorityReceiver = it }, samsungAppsFilter
            )

            // Sends the request only when the store app's metadata advertises in-app review with a
            // non-zero value. A missing store app throws NameNotFoundException, which leaves
            // hasReviewAuthority false.
            try {
                val samsungAppsInfo =
                    packageManager.getApplicationInfo(
                        "com.sec.android.app.samsungapps",
                        PackageManager.GET_META_DATA
                    )
                if ((samsungAppsInfo.metaData?.getInt(
                        "com.sec.android.app.samsungapps.review.inappReview",
                        0
                    ) ?: 0) != 0
                ) {
                    val requestIntent = Intent(
                        "com.sec.android.app.samsungapps.REQUEST_INAPP_REVIEW_AUTHORITY"
                    )
                    // setPackage limits the broadcast to the store app, and callerPackage names
                    // the app it should answer for.
                    requestIntent.setPackage(
                        "com.sec.android.app.samsungapps"
                    )
                    requestIntent.putExtra(
                        "callerPackage", packageName
                    )
                    sendBroadcast(requestIntent)
                }
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }

        departureField =
            findViewById<AppCompatAutoCompleteTextViewFixed?>(R.id.auto_da)
        arrivalField =
            findViewById<AppCompatAutoCompleteTextViewFixed?>(R.id.auto_a)
        val buttonClearDep =
            findViewById<AppCompatImageButton>(R.id.button_clear_da)
        val buttonClearArr =
            findViewById<AppCompatImageButton>(R.id.button_clear_a)
        val fabSwap =
            findViewById<FloatingActionButton>(R.id.fab_swap)
        sendButton = findViewById<LoadingButton?>(R.id.button_send)
        recyclerView = findViewById<RecyclerView?>(R.id.recycler_view)
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        if (departureField != null) {
            // The watchers keep departure and arrival equal to the field text and show each clear
            // button only while its field has text.
            departureField!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(e: Editable) {
                    departure = e.toString()
                    if (TextUtils.isEmpty(departure)) {
                        buttonClearDep.visibility = View.GONE
                    } else {
                        buttonClearDep.visibility = View.VISIBLE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int
                ) {
                }
            })
        }

        if (arrivalField != null) {
            arrivalField!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(e: Editable) {
                    arrival = e.toString()
                    if (TextUtils.isEmpty(arrival)) {
                        buttonClearArr.visibility = View.GONE
                    } else {
                        buttonClearArr.visibility = View.VISIBLE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int
                ) {
                }
            })
        }
        // Runs after the watchers are attached, so the setText calls below fire them and show the
        // clear buttons for restored stations.
        loadPreferences()
        if (!departure.isNullOrEmpty()) {
            departureField?.setText(departure)
        }
        if (!arrival.isNullOrEmpty()) {
            arrivalField?.setText(arrival)
        }
        buttonClearDep.setOnClickListener(
            ClearDepartureClickListener(this)
        )
        buttonClearArr.setOnClickListener(
            ClearArrivalClickListener(this)
        )
        fabSwap.setOnClickListener(
            SwapTextClickListener(this)
        )
        // The TreeSet drops duplicate names and sorts them, so the dropdown is alphabetical; both
        // fields share one adapter.
        val stationNames = TreeSet<String>()
        val database = StationParser.getStationDb(this, false)
        // The station database must not be null here.
        for (station in database!!) {
            stationNames.add(station.name)
        }
        val autoTextAdapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                stationNames.toTypedArray()
            )
        departureField?.setAdapter(autoTextAdapter)
        arrivalField?.setAdapter(autoTextAdapter)
        // Starts at the current time so updateDateTimeButtons has a non-null value to format.
        selectedDateTime = DateTime()
        updateDateTimeButtons()
        val dateButton =
            findViewById<AppCompatButton?>(R.id.button_data)
        if (dateButton != null) {
            dateButton.setOnClickListener(
                DateClickListener(this)
            )
        }
        val timeButton =
            findViewById<AppCompatButton?>(R.id.button_ora)
        if (timeButton != null) {
            timeButton.setOnClickListener(
                TimeClickListener(this)
            )
        }
        if (sendButton != null) {
            sendButton!!.setOnClickListener(
                SearchClickListener(this)
            )
        }
        // Start a search right away when launched from a trip shortcut
        val launchingIntent = intent
        if (launchingIntent != null) {
            // Skips an intent replayed from the recent apps list, so reopening the app that way
            // does not repeat a shortcut search or reopen the warnings.
            if ((launchingIntent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                handleIntentExtras(launchingIntent)
                val action: String? = launchingIntent.action
                if (!action.isNullOrEmpty()) {
                    if ("$packageName.OUTWARD_TRIP" == action) {
                        autoSearch = true
                        sendButton?.performClick()
                        // Clearing the activity's intent means later reads find null instead of
                        // the trip action. The return keeps autoSearch true.
                        intent = null
                        return
                    }
                    if ("$packageName.RETURN_TRIP" == action) {
                        // The swap click runs before the search click, so whatever it changes in
                        // the fields is in place when the search starts.
                        fabSwap.performClick()
                        autoSearch = true
                        sendButton?.performClick()
                        intent = null
                        return
                    }
                }
            }
        }
        // Ordinary launches leave autoSearch false, so onResume and onStop handle the stored
        // stations.
        autoSearch = false
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            if (menu is MenuBuilder) {
                // setOptionalIconsVisible is a restricted MenuBuilder call that shows icons in the
                // overflow menu. Any failure is ignored, and the menu still inflates.
                menu.setOptionalIconsVisible(true)
            }
        } catch (ignored: Throwable) {
        }
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * A new intent reaching the running activity is checked only for the warnings key, not for
     * trip actions.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentExtras(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Takes focus off both station fields before any menu action runs.
        if (departureField != null) {
            departureField!!.clearFocus()
        }
        if (arrivalField != null) {
            arrivalField!!.clearFocus()
        }
        when (item.itemId) {
            R.id.action_now -> {
                selectedDateTime = DateTime()
                updateDateTimeButtons()
                return true
            }

            R.id.action_outward_trip -> {
                pinTripShortcut(true)
                return true
            }

            R.id.action_return_trip -> {
                pinTripShortcut(false)
                return true
            }

            R.id.action_stop -> {
                stopSearch()
                return true
            }

            R.id.action_warnings -> {
                showWarnings()
                return true
            }

            // Opens a live board in a Custom Tab. When StationParser knows the typed departure
            // name, it opens that station's page by id. A missing field, empty text or unknown
            // station opens a general board page instead.
            R.id.action_time_board -> {
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(
                    ContextCompat.getColor(
                        this, R.color.colorPrimary
                    )
                )
                builder.setStartAnimations(
                    this,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                builder.setExitAnimations(
                    this,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                var stationId: Int?
                val customTabsIntent = builder.build()
                var timeboardUrl: String
                if (departureField != null) {
                    val station = departureField!!.text.toString()
                    if (!TextUtils.isEmpty(station)) {
                        stationId = StationParser.getStationId(
                            this,
                            station
                        )
                        if (stationId != null) {
                            timeboardUrl = "http://teleind.eavsrl.it/teleindicatori/?stazione=$stationId"
                        } else {
                            timeboardUrl = "http://time3.eavsrl.it/"
                        }
                    } else {
                        timeboardUrl = "http://time3.eavsrl.it/"
                    }
                } else {
                    timeboardUrl = "http://time3.eavsrl.it/"
                }
                launchCustomTabUrl(customTabsIntent, this, Uri.parse(timeboardUrl))
                return true
            }

            R.id.action_share -> {
                // Passes the two store flags, the Play Store check and hasReviewAuthority on to
                // Utils.share.
                Utils.share(
                    this,
                    "",
                    usesAmazonStore,
                    usesHuaweiStore,
                    isInstalledFromPlayStore(
                        this
                    ),
                    hasReviewAuthority
                )
                return true
            }

            R.id.action_info -> {
                // On the 12th tap: a 120 ms vibration at default amplitude, an image dialog,
                // and a reset to 0. Every other tap shows the version dialog. Resetting at 12
                // keeps the Byte far below its 127 limit.
                infoTapCount++
                if (12 == infoTapCount.toInt()) {
                    val vibrator =
                        getSystemService(VIBRATOR_SERVICE) as Vibrator?
                    if (vibrator != null) {
                        val vibDuration = 120
                        // VibrationEffect exists from API 26; older versions use the deprecated
                        // call that takes a duration.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(
                                VibrationEffect.createOneShot(
                                    vibDuration.toLong(), VibrationEffect.DEFAULT_AMPLITUDE
                                )
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            vibrator.vibrate(vibDuration.toLong())
                        }
                    }
                    val imageView = AppCompatImageView(this)
                    imageView.setImageResource(R.drawable.sircily)
                    imageView.contentDescription =
                        getString(R.string.sircily)
                    val builder =
                        MaterialAlertDialogBuilder(
                            this,
                            R.style.ThemeMaterialAlertDialog
                        )
                    builder.setCancelable(true)
                        .setTitle(
                            Utils.htmlLegacy(
                                Utils.colorizeText(
                                    this, getString(R.string.action_info)
                                )
                            )
                        )
                    // If the launcher icon resource is missing, the dialog simply has no icon.
                    try {
                        builder.setIcon(R.mipmap.ic_launcher)
                    } catch (ignored: Resources.NotFoundException) {
                    }
                    builder.setView(imageView).setNegativeButton(
                        getString(R.string.sircily),
                        DismissClickListener.INSTANCE
                    )
                    val alertDialog = builder.create()
                    try {
                        if (!this.isFinishing) {
                            alertDialog.show()
                        }
                    } catch (ignored: WindowManager.BadTokenException) {
                    }
                    infoTapCount = 0
                } else {
                    // When the package info is missing, a fixed fallback text stands where the
                    // version would be.
                    val packageVersion: String? = try {
                        val packageInfo =
                            packageManager.getPackageInfo(
                                packageName,
                                0
                            )
                        packageInfo.versionName
                    } catch (ignored: PackageManager.NameNotFoundException) {
                        "MB"
                    }
                    val alertMessage = (getString(R.string.version) + ": " +
                            packageVersion + "\n\n" + getString(R.string.powered) +
                            " Marco Bianchi.")

                    val builder =
                        MaterialAlertDialogBuilder(
                            this,
                            R.style.ThemeMaterialAlertDialog
                        )
                    builder.setTitle(
                        Utils.htmlLegacy(
                            Utils.colorizeText(
                                this,
                                getString(
                                    R.string.app_name
                                )
                            )
                        )
                    )
                        .setMessage(alertMessage)
                        .setCancelable(true)
                    try {
                        builder.setIcon(R.mipmap.ic_launcher)
                    } catch (ignored: Resources.NotFoundException) {
                    }
                    builder.setPositiveButton(
                        getString(R.string.rate_it),
                        StoreRatingClickListener(this)
                    )
                        .setNegativeButton(
                            getString(android.R.string.ok), null
                        )
                    // Because && binds tighter than ||, the my-apps button shows when neither the
                    // Huawei store nor review authority applies, or whenever the Play Store
                    // installed the app. For example, a Huawei install that did not come from Play
                    // gets no such button.
                    if (!usesHuaweiStore && !hasReviewAuthority || isInstalledFromPlayStore(
                            this
                        )
                    ) {
                        builder.setNeutralButton(
                            getString(R.string.my_apps),
                            StoreLinkClickListener(this)
                        )
                    }
                    val alertDialog = builder.create()
                    try {
                        if (!this.isFinishing) {
                            alertDialog.show()
                        }
                    } catch (ignored: WindowManager.BadTokenException) {
                    }
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // 1 shows stop and hides now; 2 hides both; 0 and any other value show now and hide stop.
        when (searchState) {
            1 -> {
                menu.findItem(R.id.action_now)?.isVisible = false
                menu.findItem(R.id.action_stop)?.isVisible = true
            }

            2 -> {
                menu.findItem(R.id.action_now)?.isVisible = false
                menu.findItem(R.id.action_stop)?.isVisible = false
            }

            else -> {
                menu.findItem(R.id.action_stop)?.isVisible = false
                menu.findItem(R.id.action_now)?.isVisible = true
            }
        }
        return true
    }

    /**
     * Left empty, so nothing is restored from a saved bundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    }

    override fun onResume() {
        super.onResume()
        if (!autoSearch) {
            loadPreferences()
            try {
                invalidateOptionsMenu()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Writes nothing and skips super, so no view or fragment state goes into the bundle. A
     * recreated activity rebuilds from onCreate and the stored preferences.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
    }

    /**
     * Saves before super.onStop and skips shortcut launches, so a shortcut search does not
     * overwrite the stored stations. apply writes in the background.
     */
    override fun onStop() {
        if (!autoSearch) {
            val preferencesEditor = getSharedPreferences(
                "${packageName}_preferences",
                MODE_PRIVATE
            ).edit()
            preferencesEditor.putString("partenza", departure)
            preferencesEditor.putString("arrivo", arrival)
            preferencesEditor.apply()
        }

        super.onStop()
    }

    override fun onDestroy() {
        // The safe call covers the Amazon and Huawei cases, where no receiver was registered.
        reviewAuthorityReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Logs a fixed line, then opens the URL in the Custom Tab; a null URL is only logged.
     */
    fun launchCustomTabUrl(customTabsIntent: CustomTabsIntent, context: Context, url: Uri?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        if(url != null){
            customTabsIntent.launchUrl(context, url)}
    }

    companion object {
        const val RICHIESTA_PATH: String = "/Home/Create"
    }
}
