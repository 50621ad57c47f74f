package rocket.service.superv.utils

import android.util.Base64

// The config codec that AdConfig.serialize/parse use as a pair. No original scheme is known or
// recreated: this is a plain reversible encoding (Base64 of UTF-8), the same the backend
// uses. mode is passed through unused. A broken payload makes foo3 throw, and parse falls back to
// the defaults.
object NativeHelper {
    @JvmStatic
    fun foo2(text: String, mode: Int): String = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    @JvmStatic
    fun foo3(text: String, mode: Int): String = String(Base64.decode(text, Base64.NO_WRAP))
}
