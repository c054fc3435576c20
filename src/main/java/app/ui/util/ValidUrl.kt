package app.ui.util

import com.google.android.gms.internal.measurement.zzdc

/** Whether the text is a web address that a browser can open. */
val String?.isValidUrl: Boolean
    get() = this != null && zzdc.e(this)
