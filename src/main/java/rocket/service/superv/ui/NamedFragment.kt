/*
 * Fragment base that sets the toolbar title from getName once the view exists, after the
 * superclass's onViewCreated has run.
 */
package rocket.service.superv.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes

abstract class NamedFragment(@LayoutRes layout: Int) : ToolbarFragment(layout) {
    abstract fun getName(): String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.title = getName()
    }
}
