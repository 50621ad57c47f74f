package rocket.service.superv.ads

import android.app.Activity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.belmevia.ads.bean.SxwlError
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import rocket.service.superv.AppHarness
import rocket.service.superv.database.AdConfig
import rocket.service.superv.database.AppDatabaseHolder

// Shared by the ad tests: the backend stand-in up (the high-value query stays on this machine), the
// config's ad ids stored, the ad SDK started (unless [init] is false) and an activity to load into.
internal fun startAds(fill: String = AppHarness.FILL, init: Boolean = true): AppCompatActivity {
    AppHarness.startBackend(fill)
    AppDatabaseHolder.remoteConfig = AdConfig(fullMainId = "inter_main", rewardedAdId = "reward_main", appOpenAdId = "open_main")
    if (init) AdManager.init(RuntimeEnvironment.getApplication())
    return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also { AppHarness.idle() }
}

// Views in the activity's content, where the app-open ad is placed.
internal fun contentViews(act: Activity) = act.findViewById<ViewGroup>(android.R.id.content)!!.childCount

// Ad shows the app reported for the placement type ("open", "inter", ...).
internal fun shows(type: String) = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events
    .count { it.name() == "srt_show" && it.params().getString("type") == type }

// Load requests the ad SDK stand-in received for a placement (it logs each one).
internal fun sdkLoads(pid: String) = ShadowLog.getLogsForTag("WindMill").count { it.msg.startsWith("load $pid ") }

// A wrapper listener that writes each call as "name:arg,..." (errors as their code) into [events].
internal inline fun <reified T> recorder(events: MutableList<String>): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        events += m.name + (args?.joinToString(",", ":") { (it as? SxwlError)?.code ?: "$it" } ?: ""); null
    } as T
