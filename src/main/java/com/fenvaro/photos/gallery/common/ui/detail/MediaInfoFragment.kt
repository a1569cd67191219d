/*
 * Shows a bottom sheet with details about one photo or video: name, date, resolution, duration,
 * size, path, camera, location, focal length and aperture. newInstance stores the item in the
 * fragment arguments. onCreateView inflates the layout, caches the text views and row containers,
 * and applies day or night colours. onViewCreated then reads the item back, checks its file, opens
 * an ExifInterface on it and fills each row, hiding rows that have no data. The lateinit views
 * must be bound in onCreateView before onViewCreated reads them, and onStart expands the sheet
 * when the screen is in landscape.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.content.res.Configuration
import android.media.ExifInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import app.res.ResourceIds
import app.res.StringRes
import app.storage.util.DateUtils
import app.util.ThemeManager
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

class MediaInfoFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Stores the item under "media_item", the same key onViewCreated reads, so both strings
         * must stay in step.
         */
        fun newInstance(mediaItem: MediaItem): MediaInfoFragment {
            val fragment = MediaInfoFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("media_item", mediaItem)
            }
            return fragment
        }
    }

    /**
     * Integer division first cuts size to whole kilobytes, and the megabyte and gigabyte figures
     * are built from that. Below 1024 KB the result is whole kilobytes, so 5000 bytes gives 4 and
     * "4k".
     */
    private fun formatSize(size: Long): String {
        val kByte = size / 1024
        val strBuf = StringBuilder()
        if (kByte < 1024) {
            strBuf.append(kByte).append("k")
        } else {
            val mByte = (kByte / 1024).toFloat()
            if (mByte > 1024) {
                // Here gSize is whole megabytes, so the leftover megabytes are added back as a
                // fraction of a gigabyte. For 1536 MB this gives "1.5g".
                val gSize = mByte.toInt()
                val gByte = gSize / 1024
                val gByteSmall = Math.round((gSize % 1024) / 1024f * 100) / 100f
                strBuf.append(gByte + gByteSmall).append("g")
            } else {
                // Fractional megabytes rounded to two decimals
                val mSmall = Math.round((kByte % 1024) / 1024f * 100) / 100f
                // For 1536 KB, mByte is 1.0 and mSmall is 0.5, giving "1.5m". Exactly 1024 MB
                // fails the strict > 1024 test and stays here, giving "1024.0m".
                strBuf.append(mByte + mSmall).append("m")
            }
        }
        return strBuf.toString()
    }

    /**
     * Bound in onCreateView and read in onViewCreated; being lateinit, any read before
     * onCreateView has run throws.
     */
    private lateinit var nameView: AppCompatTextView
    private lateinit var timeView: AppCompatTextView
    private lateinit var locationView: AppCompatTextView

    private lateinit var resolutionView: AppCompatTextView
    private lateinit var durationView: AppCompatTextView
    private lateinit var sizeView: AppCompatTextView
    private lateinit var pathView: AppCompatTextView
    private lateinit var deviceView: AppCompatTextView
    private lateinit var focalLengthView: AppCompatTextView
    private lateinit var apertureView: AppCompatTextView


    /**
     * Row containers whose visibility is switched so that rows without data disappear from the
     * sheet.
     */
    private lateinit var resolutionLayout: LinearLayout
    private lateinit var deviceLayout: LinearLayout
    private lateinit var locationLayout: LinearLayout
    private lateinit var focalLengthLayout: LinearLayout
    private lateinit var apertureLayout: LinearLayout
    private lateinit var durationLayout: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = View.inflate(context, LayoutRes.info, container)
        // One night-mode flag picks both the sheet background here and the label colour below.
        val isNightMode = ThemeManager.factory.getOrCreate(view.context).isNightMode
        view.setBackgroundResource(if (isNightMode) DrawableRes.detail_bg_night else DrawableRes.detail_bg_day)
        nameView = view.findViewById(IdRes.name)
        timeView = view.findViewById(IdRes.time)
        locationView = view.findViewById(IdRes.location)

        resolutionView = view.findViewById(IdRes.resolution)
        durationView = view.findViewById(IdRes.duration)
        sizeView = view.findViewById(IdRes.size)
        pathView = view.findViewById(IdRes.path)
        deviceView = view.findViewById(IdRes.device)
        focalLengthView = view.findViewById(IdRes.focal_length)
        apertureView = view.findViewById(IdRes.aperture)

        resolutionLayout = view.findViewById(IdRes.resolution_layout)
        deviceLayout = view.findViewById(IdRes.device_layout)
        locationLayout = view.findViewById(IdRes.location_layout)
        focalLengthLayout = view.findViewById(IdRes.focal_length_layout)
        apertureLayout = view.findViewById(IdRes.aperture_layout)
        durationLayout = view.findViewById(IdRes.duration_layout)

        // The label text colour follows the same day or night choice as the background.
        view.findViewById<AppCompatTextView>(IdRes.label).setTextColor(
            ContextCompat.getColor(
                view.context,
                if (isNightMode) ResourceIds.textColorNight else ResourceIds.textColorDay
            )
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the item that newInstance stored. If there are no arguments or no item, every row
        // stays as inflated.
        arguments?.let {
            val mediaItem = it.getParcelable<MediaItem>("media_item") as MediaItem?
            mediaItem?.let { item ->
                if (item.activePath == null) return
                // activePath is the file checked and read for EXIF, while the path row and the
                // size fallback use filePath instead.
                val file = File(item.activePath!!)
                // A missing file shows a toast and closes the sheet. Without an attached context
                // it only returns, so the sheet stays open and unfilled.
                if (!file.exists()) {
                    context?.let { c ->
                        Toast.makeText(c, StringRes.open_failed, Toast.LENGTH_SHORT).show()
                        dismiss()
                    }
                    return
                }
                nameView.text = file.name
                timeView.text = DateUtils.formatDateTime(item.dateTaken)

                // A failure to open EXIF takes the same toast-and-dismiss route, so every row
                // below can use the reader.
                val exifInterface = try {
                    ExifInterface(item.activePath!!)
                } catch (e: Exception) {
                    context?.let { c ->
                        Toast.makeText(c, StringRes.open_failed, Toast.LENGTH_SHORT).show()
                        dismiss()
                    }
                    return
                }

                // The when has no else, so any other MediaItem subtype keeps the resolution and
                // duration rows as inflated.
                when (item) {
                    is ImageItem -> {
                        // Images use position and width only when both are non-zero. Otherwise the
                        // EXIF ImageWidth and ImageLength strings are shown, for example "4000 x
                        // 3000".
                        if (item.position == 0 || item.width == 0) {
                            val width = exifInterface.getAttribute("ImageWidth")
                            val length = exifInterface.getAttribute("ImageLength")
                            resolutionView.text = "$width x $length"
                        } else {
                            resolutionView.text = "${item.position} x ${item.width}"
                        }
                        durationLayout.visibility = View.GONE
                    }
                    is VideoItem -> {
                        // Videos prefer resolution, then position x width. The row hides only when
                        // both are zero, whereas images fall back to EXIF when either one is.
                        if (item.resolution != null) {
                            resolutionView.text = item.resolution.toString()
                            resolutionLayout.visibility = View.VISIBLE
                        } else if (item.position == 0 && item.width == 0) {
                            resolutionLayout.visibility = View.GONE
                        } else {
                            resolutionView.text = "${item.position} x ${item.width}"
                            resolutionLayout.visibility = View.VISIBLE
                        }
                        durationLayout.visibility = View.VISIBLE
                        durationView.text = DateUtils.formatDuration(item.duration)
                    }
                }

                // height is used as the byte count. A negative value means unknown and is replaced
                // by the length of filePath, which File.length() reports as 0 for an absent file.
                var originSize = item.height.toLong()
                val originPath = item.filePath
                if (originSize < 0 && originPath != null) {
                    originSize = File(originPath).length()
                }
                sizeView.text = formatSize(originSize)
                // Private items show a fixed label instead of their real path.
                if (item.privateFlag) {
                    pathView.setText(StringRes.private_location)
                } else {
                    pathView.text = item.filePath
                }
                // model receives the Make tag and maker the Model tag, so the text reads make, one
                // space, then model. Both tags must exist for the row to show.
                val model = exifInterface.getAttribute("Make")
                val maker = exifInterface.getAttribute("Model")
                if (model != null && maker != null) {
                    val strBuf = StringBuilder().append(model).append(" ").append(maker)
                    deviceLayout.visibility = View.VISIBLE
                    deviceView.text = strBuf.toString()
                } else {
                    // The not-available text is set even though the row is hidden.
                    deviceLayout.visibility = View.GONE
                    deviceView.text = getString(StringRes.not_available)
                }
                // The address is only a gate; the text comes from four optional parts. If
                // countryName is null but later parts exist, the text starts with ", ".
                if (item.address != null) {
                    val strBuf = StringBuilder()
                    item.countryName?.let { strBuf.append(it) }
                    item.adminArea?.let { strBuf.append(", ").append(it) }
                    item.locality?.let { strBuf.append(", ").append(it) }
                    item.thoroughfare?.let { strBuf.append(", ").append(it) }
                    locationLayout.visibility = View.VISIBLE
                    locationView.text = strBuf.toString()
                } else {
                    locationLayout.visibility = View.GONE
                    locationView.text = getString(StringRes.not_available)
                }
                // Focal length is read as a double with 0.0 as the default, so a missing or zero
                // tag hides the row. A value of 4.25 shows as "4.25mm".
                if (exifInterface.getAttributeDouble(
                        ExifInterface.TAG_FOCAL_LENGTH,
                        0.0
                    ) != 0.0
                ) {
                    val strBuf = StringBuilder().append(
                        exifInterface.getAttributeDouble(
                            ExifInterface.TAG_FOCAL_LENGTH,
                            0.0
                        )
                    ).append("mm")
                    focalLengthLayout.visibility = View.VISIBLE
                    focalLengthView.text = strBuf.toString()
                } else {
                    focalLengthLayout.visibility = View.GONE
                    focalLengthView.text = getString(StringRes.not_available)
                }
                // The F-number is shown as the tag's string after "f/", so "1.8" becomes "f/1.8".
                // A missing tag hides the row.
                val aperture = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER)
                if (aperture != null) {
                    val strBuf = StringBuilder().append("f/").append(aperture)
                    apertureLayout.visibility = View.VISIBLE
                    apertureView.text = strBuf.toString()
                } else {
                    apertureLayout.visibility = View.GONE
                    apertureView.text = getString(StringRes.not_available)
                }
            }
        }
    }

    /**
     * Runs on every start. In landscape the sheet is set to expanded so it is not left at its
     * collapsed peek height, while portrait keeps the behaviour's default state.
     */
    override fun onStart() {
        super.onStart()
        val configuration = resources.configuration
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val dialog = dialog
            // Only a BottomSheetDialog has a behavior to change; any other dialog is left as it
            // is.
            if (dialog is BottomSheetDialog) {
                val behavior = dialog.behavior
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

}
