/*
 * Drives the main screen. It binds the node, connect, traffic and reward views, then follows
 * Bootstrap's state flow: content stays hidden until bootstrap is past loading, and each later
 * state refreshes node info, ads, traffic and the reward button. A reward claim runs
 * requestRewardAd, the load callback, showRewardAd and then onRewardEarned. rewardRequested blocks
 * overlapping requests, and the loading dialog covers the wait. The reward button hides after ten
 * claims or during a one-minute cooldown, which a view-scoped job ends by re-checking. onResume
 * repeats the refresh, and onDestroyView releases everything tied to the view.
 */
package rocket.service.superv.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.sinogist.osm.rkt.R
import com.misadex.ByteFormatter
import com.misadex.ServiceState
import com.misadex.CountryResources
import com.misadex.LoadingDialog
import com.misadex.Bootstrap
import com.misadex.Bootstrap.State
import com.misadex.showLoadingDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rocket.service.superv.ads.AdManager.AdPlacement
import rocket.service.superv.ads.InterstitialAdManager
import rocket.service.superv.ads.NativeAdView
import rocket.service.superv.ads.RewardAdManager
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.database.ProfileStore
import rocket.service.superv.ktx.toast
import rocket.service.superv.widget.SimpleVpnButton
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

class HomeFragment : ToolbarFragment(R.layout.layout_home) {
    private lateinit var contentView: View
    /**
     * A non-null value means this view already has a banner, so loadBannerAd builds at most one
     * per view.
     */
    private var adView: NativeAdView? = null
    private lateinit var nodeInfoView: View
    private lateinit var nodeFlagView: ImageView
    private lateinit var nodeNameView: TextView
    private var vpnButton: SimpleVpnButton? = null
    private var highSpeedTrafficButton: View? = null
    private var highSpeedTrafficText: TextView? = null
    private var remainingText: TextView? = null
    private var validityText: TextView? = null

    private var loadingDialog: LoadingDialog? = null
    /**
     * Set when a reward ad load starts and cleared by whichever load callback fires, so repeated
     * taps cannot start parallel loads.
     */
    private var rewardRequested = false
    /**
     * Pending re-check that reveals the reward button when the cooldown ends; it is replaced on
     * every updateHighSpeedTrafficButton call.
     */
    private var countdownJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contentView = view.findViewById(R.id.content_view)
        toolbar.setTitle(R.string.app_name)

        // Setup node selection
        nodeInfoView = view.findViewById(R.id.node_info)
        nodeFlagView = view.findViewById(R.id.node_flag)
        nodeNameView = view.findViewById(R.id.node_name)
        nodeInfoView.setOnClickListener { onNodeInfoClick(it) }

        // Setup VPN button
        vpnButton = view.findViewById(R.id.vpnButton)
        vpnButton?.setOnClickListener { onVpnButtonClick(it) }
        // Starts from the stored service state; later changes arrive through updateVpnButton and
        // onResume.
        vpnButton?.setState(AppDatabaseHolder.instance.serviceState)

        remainingText = view.findViewById(R.id.high_speed_traffic_remaining)
        validityText = view.findViewById(R.id.high_speed_traffic_validity)
        highSpeedTrafficButton = view.findViewById(R.id.get_high_speed_traffic)
        highSpeedTrafficText = view.findViewById(R.id.get_high_speed_traffic_text)
        highSpeedTrafficButton?.setOnClickListener { onHighSpeedTrafficClick(it) }
        // Hidden while the bootstrap state compares at or below LOADING, matching the IDLE/LOADING
        // check in handleVpnState.
        contentView.visibility = if (Bootstrap.currentState <= State.LOADING) View.GONE else View.VISIBLE

        // Collection suspends below STARTED and ends with the view lifecycle, so handleVpnState
        // only touches live views.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            Bootstrap.stateFlow.collect { state ->
                handleVpnState(state)
            }
        }
    }

    private fun onNodeInfoClick(view: View) {
        val connectionState = AppDatabaseHolder.instance.serviceState
        // The node cannot be changed while the service is in a stoppable state; the user is asked
        // to stop it first.
        if (connectionState.canStop) {
            toast(getString(R.string.stop_vpn_first)).show()
            return
        }

        if (!Bootstrap.isReady()) {
            toast(getString(R.string.init_failed_message)).show()
            return
        }

        (requireActivity() as MainActivity).replaceFragment(NodeSelectFragment())
    }


    private fun onVpnButtonClick(view: View) {
        (requireActivity() as MainActivity).toggleService()
    }

    private fun onHighSpeedTrafficClick(view: View) {
        requestRewardAd()
    }

    private fun requestRewardAd() {
        if (rewardRequested) {
            return
        }

        rewardRequested = true
        highSpeedTrafficButton?.isEnabled = false
        showLoadingDialog()

        val activity = requireActivity()
        // The config value is in seconds and is converted to milliseconds, for example 8 becomes
        // 8000.
        val waitTime = AppDatabaseHolder.instance.remoteConfig.maxAdWaitingSecond * 1000
        RewardAdManager.getInstance().loadRewardAd(
            activity,
            AdPlacement.REWARD_FULL_CHECK_IN,
            waitTime,
            { onRewardAdLoaded(activity) },
            { onAdLoadFailed(it) }
        )
    }

    private fun onAdLoadFailed(msg: String) {
        // Callbacks can arrive after the fragment is detached, when getString would throw. The
        // flag is cleared first, so the button works again once the fragment is back.
        rewardRequested = false
        if (!isAdded) return

        dismissLoadingDialog()
        highSpeedTrafficButton?.isEnabled = true
        toast(getString(R.string.ad_load_failed)).show()
    }

    private fun onRewardAdLoaded(activity: FragmentActivity) {
        // As in the failure path, the flag is cleared before the attach check.
        rewardRequested = false
        if (!isAdded) return

        dismissLoadingDialog()
        highSpeedTrafficButton?.isEnabled = true
        RewardAdManager.getInstance().showRewardAd(activity, AdPlacement.REWARD_FULL_CHECK_IN) { onRewardEarned() }
    }

    private fun onRewardEarned() {
        if (!isAdded) return

        // The granted amount is used only for the toast; the remaining traffic and the button are
        // read again from the store.
        val bytes = AppDatabaseHolder.instance.rewardBytesGranted()
        refreshTraffic()
        updateHighSpeedTrafficButton()
        toast(getString(R.string.high_speed_traffic_rewarded, formatBytes(bytes))).show()
    }

    private fun handleVpnState(state: State) {
        // IDLE and LOADING hide the content; any other state shows it and refreshes every section.
        if (state == State.IDLE || state == State.LOADING) {
            contentView.visibility = View.GONE
        } else {
            contentView.visibility = View.VISIBLE
            updateNodeInfo()

            // Ads are requested only once bootstrap reports ready.
            if (Bootstrap.isReady()) {
                loadBannerAd()
                InterstitialAdManager.getInstance().preload(requireActivity(), AdPlacement.INTERSTITIAL_MAIN)
            }

            refreshTraffic()
            updateHighSpeedTrafficButton()
        }
    }

    private fun updateHighSpeedTrafficButton() {
        val button = highSpeedTrafficButton ?: return
        // Cancelling first keeps at most one pending re-check.
        countdownJob?.cancel()
        countdownJob = null
        if (!Bootstrap.isReady()) {
            button.visibility = View.GONE
            return
        }

        // The reward can be claimed at most 10 times
        val record = AppDatabaseHolder.instance.rewardRecord()
        // Once the claim count reaches 10, the button stays hidden and no countdown is started.
        if (record.count >= 10) {
            button.visibility = View.GONE
            return
        }

        // Hide the button until one minute has passed since the last claim
        val now = System.currentTimeMillis()
        val waitTime = TimeUnit.MINUTES.toMillis(1)
        // Example: last claim 20 s ago gives 60000 - 20000 = 40000 ms, so the button hides and
        // this method runs again after 40 s. A lastTime of 0 or less skips the wait.
        val remaining = waitTime - (now - record.lastTime)
        if (record.lastTime > 0 && remaining > 0) {
            button.visibility = View.GONE
            // Scoped to the view lifecycle, so the delayed re-check stops when the view is
            // destroyed.
            countdownJob = viewLifecycleOwner.lifecycleScope.launch {
                delay(remaining)
                updateHighSpeedTrafficButton()
            }
            return
        }

        // The amount offered depends on how many claims have already been made.
        val bytes = AppDatabaseHolder.instance.rewardBytes(record.count)
        highSpeedTrafficText?.text = getString(R.string.get_high_speed_traffic, formatBytes(bytes))
        button.visibility = View.VISIBLE
    }

    private fun refreshTraffic() {
        if (!isAdded) return

        val stats = AppDatabaseHolder.instance.trafficStats()
        val now = System.currentTimeMillis()
        // Traffic counts only if bytes remain and the expiry is still ahead; otherwise the texts
        // show "0" and "-".
        val active = stats.bytesLeft > 0 && stats.expiry > now
        val remainingBytes = if (active) formatBytes(stats.bytesLeft) else "0"
        remainingText?.text = getString(R.string.high_speed_traffic_remaining, remainingBytes)

        val validity = if (active) {
            formatRemainingTime(stats.expiry - now)
        } else {
            "-"
        }
        validityText?.text = getString(R.string.high_speed_traffic_validity, validity)
    }

    private fun formatRemainingTime(remaining: Long): String {
        // Picks the largest unit that fits at least once and rounds up: 25 h shows 2 days, 90 min
        // shows 2 hours, and 30 s shows 1 minute; the minute count never goes below 1.
        return when {
            remaining >= TimeUnit.DAYS.toMillis(1) -> {
                val days = ceil(remaining.toDouble() / TimeUnit.DAYS.toMillis(1)).toInt()
                getString(R.string.high_speed_traffic_days, days)
            }
            remaining >= TimeUnit.HOURS.toMillis(1) -> {
                val hours = ceil(remaining.toDouble() / TimeUnit.HOURS.toMillis(1)).toInt()
                getString(R.string.high_speed_traffic_hours, hours)
            }
            else -> {
                val minutes = ceil(remaining.toDouble() / TimeUnit.MINUTES.toMillis(1)).toInt()
                getString(R.string.high_speed_traffic_minutes, minutes.coerceAtLeast(1))
            }
        }
    }

    private fun formatBytes(bytes: Long): String {
        return ByteFormatter.format(bytes)
    }

    private fun showLoadingDialog() {
        // The previous dialog is dismissed first so only one is tracked in loadingDialog.
        dismissLoadingDialog()
        loadingDialog = requireActivity().showLoadingDialog(R.string.loading_ad)
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun loadBannerAd() {
        if (adView != null) {
            return
        }

        val container = requireView().findViewById<FrameLayout?>(R.id.banner_container) ?: return
        container.visibility = View.VISIBLE
        // Leftovers in the container are removed before the new ad view is added.
        container.removeAllViews()

        // adView is assigned only after loadAd and show return, so an exception leaves it null and
        // a later state change tries again.
        try {
            NativeAdView(requireActivity()).also {
                container.addView(it)
                val adId = AppDatabaseHolder.instance.remoteConfig.bannerMainId
                it.loadAd(adId, AdPlacement.BANNER_MAIN)
                it.show()
                adView = it
            }
        } catch (e: Exception) {
        }
    }

    private fun updateNodeInfo() {
        val selectedId = AppDatabaseHolder.instance.selectedProxy
        // An id of 0 means no node is selected, which is shown as automatic selection.
        if (selectedId == 0L) {
            nodeFlagView.visibility = View.GONE
            nodeNameView.text = getString(R.string.no_profile_selected_auto)
            return
        }

        try {
            val profile = ProfileStore.findById(selectedId)
            if (profile != null) {
                val nodeName = profile.name
                val countryName = CountryResources.getCountryName(profile.country)
                val flagResId = CountryResources.getFlagResource(profile.country)

                nodeFlagView.setImageResource(flagResId)
                nodeFlagView.visibility = View.VISIBLE
                // A positive highSpeed value appends the high-speed suffix to the country name.
                val displayName = if (profile.highSpeed > 0) {
                    countryName + getString(R.string.high_speed_node_suffix)
                } else {
                    countryName
                }
                nodeNameView.text = displayName
            } else {
                nodeFlagView.visibility = View.GONE
                nodeNameView.text = getString(R.string.no_profile_selected_auto)
            }
        } catch (e: Exception) {
            // If the profile lookup throws, the logo replaces the flag and the automatic-selection
            // text is shown.
            nodeFlagView.setImageResource(R.drawable.logo)
            nodeNameView.text = getString(R.string.no_profile_selected_auto)
        }
    }

    /**
     * Public hook that lets callers outside this fragment refresh the traffic texts.
     */
    fun updateTrafficInfo() {
        refreshTraffic()
    }

    fun updateVpnButton(connectionState: ServiceState) {
        vpnButton?.setState(connectionState)
    }

    /**
     * Clears view references, releases the ad view, stops the countdown and closes the dialog so
     * none of them outlive the view. A new view builds a new banner.
     */
    override fun onDestroyView() {
        adView?.destroy()
        adView = null
        vpnButton = null
        highSpeedTrafficButton = null
        highSpeedTrafficText = null
        remainingText = null
        validityText = null
        countdownJob?.cancel()
        countdownJob = null
        dismissLoadingDialog()
        super.onDestroyView()
    }

    override fun onPause() {
        // The banner is paused and resumed together with the fragment.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        adView?.resume()
        // State may have changed while the fragment was away, so every section is re-read; this
        // also restarts any cooldown countdown.
        updateNodeInfo()
        vpnButton?.setState(AppDatabaseHolder.instance.serviceState)
        refreshTraffic()
        updateHighSpeedTrafficButton()
        super.onResume()
    }
}
