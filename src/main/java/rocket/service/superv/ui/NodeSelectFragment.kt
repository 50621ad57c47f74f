/*
 * Shows the proxy profiles of the selected group as a list with promo headers, latency-tests every
 * profile in parallel and lets the user pick one. onViewCreated sets up the list and banner, then
 * loadNodes reads the profiles off the main thread, buildRows turns them into the rows the adapter
 * draws, and testNodes starts the tests. Test workers write their results into the same entity
 * objects and hand each one to updateProfile through withMain, which refreshes that row and saves
 * it. Picking a high-speed node with no remaining high-speed time leads to a dialog and a reward
 * ad (chooseNode), and activateNode runs again once the reward is granted.
 */
package rocket.service.superv.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sinogist.osm.rkt.R
import com.misadex.AdSettings
import com.misadex.CountryResources
import com.misadex.HighSpeedTimer
import com.misadex.LatencyTestErrors
import com.misadex.LoadingDialog
import com.misadex.NodeLatencyTester
import com.misadex.UrlTest
import com.misadex.showLoadingDialog
import com.misadex.CoroutineLauncher.withMain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rocket.service.superv.ads.AdManager.AdPlacement
import rocket.service.superv.ads.NativeAdView
import rocket.service.superv.ads.RewardAdManager
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.database.ProfileStore
import rocket.service.superv.database.ProxyEntity
import rocket.service.superv.database.SagerDatabase
import rocket.service.superv.ktx.alertDialog
import rocket.service.superv.ktx.errorText
import rocket.service.superv.ktx.resolveColor
import rocket.service.superv.ktx.themeColor
import java.util.concurrent.ConcurrentLinkedQueue

class NodeSelectFragment : ToolbarFragment(R.layout.layout_node_select) {

    /**
     * Profiles in the order the DAO returned them; buildRows derives rows from this list, and each
     * test run queues these same object references.
     */
    private var profiles: MutableList<ProxyEntity> = mutableListOf()
    private var nodeList: RecyclerView? = null
    private var adapter: NodeSelectAdapter? = null
    private var bannerAd: NativeAdView? = null
    /**
     * The running test batch: testNodes cancels the previous batch before it starts a new one, and
     * onDestroy cancels it too.
     */
    private var loadJob: Job? = null

    /**
     * Blocks a second reward-ad request while one is loading; only the two load callbacks in
     * chooseNode clear it.
     */
    private var rewardPending = false
    private var loadingDialog: LoadingDialog? = null

    /**
     * What the adapter displays, with adapter positions indexing straight into it; buildRows
     * rebuilds it, and updateProfile replaces single entries.
     */
    private val rows = mutableListOf<Row>()

    /**
     * Sealed, so the when expressions in the adapter cover every row kind without an else branch.
     */
    sealed class Row {
        data class NodeRow(val entity: ProxyEntity) : Row()
        object FreePromo : Row()
        object HighSpeedPromo : Row()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(
            0,
            MENU_CLOSE,
            0,
            android.R.string.cancel,
        ).setIcon(R.drawable.ic_navigation_close).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * Stops the test workers, drops any loading dialog and destroys the banner before the fragment
     * goes away.
     */
    override fun onDestroy() {
        loadJob?.cancel()
        dismissLoadingDialog()
        bannerAd?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Records the switch time just as activateNode does, then returns home without
            // changing the selected proxy.
            MENU_CLOSE -> {
                AppDatabaseHolder.setLastNodeSwitchTime(System.currentTimeMillis())
                (requireActivity() as MainActivity).navigateTo(R.id.nav_home)
                true
            }

            else -> false
        }
    }

    override fun onPause() {
        super.onPause()
        bannerAd?.pause()
    }

    override fun onResume() {
        super.onResume()
        // The high-speed header is rebound on resume so its remaining-time text is current again,
        // for example after returning from a reward ad.
        bannerAd?.resume()
        refreshHighSpeedPromo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setTitle(R.string.node_select_title)
        toolbar.navigationIcon = null

        nodeList = view.findViewById(R.id.node_list)
        nodeList?.layoutManager = LinearLayoutManager(requireContext())
        // With no item animator, the many single-row updates during testing redraw without change
        // animations.
        nodeList?.itemAnimator = null
        adapter = NodeSelectAdapter { entity ->
            activateNode(entity)
        }
        nodeList?.adapter = adapter

        bannerAd = view.findViewById(R.id.node_list_banner_ad)
        if (AdSettings.bannerEnabled()) {
            bannerAd?.loadAd(AppDatabaseHolder.remoteConfig.bannerNodeListId, AdPlacement.BANNER_NODE_LIST)
            bannerAd?.show()
        } else {
            bannerAd?.visibility = View.GONE
        }

        loadNodes()
    }

    /**
     * The query runs on Dispatchers.Default; rows are built and the whole list is redrawn before
     * testing starts, so test results always find their rows. Any exception is swallowed, which
     * leaves the list empty.
     */
    private fun loadNodes() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                profiles = withContext(Dispatchers.Default) {
                    SagerDatabase.proxyDao.getByGroup(AppDatabaseHolder.selectedGroup)
                }.toMutableList()
                withContext(Dispatchers.Main) {
                    buildRows()
                    adapter?.notifyDataSetChanged()
                    testNodes()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The outer coroutine lives in the view lifecycle scope; an inner Default coroutine starts
     * testThreadCount workers that share one ConcurrentLinkedQueue, so each profile is polled by
     * exactly one worker. With a thread count of 0, List(0) creates no workers and nothing is
     * tested.
     */
    private fun testNodes() {
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            launch(Dispatchers.Default) {
                val pending = ConcurrentLinkedQueue(profiles)
                val ping = UrlTest()
                val threadCount = AppDatabaseHolder.testThreadCount()
                // Each worker takes nodes from the shared queue until it is empty
                val jobs = List(threadCount) {
                    launch(Dispatchers.Default) {
                        while (true) {
                            val item = pending.poll() ?: break
                            // Trace: a generic exception on attempt 1 waits 2 s; attempt 2 fails
                            // the same way and waits again; attempt 3 fails with no delay, retry
                            // reaches 3, the loop ends and the node gets test state 3.
                            var retry = 0
                            var failure: Exception? = null
                            var ok = false

                            try {
                                // Up to three attempts, two seconds apart; a node test error ends them at once
                                while (retry < 3 && !ok) {
                                    retry++
                                    try {
                                        val result = NodeLatencyTester.test(item, ping)
                                        // State 1 with a ping value is what the adapter shows as a
                                        // number.
                                        item.testState = 1
                                        item.pingMillis = result
                                        ok = true
                                    } catch (e: LatencyTestErrors.NodeTestException) {
                                        failure = e
                                        break
                                    } catch (e: Exception) {
                                        failure = e
                                        if (retry < 3) {
                                            delay(2_000L)
                                        }
                                    }
                                }

                                // A NodeTestException gives state 2 and any other error gives
                                // state 3; the adapter shows the timeout text for both.
                                if (!ok && failure != null) {
                                    if (failure is LatencyTestErrors.NodeTestException) {
                                        item.testState = 2
                                        item.errorMessage = errorText(failure)
                                    } else {
                                        item.testState = 3
                                        item.errorMessage = errorText(failure)
                                    }
                                }
                            } catch (e: Exception) {
                                // Anything thrown out of the retry loop itself also marks the node
                                // as failed with state 3.
                                item.testState = 3
                                item.errorMessage = errorText(e)
                            }

                            // Each result goes to the UI as soon as that node is done instead of
                            // after the whole batch.
                            withMain {
                                updateProfile(item)
                            }
                        }
                    }
                }
                // Joining keeps the Default coroutine alive until every worker ends, so loadJob
                // stays active for the whole batch and cancelling it cancels all the workers as
                // its children.
                jobs.forEach { it.join() }
            }
        }
    }

    /**
     * Matches by id, not by reference, so a profile missing from either list is skipped there.
     * Only the one changed row is notified, and save failures are ignored.
     */
    private suspend fun updateProfile(profile: ProxyEntity) {
        val index = profiles.indexOfFirst { it.id == profile.id }
        if (index != -1) {
            profiles[index] = profile
        }
        // Row positions differ from profile positions because of the headers: profiles [free A,
        // fast B] give rows [FreePromo, A, HighSpeedPromo, B], so B is profile 1 but row 3.
        val rowIndex = rows.indexOfFirst { it is Row.NodeRow && it.entity.id == profile.id }
        if (rowIndex != -1) {
            rows[rowIndex] = Row.NodeRow(profile)
            adapter?.notifyItemChanged(rowIndex)
        }
        try {
            ProfileStore.save(profile)
        } catch (e: Exception) {
        }
    }

    // Puts a promo header before the first free node and before the first high-speed node
    private fun buildRows() {
        rows.clear()
        var addedFree = false
        var addedHigh = false
        // Each header is added only once, at the first matching profile, so interleaved groups are
        // not regrouped: [free A, fast B, free C] gives [FreePromo, A, HighSpeedPromo, B, C], and
        // C sits under the high-speed header. No profiles means no rows and no headers.
        for (p in profiles) {
            if (p.highSpeed > 0) {
                if (!addedHigh) {
                    rows.add(Row.HighSpeedPromo)
                    addedHigh = true
                }
            } else {
                if (!addedFree) {
                    rows.add(Row.FreePromo)
                    addedFree = true
                }
            }
            rows.add(Row.NodeRow(p))
        }
    }

    private fun refreshHighSpeedPromo() {
        // This does nothing before the adapter exists or when no high-speed node is listed.
        if (adapter == null) return
        val idx = rows.indexOfFirst { it is Row.HighSpeedPromo }
        if (idx != -1) adapter?.notifyItemChanged(idx)
    }

    private fun activateNode(proxyEntity: ProxyEntity) {
        // A high-speed node needs remaining timer time above zero; otherwise the reward offer is
        // shown instead of switching.
        if (proxyEntity.highSpeed > 0 && HighSpeedTimer.remainingMillis() <= 0L) {
            showHighSpeedRequired(proxyEntity)
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The selection and switch time are written off the main thread, then navigation
                // happens; any exception is swallowed and the screen stays open.
                withContext(Dispatchers.Default) {
                    AppDatabaseHolder.selectedProxy = proxyEntity.id
                    AppDatabaseHolder.setLastNodeSwitchTime(System.currentTimeMillis())
                }
                withMain {
                    (requireActivity() as MainActivity).navigateTo(R.id.nav_home)
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun showHighSpeedRequired(nodeToSelect: ProxyEntity) {
        // The positive button starts the reward flow with this node, so the node is activated
        // after the reward. Because the dialog is not cancelable, only its buttons close it.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.high_speed_node)
            .setMessage(R.string.high_speed_traffic_required)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.high_speed_traffic_get_now) { _, _ ->
                chooseNode(nodeToSelect)
            }
            .setCancelable(false)
            .show()
    }

    private fun showLoadingDialog() {
        // Dismissing first keeps at most one loading dialog referenced.
        dismissLoadingDialog()
        loadingDialog = requireActivity().showLoadingDialog(R.string.loading_ad)
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * With no node, as from the promo header, the reward only adds high-speed time. The wait limit
     * is configured in seconds, so 5 becomes 5000 ms. The trailing lambda handles a load failure.
     */
    fun chooseNode(nodeToSelect: ProxyEntity? = null) {
        if (rewardPending) return
        rewardPending = true
        showLoadingDialog()

        val activity = requireActivity()
        val maxWaitTime = 1000L * AppDatabaseHolder.remoteConfig.maxAdWaitingSecond
        RewardAdManager.getInstance().loadRewardAd(
            activity,
            AdPlacement.REWARD_FULL_CHECK_IN,
            maxWaitTime,
            loadSuccess = {
                if (!isAdded) return@loadRewardAd
                rewardPending = false
                dismissLoadingDialog()

                RewardAdManager.getInstance().showRewardAd(activity, AdPlacement.REWARD_FULL_CHECK_IN) {
                    // Callbacks that arrive after the fragment is detached do no UI work.
                    if (!isAdded) return@showRewardAd
                    // The dialog reports AppDatabaseHolder.highSpeedDurationMillis formatted by
                    // HighSpeedTimer, and the header is rebound first so it shows the new
                    // remaining time.
                    val rewardedMillis = AppDatabaseHolder.highSpeedDurationMillis()
                    refreshHighSpeedPromo()
                    alertDialog(getString(R.string.high_speed_traffic_rewarded, HighSpeedTimer.format(rewardedMillis)))
                        .show()

                    if (nodeToSelect != null) {
                        // activateNode checks the timer again, so if no time was added the
                        // high-speed dialog appears again.
                        activateNode(nodeToSelect)
                    }
                }
            },
        ) {
            if (!isAdded) return@loadRewardAd
            rewardPending = false
            dismissLoadingDialog()
            alertDialog(getString(R.string.ad_load_failed)).show()
        }
    }

    /**
     * Reads rows from the fragment directly, so rows may only change on the main thread, each
     * change followed by a notify call.
     */
    inner class NodeSelectAdapter(
        private val onClick: (ProxyEntity) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val VT_NODE = 2
        private val VT_PROMO_FREE = 0
        private val VT_PROMO_HIGH = 1

        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int = when (rows[position]) {
            is Row.NodeRow -> VT_NODE
            is Row.FreePromo -> VT_PROMO_FREE
            is Row.HighSpeedPromo -> VT_PROMO_HIGH
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rows[position]) {
                is Row.NodeRow -> (holder as NodeViewHolder).bind(row.entity)
                is Row.FreePromo -> (holder as PromoBannerViewHolder).bindFree()
                is Row.HighSpeedPromo -> (holder as PromoBannerViewHolder).bindHighSpeed()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Any view type other than VT_NODE gets the promo layout; onBindViewHolder then casts
            // by row kind, so both promo kinds share one holder class.
            return if (viewType == VT_NODE) {
                NodeViewHolder(inflater.inflate(R.layout.item_node_select, parent, false))
            } else {
                PromoBannerViewHolder(inflater.inflate(R.layout.item_node_promo_banner, parent, false))
            }
        }

        inner class NodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val selectedIndicator = itemView.findViewById<View>(R.id.selected_indicator)
            private val flagView = itemView.findViewById<ImageView>(R.id.node_flag)
            private val nameText = itemView.findViewById<TextView>(R.id.node_name)
            private val loadIndicator = itemView.findViewById<View>(R.id.load_indicator)
            private val pingText = itemView.findViewById<TextView>(R.id.ping_text)

            fun bind(entity: ProxyEntity) {
                selectedIndicator.setBackgroundColor(
                    if (AppDatabaseHolder.selectedProxy == entity.id) {
                        itemView.context.themeColor(R.attr.colorPrimary)
                    } else {
                        itemView.context.getColor(android.R.color.transparent)
                    },
                )
                flagView.setImageResource(CountryResources.getFlagResource(entity.country))

                nameText.text = if (entity.highSpeed > 0) {
                    entity.name + " 🚀"
                } else {
                    entity.name
                }

                // -1: hidden, 0: green, 1: orange, anything else: red
                when (entity.latencyLevel) {
                    -1 -> loadIndicator.isVisible = false
                    0 -> {
                        loadIndicator.isVisible = true
                        loadIndicator.backgroundTintList =
                            ColorStateList.valueOf(itemView.context.resolveColor(R.color.material_green_accent_700))
                    }
                    1 -> {
                        loadIndicator.isVisible = true
                        loadIndicator.backgroundTintList =
                            ColorStateList.valueOf(itemView.context.resolveColor(R.color.material_orange_accent_200))
                    }
                    else -> {
                        loadIndicator.isVisible = true
                        loadIndicator.backgroundTintList =
                            ColorStateList.valueOf(itemView.context.resolveColor(R.color.material_red_accent_700))
                    }
                }
                // 0: not tested, 1: tested, anything else: failed
                when (entity.testState) {
                    0 -> pingText.text = ""
                    // The ping is shown as a bare number with no unit.
                    1 -> pingText.text = entity.pingMillis.toString()
                    else -> pingText.setText(R.string.connection_test_timeout)
                }

                // The listener is set again on every bind so a recycled holder clicks through to
                // its current entity.
                itemView.setOnClickListener { onClick(entity) }
            }
        }

        /**
         * One holder type serves both headers, so each bind sets every property it uses because
         * holders are recycled between the two kinds.
         */
        inner class PromoBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val root = itemView.findViewById<View>(R.id.promo_root)
            private val icon = itemView.findViewById<ImageView>(R.id.promo_icon)
            private val title = itemView.findViewById<TextView>(R.id.promo_title)
            private val subtitle = itemView.findViewById<TextView>(R.id.promo_subtitle)

            fun bindFree() {
                root.setBackgroundResource(R.drawable.bg_promo_free)
                icon.setImageResource(R.drawable.baseline_public_24)
                title.setText(R.string.node_promo_free_title)
                subtitle.setText(R.string.node_promo_free_subtitle)
                // Clearing the click state keeps a holder that was recycled from the high-speed
                // header from still opening the reward flow.
                root.isClickable = false
                root.foreground = null
                root.setOnClickListener(null)
            }

            fun bindHighSpeed() {
                root.setBackgroundResource(R.drawable.bg_promo_high_speed)
                icon.setImageResource(R.drawable.baseline_flight_takeoff_24)
                title.setText(R.string.node_promo_high_speed_title)
                // The remaining time is read once per bind and does not count down on screen;
                // refreshHighSpeedPromo rebinds it on resume and after a reward.
                val remaining = HighSpeedTimer.remainingMillis()
                val timeStr = HighSpeedTimer.format(remaining)
                subtitle.text = itemView.context.getString(R.string.node_promo_high_speed_subtitle, timeStr)
                root.isClickable = true
                // Starts the reward flow with no node, so it only extends high-speed time.
                root.setOnClickListener { chooseNode() }
            }
        }
    }

    companion object {
        /**
         * Item id that onOptionsItemSelected matches to close the screen.
         */
        private const val MENU_CLOSE = 1
    }
}
