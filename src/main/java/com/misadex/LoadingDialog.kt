/*
 * Helpers for blocking dialogs: a non-cancelable progress dialog with a message, and a message
 * dialog with OK and an optional Cancel button.
 */
package com.misadex

import android.app.Activity
import android.content.Context
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

class LoadingDialog(context: Context, @StringRes res: Int) : AlertDialog(context) {
    init {
        setMessage(context.getString(res))
        setView(ProgressBar(context))
        // Back and outside taps can't close it, so the caller must dismiss it.
        setCancelable(false)
    }
}

fun Activity.showLoadingDialog(@StringRes res: Int): LoadingDialog = LoadingDialog(this, res).apply { show() }

// Messages on screen now, for showDisplayOnce: the same one is not shown twice at a time.
private val shownMessages = mutableSetOf<String>()

fun Activity.showMessageDialog(
    message: String,
    title: String? = null,
    @DrawableRes iconRes: Int = 0,
    cancelable: Boolean = false,
    showCancelButton: Boolean = false,
    showDisplayOnce: Boolean = true,
) {
    // add returns false when the same text is already on screen, so the duplicate is skipped. The
    // dismiss listener removes the text again, which allows a later repeat.
    if (showDisplayOnce && !shownMessages.add(message)) return
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(iconRes).setCancelable(cancelable)
        .setPositiveButton(android.R.string.ok, null)
        .apply { if (showCancelButton) setNegativeButton(android.R.string.cancel, null) }
        .apply { if (showDisplayOnce) setOnDismissListener { shownMessages.remove(message) } }
        .show()
}
