/*
 * Base fragment that takes the `toolbar` view from its own layout, puts a menu icon on it that
 * opens the drawer of the hosting MainActivity, and shows the fragment's options menu in that
 * toolbar. Menu taps go back to `onOptionsItemSelected`. Subclasses may override `onKeyDown`,
 * which by default handles nothing.
 */
package rocket.service.superv.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.sinogist.osm.rkt.R

open class ToolbarFragment(@LayoutRes layout: Int) : Fragment(layout) {
    /**
     * Set only in onViewCreated, so reading it before the view exists throws.
     */
    lateinit var toolbar: Toolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_navigation_menu)
        // The cast means this fragment works only when hosted by MainActivity.
        toolbar.setNavigationOnClickListener { (requireActivity() as MainActivity).binding.drawerLayout.open() }
        // The fragment's options menu lives in its own toolbar, not in an action bar.
        onCreateOptionsMenu(toolbar.menu, requireActivity().menuInflater)
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected)
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false
}
