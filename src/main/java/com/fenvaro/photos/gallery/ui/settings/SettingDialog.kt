package com.fenvaro.photos.gallery.ui.settings

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.prefs.AppPreferences
import com.fenvaro.photos.gallery.R

/**
 * Single-choice dialog of the settings screen. Option list 0 is the theme (light 0, dark 1,
 * follow the system -1), list 1 the screen flip (off 0, follow the system -1). A pick is saved
 * and reported to the listener at once.
 */
class SettingDialog(
    private val context: Context,
    private val type: Int,
    private val preferences: AppPreferences,
    private val listener: SettingListener
) {
    fun show() {
        val values: IntArray
        val labels: Array<String>
        val current: Int
        if (type == 0) {
            values = intArrayOf(0, 1, -1)
            labels = arrayOf(context.getString(R.string.theme_light), context.getString(R.string.theme_dark), context.getString(R.string.follow_system))
            current = preferences.theme
        } else {
            values = intArrayOf(0, -1)
            labels = arrayOf(context.getString(R.string.screen_flip_off), context.getString(R.string.follow_system))
            current = preferences.screenFlip
        }
        AlertDialog.Builder(context)
            .setSingleChoiceItems(labels, values.indexOf(current)) { dialog, which ->
                dialog.dismiss()
                if (type == 0) {
                    preferences.setTheme(values[which])
                    listener.onOptionChanged(values[which], false)
                } else {
                    preferences.setScreenFlip(values[which])
                    listener.onSortChanged(values[which])
                }
            }
            .show()
    }
}
