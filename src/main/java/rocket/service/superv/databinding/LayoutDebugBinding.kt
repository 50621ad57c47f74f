package rocket.service.superv.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.sinogist.osm.rkt.R

// Written by hand as view binding would generate it for layout_debug.
class LayoutDebugBinding(val root: LinearLayout, val crashButton: Button, val clearCacheButton: Button) {
    companion object {
        fun bind(view: View) = LayoutDebugBinding(view as LinearLayout, view.findViewById(R.id.crash_button),
            view.findViewById(R.id.clear_cache_button))
    }
}
