/*
 * Activity base that sets the app theme before super.onCreate, because the theme must be in place
 * before views are created. It also offers snackbars on the content view.
 */
package rocket.service.superv.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.sinogist.osm.rkt.R

open class ThemedActivity : AppCompatActivity() {
    // JvmName: ContextThemeWrapper already has a hidden getThemeResId().
    @get:JvmName("appliedThemeResId")
    var themeResId = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        themeResId = R.style.Theme_SagerNet
        setTheme(themeResId)
        super.onCreate(savedInstanceState)
    }

    fun snackbar(text: CharSequence): Snackbar = snackbarInternal(text)

    fun snackbar(@StringRes res: Int): Snackbar = snackbar(getText(res))

    /**
     * Open so subclasses can anchor snackbars elsewhere. Both snackbar overloads go through it and
     * return the bar without showing it.
     */
    open fun snackbarInternal(text: CharSequence): Snackbar =
        Snackbar.make(findViewById<View>(android.R.id.content), text, Snackbar.LENGTH_LONG)
}
