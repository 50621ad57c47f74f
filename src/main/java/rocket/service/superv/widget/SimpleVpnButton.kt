/*
 * Shows the VPN service state on a Material button. Each state maps to a label and a tint color.
 * Connecting, Connected and Stopping each get their own pair. Any other state gets the connect
 * label in green, so the button offers to connect again.
 */
package rocket.service.superv.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.misadex.ServiceState
import com.sinogist.osm.rkt.R
import rocket.service.superv.ktx.resolveColor

class SimpleVpnButton(context: Context, attrs: AttributeSet?) : MaterialButton(context, attrs) {

    fun setState(state: ServiceState) {
        // A `when` over pairs: the first value is the string resource and the second is the color
        // resource.
        val (text, color) = when (state) {
            ServiceState.Connecting -> R.string.vpn_connecting to R.color.state_connecting
            ServiceState.Connected -> R.string.vpn_disconnect to R.color.material_red_accent_700
            ServiceState.Stopping -> R.string.vpn_stopping to R.color.state_stopping
            else -> R.string.vpn_connect to R.color.material_green_accent_700
        }
        setText(text)
        // A single-color list, so the button keeps the same tint whether pressed, focused or
        // disabled.
        backgroundTintList = ColorStateList.valueOf(context.resolveColor(color))
    }
}
