/*
 * Fragment for the kiosk redemption screen, driven by the kiosk user configuration fetched from
 * the shop client. Each successful load is cached as JSON in the activity's private preferences.
 * The configuration sets the header and toolbar and decides whether the manual check-in counter,
 * run by a Headcount, is shown. onCreateView applies any cached copy so the screen is usable at
 * once, and onResume then reloads fresh data. Tapping the image or the redemption button shows a
 * cancellable progress dialog, reloads the configuration and only then starts redemption with a
 * filter built from it. Counter results flash a success or failure colour that reverts after a
 * delay.
 */
package com.fenmetix.client.ui

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.fenmetix.client.R
import com.fenmetix.client.fenmetixKiosk
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.client.custom.CustomActivity
import com.fenmetix.client.custom.CustomFragment
import com.fenmetix.client.custom.CustomProgressDialog
import com.fenmetix.client.logic.Headcount
import com.fenmetix.core.internal.logic.kiosk.KioskRedemptionHandler
import com.fenmetix.core.internal.messages.tlv.EntitlementFilter
import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.fenmetix.utils.logging.getLogger

private val LOG = getLogger(AndroidRedemptionView::class.java)

class AndroidRedemptionView : CustomFragment() {
    // Passed unchanged to setRedemptionHandler in startRedemption, so it must be assigned before a
    // redemption tap; being lateinit, it throws if still unset.
    lateinit var redemptionHandler: KioskRedemptionHandler
    private lateinit var tvHeader: TextView
    private lateinit var tvCounter: TextView
    private lateinit var upButton: ImageButton
    private lateinit var downButton: ImageButton
    private lateinit var redemptionButton: Button
    private lateinit var iv: ImageView
    private lateinit var sharedPreferences: SharedPreferences
    // Read once in onCreateView to attach the counter listener, so it must be set before the view
    // is created; a later assignment gets no listener from this class.
    var headcount: Headcount? = null
    // Pending restore of the default background, kept so that a new flash can cancel the previous
    // restore.
    private var backgroundChangeJob: Job? = null
    // Latest applied configuration, from the cache in onCreateView or from loadData; while it is
    // null, startRedemption does nothing.
    private var kioskUserData: GetKioskUserResponse? = null

    // No-op until registerManualCheckinResourceIdListener replaces it; setKioskData calls it every
    // time it applies data that has a resource id.
    private var manualCheckinResourceIdListener: (String) -> Unit = {}

    // Entitlement limit per service id put into the redemption filter: 1 in manual check-in mode,
    // otherwise 10.
    private var entitlementsPerServiceId = MAX_ENTITLEMENTS_PER_SERVICE_ID

    // Manual check-in mode depends only on whether the configuration carries a resource id.
    val isManualCheckIn: Boolean
        get() = kioskUserData?.manualCheckinResourceId != null

    // Fetches kiosk user data. A missing shop id opens a logout dialog and skips success. An empty
    // application id only sets an error header. Any other response is cached and applied. success
    // runs after either of the last two branches.
    private fun loadData(success: () -> Unit = {}) {
        mainActivity.shopClientAsync.getKioskUserData(object : ResultCallback<GetKioskUserResponse> {
            override fun onSuccess(getKioskUserResponse: GetKioskUserResponse) {
                val applicationId = getKioskUserResponse.applicationId.toString()
                if (getKioskUserResponse.shopId == null) {
                    showTerminalPosConfigurationWarningDialogAndLogout()
                    return
                }
                if (applicationId.isEmpty()) {
                    tvHeader.text =
                        getString(R.string.alert_message_connection_error)
                    LOG.error("ApplicationID is not defined!")
                } else {
                    // This cached JSON is what onCreateView restores on the next view creation.
                    sharedPreferences.edit()
                        .putString(KIOSK_USER_DATA, Gson().toJson(getKioskUserResponse))
                        .apply()
                    setKioskData(getKioskUserResponse)
                }
                success()
            }

            // Runs on the UI thread. A message starting with USER_CONFIG_ERROR opens the
            // configuration dialog and returns before the progress dialog is cancelled. Any other
            // error shows the internet problem text and cancels the progress dialog.
            override fun onError(e: Exception) {
                activity?.runOnUiThread {
                    if (e.message?.startsWith("USER_CONFIG_ERROR") == true) {
                        showTerminalConfigurationErrorDialogAndLogout()
                        return@runOnUiThread
                    }
                    tvHeader.text = getString(R.string.redemption_view_internet_problem)
                    LOG.error(e.toString())
                    (activity as CustomActivity).progressDialog?.cancel()
                }
            }
        })
    }

    // Enables the two redemption controls, which onCreateView leaves unclickable. Sets the header
    // to the shop name, falling back to the merchant name when it is null. Then notifies the
    // resource id listener and switches manual check-in mode on or off.
    private fun setKioskData(getKioskUserResponse: GetKioskUserResponse) {
        kioskUserData = getKioskUserResponse
        getKioskUserResponse.mobileTerminalName?.let { initToolbar(it, null) }
        iv.isClickable = true
        redemptionButton.isClickable = true
        // redemptionStartMsg lives in the companion object, so all instances of this fragment
        // share it.
        redemptionStartMsg =
            getKioskUserResponse.shopName ?: getKioskUserResponse.merchantName
        tvHeader.text = redemptionStartMsg

        getKioskUserResponse.manualCheckinResourceId?.let {
            LOG.debug("manualCheckinResourceId: $it")
            manualCheckinResourceIdListener.invoke(it)
        }

        refreshManualCheckIn()
    }

    // Shown when the response has no shop id. OK dismisses the dialog and logs out, but only if
    // the activity is a MainActivity.
    private fun showTerminalPosConfigurationWarningDialogAndLogout() {
        AlertDialog.Builder(context, R.style.CustomAlert)
            .setTitle(R.string.terminal_not_assigned_title)
            .setMessage(R.string.terminal_not_assigned_message)
            .setPositiveButton(R.string.alert_action_ok) { di, _ ->
                run {
                    di.dismiss()
                    (requireActivity() as? MainActivity)?.logout()
                }
            }
            .show()
    }

    // Shown for USER_CONFIG_ERROR failures. It has the same dismiss-and-logout behaviour as the
    // shop id dialog.
    private fun showTerminalConfigurationErrorDialogAndLogout() {
        AlertDialog.Builder(context, R.style.CustomAlert)
            .setTitle(R.string.terminal_configuraton_error_title)
            .setMessage(R.string.terminal_configuraton_error_message)
            .setPositiveButton(R.string.alert_action_ok) { di, _ ->
                run {
                    di.dismiss()
                    (requireActivity() as? MainActivity)?.logout()
                }
            }
            .show()
    }

    // Reloads configuration on every resume, after onCreateView has applied any cached copy.
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        @Suppress("LocalVariableName") val _view =
            inflater.inflate(R.layout.redemption_view, container, false)

        tvHeader = _view.findViewById(R.id.tv_header)
        tvCounter = _view.findViewById(R.id.tv_counter)

        upButton = _view.findViewById(R.id.button_up)
        upButton.setOnClickListener {
            // The Headcount reports through the callback whether the change succeeded, and the
            // result picks which background colour flashes.
            headcount?.tryIncreaseCounter { success ->
                onChangeCounterResult(success)
            }
        }

        downButton = _view.findViewById(R.id.button_down)
        downButton.setOnClickListener {
            headcount?.tryDecreaseCounter { success -> onChangeCounterResult(success) }
        }

        // Every count update is persisted and displayed. The listener is attached only if
        // headcount was assigned before this point.
        headcount?.setCounterUpdateListener { currentCount, availability ->
            updateCounter(
                currentCount,
                availability
            )
        }

        redemptionButton = _view.findViewById(R.id.redemption_btn)
        // Both redemption controls stay unclickable until setKioskData runs, so a click cannot
        // start redemption before some configuration exists.
        redemptionButton.isClickable = false
        setTouchNClick(redemptionButton)
        iv = _view.findViewById(R.id.fenmetixImageButton)
        setTouchNClick(iv)
        iv.isClickable = false

        toolbar = _view.findViewById(R.id.toolbar)
        initToolbar(getString(R.string.redemption_view_title), null)
        // These are the activity's own preferences, so the cached configuration and the counter
        // values are stored under that activity.
        sharedPreferences = requireActivity().getPreferences(Context.MODE_PRIVATE)
        val kioskUserData = sharedPreferences.getString(KIOSK_USER_DATA, null)
        // Applying cached data here shows the last known shop and mode immediately. The load in
        // onResume then replaces it.
        if (kioskUserData != null) {
            val getKioskUserResponse =
                Gson().fromJson(kioskUserData, GetKioskUserResponse::class.java)
            setKioskData(getKioskUserResponse)
        }

        return _view
    }

    fun onChangeCounterResult(success: Boolean) {
        if (success) setSuccessBackground()
        else setErrorBackground()
    }

    // In manual check-in mode, shows the counter controls and starts the Headcount from the last
    // persisted count and maximum, with 0 and 0 when nothing was saved. Otherwise it stops the
    // Headcount and hides the controls.
    private fun refreshManualCheckIn() {
        isManualCheckIn.let {
            if (it) {
                setManualCheckInVisibility(View.VISIBLE)
                headcount?.isCaptureContactDetails =
                    kioskUserData?.captureContactDetails ?: false
                headcount?.start(
                    sharedPreferences.getInt(LAST_COUNT_KEY, 0),
                    sharedPreferences.getInt(LAST_MAX_COUNT_KEY, 0)
                )
                entitlementsPerServiceId = 1
            } else {
                headcount?.stop()
                setManualCheckInVisibility(View.GONE)
                entitlementsPerServiceId = MAX_ENTITLEMENTS_PER_SERVICE_ID
            }
        }
    }

    private fun setManualCheckInVisibility(visiblity: Int) {
        tvCounter.visibility = visiblity
        upButton.visibility = visiblity
        downButton.visibility = visiblity
    }

    // Persists both values so that a later start in refreshManualCheckIn resumes from them; for
    // example, 3 and 20 are stored and shown as 3/20.
    private fun updateCounter(currentCount: Int, availability: Int) {
        sharedPreferences.edit().apply {
            putInt(LAST_COUNT_KEY, currentCount)
            putInt(LAST_MAX_COUNT_KEY, availability)
            apply()
        }
        updateCounterText(currentCount, availability)
    }

    private fun updateCounterText(currentCount: Int, availability: Int) {
        val text = "$currentCount/$availability"
        LOG.debug("availability $text")
        tvCounter.text = text
    }

    fun setSuccessBackground() {
        setBackgroundTemporarily(R.color.counter_success)
    }

    fun setErrorBackground() {
        setBackgroundTemporarily(R.color.counter_fail)
    }

    // Applies the colour now and schedules the default background after BACKGROUND_CHANGE_DELAY_MS
    // in lifecycleScope. Cancelling the earlier job means rapid results restore only once, 3000 ms
    // after the last one.
    private fun setBackgroundTemporarily(
        @ColorRes color: Int
    ) {
        view?.setBackgroundColor(
            ContextCompat.getColor(requireContext(), color)
        )

        backgroundChangeJob?.cancel()
        backgroundChangeJob = lifecycleScope.launch {
            delay(BACKGROUND_CHANGE_DELAY_MS)
            view?.setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.background_color)
            )
        }
    }

    // Either redemption control opens a progress dialog whose cancel action cancels the kiosk
    // redemption handler. Redemption starts only from loadData's success callback, so it uses
    // freshly loaded configuration.
    override fun onClick(v: View) {
        super.onClick(v)
        if ((v.id == R.id.fenmetixImageButton) || (v.id == R.id.redemption_btn)) {
            (requireActivity() as CustomActivity).progressDialog =
                CustomProgressDialog(
                    activity,
                    getString(R.string.redemption_view_search_clients),
                    true
                ) { _, _ ->
                    activity?.fenmetixKiosk?.cancelRedemptionHandler()
                }

            (activity as CustomActivity).progressDialog?.show()

            loadData { startRedemption() }
        }
    }

    // Builds an INDIVIDUAL service id filter from the application id, the optional service id list
    // and the per-service limit. It then registers redemptionHandler with the value 30000, and a
    // false result closes the progress dialog.
    private fun startRedemption() {
        kioskUserData?.let {
            val filterApplicationId =
                EntitlementFilter(
                    EntitlementFilter.ServiceIdFilterType.INDIVIDUAL,
                    it.applicationId.toLong(),
                    it.serviceIdFilter?.map { s -> s.toLong() },
                    entitlementsPerServiceId
                )

            activity?.fenmetixKiosk?.let {
                if(!it.setRedemptionHandler(redemptionHandler, filterApplicationId, 30000)){
                    (activity as CustomActivity).progressDialog?.cancel()
                }
            }
        }
    }

    /**
     * @param listener callback invoked with the manual check-in resource id.
     */
    fun registerManualCheckinResourceIdListener(listener: (String) -> Unit) {
        manualCheckinResourceIdListener = listener
    }

    companion object {
        /**
         * How long a success or failure colour stays before the default background returns.
         */
        private const val BACKGROUND_CHANGE_DELAY_MS = 3000L

        private var redemptionStartMsg: String? = null

        private const val MAX_ENTITLEMENTS_PER_SERVICE_ID = 10

        private const val KIOSK_USER_DATA = "kioskUserData"
        private const val LAST_COUNT_KEY = "lastCount"
        private const val LAST_MAX_COUNT_KEY = "lastMaxCount"
    }
}
