/*
 * Hosts the main screen: a navigation drawer, a fragment holder and the flow that starts or stops
 * the proxy service. Bootstrap state is collected while the activity is started; it shows or hides
 * a loading overlay, locks the drawer and raises alert or retry dialogs. A connect request runs
 * toggleService, then checkPermissionAndStart, then startConnection. startConnection waits up to a
 * configured time for an interstitial ad while picking a profile in parallel, then starts the
 * service. Service callbacks flow into applyState, which saves the state in AppDatabaseHolder and
 * updates the home fragment. connectionJob and startRequested are shared by startConnection,
 * onStop, onResume and onDestroy.
 */
package rocket.service.superv.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.Html
import android.view.KeyEvent
import android.view.MenuItem

import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceDataStore

import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.sinogist.osm.rkt.R
import com.misadex.ActivityDatabaseListener
import com.misadex.AnalyticsReporter
import com.misadex.Bootstrap
import com.misadex.IRemoteService
import com.misadex.LoadingDialog
import com.misadex.OnPreferenceDataStoreChangeListener
import com.misadex.NodeLatencyTester
import com.misadex.RouteAssets
import com.misadex.ServiceConnector
import com.misadex.ServiceState
import com.misadex.UrlTest
import com.misadex.TimeChecker
import kotlinx.coroutines.Dispatchers
import com.misadex.CoroutineLauncher
import com.misadex.showLoadingDialog
import com.misadex.showMessageDialog

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import rocket.service.superv.SagerNet
import rocket.service.superv.ads.AdManager.AdPlacement
import rocket.service.superv.ads.AppOpenAdManager
import rocket.service.superv.ads.InterstitialAdManager
import rocket.service.superv.aidl.SpeedDisplayData
import rocket.service.superv.aidl.TrafficData
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.database.DatabaseObservers
import rocket.service.superv.database.ProfileStore
import rocket.service.superv.database.SagerDatabase
import rocket.service.superv.databinding.LayoutMainBinding

/**
 * onCreate registers the activity as the service connector callback, the configuration store
 * listener and the navigation listener, and onDestroy unregisters the first two.
 */
class MainActivity : ThemedActivity(),
    ServiceConnector.Callback, OnPreferenceDataStoreChangeListener,
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned at the start of onCreate, right after super. Any method that touches it earlier,
     * such as updateLoadingState, would throw.
     */
    lateinit var binding: LayoutMainBinding

    /**
     * commitAllowingStateLoss lets this run from dialog buttons or callbacks after state is saved
     * without an IllegalStateException, at the cost of possibly losing the swap on recreation.
     * Closing the drawers hides it after a drawer selection.
     */
    fun replaceFragment(fragment: ToolbarFragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_holder, fragment)
            .commitAllowingStateLoss()
        binding.drawerLayout.closeDrawers()
    }

    // 统一的"连接中"对话框状态跟踪
    private var connectingDialog: LoadingDialog? = null
    private fun showConnectingDialog() {
        connectingDialog = showLoadingDialog(R.string.connecting)
    }
    /**
     * Nulling the field makes repeated calls harmless, which matters because the ad wait, onStop
     * and a Stopped state can all dismiss.
     */
    private fun dismissConnecting() {
        connectingDialog?.dismiss()
        connectingDialog = null
    }

    // 连接流程协程任务
    private var connectionJob: Job? = null

    // 连接流程正在等待广告时为 true
    private var startRequested = false

    /**
     * Returns false for ids it does not handle, so onNavigationItemSelected reports them as
     * unhandled. A handled id must exist in navigationView's menu, since findItem is used without
     * a null check.
     */
    fun navigateTo(id: Int): Boolean {
        when (id) {
            R.id.nav_home -> {
                replaceFragment(HomeFragment())
            }
            R.id.nav_simple_settings -> {
                replaceFragment(SimpleSettingsFragment())
            }
            R.id.nav_about -> {
                replaceFragment(AboutFragment())
            }
            R.id.nav_debug -> replaceFragment(DebugFragment())
            else -> return false
        }
        // The checked mark is what onNavigationItemSelected tests to treat a repeat selection as
        // just closing the drawer.
        navigationView.menu.findItem(id).isChecked = true

        return true
    }

    lateinit var navigationView: NavigationView

    /**
     * Returns null when the holder is empty or shows another fragment, so every caller uses a safe
     * call.
     */
    fun getHomeFragment(): HomeFragment? {
        return supportFragmentManager.findFragmentById(R.id.fragment_holder) as? HomeFragment
    }

    fun fromHtml(html: String): CharSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    /**
     * launchWhenStarted pauses collection while the activity is below STARTED and cancels it on
     * destroy, so dialogs are not raised in the background.
     */
    private fun observeStateFlow() {
        // 界面启动后监听引导状态
        lifecycleScope.launchWhenStarted {
            Bootstrap.stateFlow.collect { state ->
                onState(state)
            }
        }
    }

    /**
     * 距 launchTime 超过此时长（毫秒）才展示远端下发的提示消息。
     */
    private val MINOR_ALERT_UNLOCK_UPTIME_MS = 5000L

    private fun onState(state: Bootstrap.State) {
        updateLoadingState(state)

        // 有可用配置时预加载开屏广告
        if (state == Bootstrap.State.READY || state == Bootstrap.State.READY_STALE) {
            // Preloads the app-open ad for both fresh and stale configs, so onResume usually finds
            // it ready.
            AppOpenAdManager.getInstance().load(this)
        }

        // 根据当前引导状态刷新 UI 和弹窗
        when (Bootstrap.currentState) {
            Bootstrap.State.READY -> {
                val message = AppDatabaseHolder.remoteConfig.message
                // The remote message is shown only after 5000 ms have passed since launchTime.
                // With launchTime at 1000 and READY at 4000, the gap is 3000, so nothing is shown;
                // READY at 7000 gives 6000, so it is shown.
                if (message.isNotEmpty() &&
                    System.currentTimeMillis() - AppDatabaseHolder.launchTime > MINOR_ALERT_UNLOCK_UPTIME_MS
                ) {
                    showAlert(message)
                }
                checkTimeAccurate()
            }
            Bootstrap.State.READY_STALE -> {
                showStaleConfigAlert()
                checkTimeAccurate()
            }
            // IDLE and LOADING raise no dialog here; they only show the overlay through
            // updateLoadingState.
            Bootstrap.State.FAILED -> {
                showInitFailedDialog()
            }
            else -> {}
        }
    }

    private fun updateLoadingState(state: Bootstrap.State) {
        // The overlay shows for IDLE and LOADING, and the drawer is locked closed so no navigation
        // happens before bootstrap settles. Every other state hides the overlay and unlocks the
        // drawer.
        val show = state == Bootstrap.State.IDLE || state == Bootstrap.State.LOADING
        binding.loadingView.isVisible = show
        binding.drawerLayout.setDrawerLockMode(if (show) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /** 已连接时停止服务，否则在引导就绪后开始连接 */
    fun toggleService() {
        // Checked before bootstrap readiness, so a running service can be stopped even when
        // bootstrap is not ready.
        if (AppDatabaseHolder.serviceState.canStop) {
            SagerNet.stopService()
            return
        }
        if (!Bootstrap.isReady()) {
            showInitFailedDialog()
            return
        }
        checkPermissionAndStart()
    }

    /** 引导失败时的对话框，支持重试 */
    fun showInitFailedDialog() {
        // Generic text comes first, then Bootstrap's error text. Retry reruns startBootstrap, and
        // its progress comes back through the state flow.
        AlertDialog.Builder(this)
            .setTitle(R.string.app_init_failed)
            .setMessage(getString(R.string.init_failed_message) + "\n" + Bootstrap.errorMessage(this))
            .setPositiveButton(R.string.init_retry) { _, _ -> startBootstrap() }
            .setNegativeButton(android.R.string.ok, null)
            .show()
    }

    /**
     * 用户协议同意弹窗。
     * 尚未同意时显示，同意后开始初始化引导。
     */
    fun showTermsOfService() {
        // The dialog cannot be cancelled, so the user must accept or deny. On first launch
        // onCreate skips startBootstrap, and the accept button is what starts it. The rule reset
        // runs in its own coroutine and is not awaited before bootstrap starts.
        AlertDialog.Builder(this)
            .setMessage(fromHtml(getString(R.string.term_of_service_content)))
            .setCancelable(false)
            .setPositiveButton(R.string.term_of_service_accept) { _, _ ->
                // 写入协议同意时间戳（值 != 0 即表示已同意）
                AppDatabaseHolder.tosAcceptedTime = System.currentTimeMillis()
                navigateTo(R.id.nav_home)
                lifecycleScope.launch {
                    RouteAssets.resetRules(this@MainActivity, false)
                }
                startBootstrap()
            }
            .setNegativeButton(R.string.term_of_service_deny) { _, _ ->
                finishAndRemoveTask()
            }
            .show()
    }

    /**
     * 显示连接中对话框，等待插页广告（最长 maxAdWaitingSecond 秒），
     * 未选中配置时先选取可用配置，然后启动服务。
     */
    fun startConnection() {
        showConnectingDialog()

        // Set before launching, so onStop can cancel the pending flow and onResume holds back the
        // app-open ad while it runs.
        startRequested = true

        // Any earlier flow is cancelled, so only one connect attempt runs at a time.
        connectionJob?.cancel()
        connectionJob = lifecycleScope.launch {
            try {
                // 未选中任何配置时，与广告等待并行选取配置
                val profileCheckJob = launch {
                    if (AppDatabaseHolder.selectedProxy == 0L) {
                        runProfileCheck()
                    }
                }

                // 1. 请求插页广告
                InterstitialAdManager.getInstance().preload(this@MainActivity, AdPlacement.INTERSTITIAL_MAIN)

                // 2. 等待广告加载完成，超时则视为无广告
                val maxWaitMs = AppDatabaseHolder.remoteConfig.maxAdWaitingSecond * 1000L
                // Polls every 500 ms until the ad is ready; a timeout yields null, and the elvis
                // turns it into false. For example, maxAdWaitingSecond 8 gives 8000 ms, about 16
                // checks. A value of 0 gives no wait at all.
                val adLoaded = withTimeoutOrNull(maxWaitMs) {
                    while (true) {
                        if (InterstitialAdManager.getInstance().isReady(AdPlacement.INTERSTITIAL_MAIN)) {
                            return@withTimeoutOrNull true
                        }

                        // A failed placement is requested again on each tick, so a transient
                        // failure can still succeed before the timeout.
                        if (InterstitialAdManager.getInstance().isFailed(AdPlacement.INTERSTITIAL_MAIN)) {
                            // 当前没有进行中的请求，重新发起加载
                            InterstitialAdManager.getInstance().preload(this@MainActivity, AdPlacement.INTERSTITIAL_MAIN)
                        }
                        delay(500)
                    }
                    @Suppress("UNREACHABLE_CODE")
                    false
                } ?: false

                // Cleared before the ad is shown, so an onStop from here on no longer cancels the
                // job, and the service still starts afterwards.
                startRequested = false
                dismissConnecting()

                if (adLoaded) {
                    // 展示插页广告，再等待 5 秒后继续
                    InterstitialAdManager.getInstance().show(
                        this@MainActivity,
                        AdPlacement.INTERSTITIAL_MAIN
                    )
                    // The flow pauses 5 s after show() before joining the profile check and
                    // starting the service.
                    delay(5000L)
                }

                // 等待配置选取完成
                profileCheckJob.join()

                // Runs only after the profile check has finished, so a chosen profile is in place.
                // If the group had no matching profiles, selectedProxy stays as it was.
                SagerNet.startService()
            } catch (e: CancellationException) {
                // 协程被取消（onStop 等），必须重新抛出，不能吞掉
                throw e
            } catch (e: Exception) {
                // 其他异常忽略
            }
        }
    }

    /**
     * 检查 VPN 权限后开始连接
     */
    fun checkPermissionAndStart() {
        // VpnService.prepare returns an Intent when user consent is needed and null when it is
        // already granted. Other service modes skip the check.
        val intent = if (AppDatabaseHolder.serviceMode == "vpn") {
            VpnService.prepare(this)
        } else null

        if (intent != null) {
            vpnPermissionLauncher.launch(intent)
            return
        }

        startConnection()
    }

    /** VPN 权限 Launcher */
    private val vpnPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // 权限已授予，开始连接
            startConnection()
        } else {
            // On denial only a snackbar is shown; nothing is started and no state changes.
            snackbar(R.string.vpn_permission_denied).show()
        }
    }

    /** 开始（或重试）初始化引导 */
    fun startBootstrap() {
        Bootstrap.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            binding = LayoutMainBinding.inflate(layoutInflater)

            // Only one navigation view stays in the drawer: the black theme keeps navViewBlack and
            // drops navView, and every other theme does the reverse.
            if (themeResId in intArrayOf(
                    R.style.Theme_SagerNet_Black,
                )
            ) {
                navigationView = binding.navViewBlack
                binding.drawerLayout.removeView(binding.navView)
            } else {
                navigationView = binding.navView
                binding.drawerLayout.removeView(binding.navViewBlack)
            }

            navigationView.setNavigationItemSelectedListener(this)
            // Sets the overlay from the current state before the flow's first emission, so the
            // screen does not flash before collection starts.
            updateLoadingState(Bootstrap.currentState)

            // Runs only on a fresh start. On recreation the fragment manager restores the previous
            // fragment, and the terms dialog is not shown again.
            if (savedInstanceState == null) {
                if (AppDatabaseHolder.tosAcceptedTime == 0L) {
                    // 尚未同意协议：先展示协议弹窗
                    showTermsOfService()
                } else {
                    navigateTo(R.id.nav_home)
                }
            }

            observeStateFlow()

            // 已同意协议时直接开始初始化引导
            if (AppDatabaseHolder.tosAcceptedTime != 0L) {
                startBootstrap()
            }

            // On the home fragment, back sends the task to the background instead of finishing; on
            // any other fragment it returns home.
            onBackPressedDispatcher.addCallback {
                if (supportFragmentManager.findFragmentById(R.id.fragment_holder) is HomeFragment) {
                    moveTaskToBack(true)
                } else {
                    navigateTo(R.id.nav_home)
                }
            }

            setContentView(binding.root)

            // Pads the coordinator's sides and bottom by the navigation bar insets and leaves the
            // top at 0.
            ViewCompat.setOnApplyWindowInsetsListener(binding.coordinator) { view, insets ->
                val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

                view.setPadding(navInsets.left, 0, navInsets.right, navInsets.bottom)

                insets
            }

            // Idle is a placeholder until onServiceConnected reports the service's real state.
            applyState(ServiceState.Idle)
            // 连接后台服务
            serviceConnector.connect(this, this)
            // 监听配置变化
            AppDatabaseHolder.configurationStore.registerChangeListener(this)

            DatabaseObservers.setListener(ActivityDatabaseListener(this))

            // Android 13 及以上请求通知权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reverses the registrations made in onCreate and drops the connection job so no flow outlives
     * the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        DatabaseObservers.setListener(null)
        AppDatabaseHolder.configurationStore.unregisterChangeListener(this)
        serviceConnector.disconnect(this)
        connectionJob?.cancel()
        connectionJob = null
    }

    /**
     * DPAD_LEFT closes an open drawer. DPAD_RIGHT opens the drawer only when super does not handle
     * it; the code then falls through, and with the drawer now open it returns false. Other keys
     * reach the current ToolbarFragment only while the drawer is closed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && binding.drawerLayout.isOpen) {
            binding.drawerLayout.close()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (super.onKeyDown(keyCode, event)) {
                return true
            }
            binding.drawerLayout.open()
            navigationView.requestFocus()
        }

        if (super.onKeyDown(keyCode, event)) {
            return true
        }

        if (binding.drawerLayout.isOpen) return false
        val fragment =
            supportFragmentManager.findFragmentById(R.id.fragment_holder) as? ToolbarFragment
        return fragment?.onKeyDown(keyCode, event) == true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Reselecting the checked item only closes the drawer, so the fragment is not recreated.
        return if (item.isChecked) {
            binding.drawerLayout.closeDrawers()
            true
        } else {
            navigateTo(item.itemId)
        }
    }

    /** 服务连接监听器 */
    private val serviceConnector = ServiceConnector(2, true)

    override fun onStart() {
        // Each start sets the connector id back to the value given at construction, and onStop
        // switches it to 3.
        serviceConnector.updateConnectionId(2)
        super.onStart()
    }

    override fun onStop() {
        // Only a flow still waiting for the ad is cancelled. After startRequested is cleared, the
        // job keeps running through onStop.
        if (startRequested) {
            // 离开前台时取消进行中的连接流程
            connectionJob?.cancel()
            startRequested = false
            dismissConnecting()
        }

        serviceConnector.updateConnectionId(3)
        super.onStop()
    }

    override fun onResume() {
        try {
            super.onResume()
            // 不在连接流程中且引导就绪时，加载并展示开屏广告
            if (!startRequested && Bootstrap.isReady()) {
                val appOpenAdManager = AppOpenAdManager.getInstance()
                if (!appOpenAdManager.isReady()) {
                    appOpenAdManager.load(this)
                }

                // 延后到下一帧再展示
                // The ad is shown after a 10 ms post, so the load above and resume finish first.
                binding.root.postDelayed({
                    appOpenAdManager.show(this)
                }, 10L)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Also called when serviceMode changes, forcing a fresh connection.
     */
    override fun onBinderDied() {
        // 重新连接后台服务
        serviceConnector.disconnect(this)
        serviceConnector.connect(this, this)
    }

    private fun checkTimeAccurate() {
        if (!TimeChecker.isAccurate()) {
            showAlert(getString(R.string.time_inaccurate_alert))
        }
    }

    override fun onStateChanged(state: ServiceState, profileName: String, msg: String?) {
        when (state) {
            ServiceState.Connected -> {
                // On Connected, the selected profile's pingMillis is reported to analytics before
                // the state is applied.
                val profile = SagerDatabase.proxyDao.getById(AppDatabaseHolder.selectedProxy)

                AnalyticsReporter.instance.reportConnection(profile.pingMillis)
                applyState(state, msg)
            }
            ServiceState.Stopped -> {
                // Stopped also closes any open connecting dialog, so it does not stay on screen
                // after the service ends.
                dismissConnecting()
                applyState(state, msg)
            }
            else -> applyState(state, msg)
        }
    }

    /**
     * 从当前分组中筛选 authType 为 0 的配置逐个测试，选中第一个测试通过的；
     * 都不通过则随机选一个。
     */
    private suspend fun runProfileCheck() {
        // Database reads and latency tests run on Dispatchers.Default, off the main thread.
        // Results are written straight into AppDatabaseHolder.
        withContext(Dispatchers.Default) {
            val groupId = AppDatabaseHolder.selectedGroup
            val profiles = SagerDatabase.proxyDao.getByGroup(groupId)
                .toList()
                .filter { it.requireBean().authType == 0 }

            // With no profile of authType 0 in the group, the selection is left unchanged.
            if (profiles.isEmpty()) {
                return@withContext
            }

            // 逐个测试，一旦可用就停止
            val urlTest = UrlTest()
            var connected = false
            // Tests run one by one, and the first that does not throw wins. With profiles A, B and
            // C, if A throws and B passes, B is selected and C is never tested.
            for (proxy in profiles) {
                try {
                    NodeLatencyTester.test(proxy, urlTest)
                    AppDatabaseHolder.selectedProxy = proxy.id
                    AppDatabaseHolder.selectedGroup = proxy.groupId
                    connected = true
                    break
                } catch (e: Exception) {
                }
            }

            // 都不行，随机选一个
            if (!connected) {
                // The fallback picks from the filtered list, so it may choose a profile that just
                // failed its test.
                val random = profiles.random()
                AppDatabaseHolder.selectedProxy = random.id
                AppDatabaseHolder.selectedGroup = random.groupId
            }
        }
    }

    /**
     * 保存并显示当前 VPN 状态。
     * @param msg 错误信息或 null
     */
    fun applyState(state: ServiceState, msg: String? = null) {
        // The state is stored first so that toggleService and onPreferenceDataStoreChanged see it
        // through canStop, even when the home fragment is not shown.
        AppDatabaseHolder.serviceState = state

        val fragment = getHomeFragment()
        fragment?.updateVpnButton(state)

        // An error snackbar appears only when the service passed a message.
        if (msg != null) showAlertSnack(getString(R.string.vpn_error, msg)).show()
    }

    // ==== 服务连接回调 ====

    override fun onSpeedUpdate(stats: SpeedDisplayData) {
        getHomeFragment()?.updateTrafficInfo()
    }

    override fun onTrafficUpdate(data: TrafficData) {
        // Traffic is persisted on an IO coroutine, not the main thread.
        CoroutineLauncher.launchIo {
            ProfileStore.updateTrafficFromBroadcast(data)
        }
    }

    override fun onServiceDisconnected() {
        applyState(ServiceState.Idle)
    }

    override fun onServiceConnected(service: IRemoteService) {
        try {
            // service.state is used as an index into ServiceState.values(). A RemoteException
            // falls back to Idle.
            applyState(ServiceState.values()[service.state])
        } catch (e: RemoteException) {
            applyState(ServiceState.Idle)
        }
    }

    override fun onMissingPlugin(profileName: String, pluginName: String) {
    }

    override fun onProxySelected(id: Long) {
        // The previous id is captured before it is overwritten, so both the old and the new
        // profile rows are updated.
        val previousId = AppDatabaseHolder.selectedProxy

        AppDatabaseHolder.selectedProxy = id
        AppDatabaseHolder.lastSelectedProxy = id

        CoroutineLauncher.launchIo {
            ProfileStore.setSelected(previousId, true)
            ProfileStore.setSelected(id, true)
        }
    }

    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
        // A serviceMode change reconnects to the service. App and bypass settings offer a reload
        // action only while the service can be stopped, that is, while it runs.
        when (key) {
            "serviceMode" -> onBinderDied()

            "proxyApps", "individual", "bypassMode" -> {
                if (AppDatabaseHolder.serviceState.canStop) {
                    showAlertSnack(getString(R.string.need_reload)).setAction(R.string.apply) {
                        SagerNet.reloadService()
                    }.show()
                }
            }
        }
    }

    private fun showAlert(text: String) {
        // Remote text marks line breaks with "###", so "A###B" is shown as two lines.
        showMessageDialog(text.replace("###", "\n"), getString(R.string.message_alert),
            R.drawable.ic_baseline_warning_24, showDisplayOnce = false)
    }

    fun showStaleConfigAlert() {
        showMessageDialog(getString(R.string.init_stale_config),
            iconRes = R.drawable.ic_baseline_warning_24, showDisplayOnce = false)
    }

    private fun showAlertSnack(text: String): Snackbar {
        return snackbar(text)
    }

    /**
     * Snackbars are anchored to the coordinator, which carries the navigation bar inset padding.
     */
    override fun snackbarInternal(text: CharSequence): Snackbar =
        Snackbar.make(binding.coordinator, text, Snackbar.LENGTH_LONG)

}
