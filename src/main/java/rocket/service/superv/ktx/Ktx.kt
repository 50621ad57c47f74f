/*
 * Shared helpers: access to the application, toasts, OK dialogs, error text and color lookup.
 */
package rocket.service.superv.ktx

import android.content.Context
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import rocket.service.superv.SagerNet

fun app(): SagerNet = SagerNet.application

/**
 * Returns the toast without showing it; the caller must call show.
 */
fun Fragment.toast(text: String): Toast = Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT)

fun Fragment.alertDialog(message: String): AlertDialog.Builder =
    AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(android.R.string.ok, null)

/**
 * Falls back to the class name when the message is null, so an IOException with no message gives
 * "IOException".
 */
fun errorText(t: Throwable): String = t.message ?: t.javaClass.simpleName

fun Context.resolveColor(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

/**
 * Resolves the attribute against the current theme and follows references, because resolveRefs is
 * true.
 */
fun Context.themeColor(@AttrRes attr: Int): Int =
    TypedValue().also { theme.resolveAttribute(attr, it, true) }.data
