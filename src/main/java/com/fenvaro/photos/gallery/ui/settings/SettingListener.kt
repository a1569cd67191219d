package com.fenvaro.photos.gallery.ui.settings

/**
 * What SettingDialog reports: a theme pick (option list 0) or a screen flip pick (option list 1).
 */
interface SettingListener {
    fun onOptionChanged(index: Int, isConfirm: Boolean)

    fun onSortChanged(index: Int)
}
