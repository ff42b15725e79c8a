package io.tormera.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * The device's Android id (Settings.Secure.ANDROID_ID), or "" when the system gives none.
 */
internal class AndroidInfo(private val context: Context) {
    val androidId: String
        @SuppressLint("HardwareIds")
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
