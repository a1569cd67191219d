package com.fenvaro.photos.gallery.common.ui.media

import androidx.fragment.app.Fragment

/**
 * Base of the gallery's fragments.
 */
abstract class BaseFragment : Fragment()
