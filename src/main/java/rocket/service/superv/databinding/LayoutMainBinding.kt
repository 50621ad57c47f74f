/*
 * Inflates layout_main with no parent and looks up its child views by id once. It keeps them as
 * fields so callers don't repeat findViewById.
 */
package rocket.service.superv.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.sinogist.osm.rkt.R

// Written by hand as view binding would generate it for layout_main.
class LayoutMainBinding(
    val root: DrawerLayout,
    val drawerLayout: DrawerLayout,
    val coordinator: CoordinatorLayout,
    val navView: NavigationView,
    val navViewBlack: NavigationView,
    val loadingView: FrameLayout,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): LayoutMainBinding {
            val root = inflater.inflate(R.layout.layout_main, null, false) as DrawerLayout
            // The root is passed twice because the layout's root view is itself the DrawerLayout,
            // so root and drawerLayout are the same object.
            return LayoutMainBinding(root, root, root.findViewById(R.id.coordinator), root.findViewById(R.id.nav_view),
                root.findViewById(R.id.nav_view_black), root.findViewById(R.id.loading_view))
        }
    }
}
