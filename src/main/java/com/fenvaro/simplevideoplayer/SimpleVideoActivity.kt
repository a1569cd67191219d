/*
 * Plays the video named by the launching intent's data URI in a StyledPlayerView and adds custom
 * controls for speed, resize mode, mute, control lock, orientation toggle and screenshots.
 * onCreate binds the controller's views, creates the PlayerHolder and starts watching system
 * settings for volume changes. onStart then either requests storage permission or, once it is
 * granted, loads the URI, connects the player to a lazily built media session and fills in the
 * title. onStop stops the player and disconnects it from the session, and onDestroy releases the
 * player, the session and the observer. Every button click goes through onClick, and the mute and
 * lock buttons keep their on/off state in their own isSelected flag.
 */
package com.fenvaro.simplevideoplayer

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.ContentValues
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.WindowManager.LayoutParams
import android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.fenvaro.simplevideoplayer.widget.ScreenOrientationLocker
import com.fenvaro.simplevideoplayer.widget.ValueRadioButton
import com.fenvaro.simplevideoplayer.state.PlayerHolder
import com.fenvaro.simplevideoplayer.state.PlayerState
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The activity is the single click listener for every control button, and onClick dispatches on
 * the view id.
 */
class SimpleVideoActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * These views are assigned in onCreate. Because they are lateinit, reading any of them before
     * that throws.
     */
    private lateinit var playerView: StyledPlayerView
    private lateinit var lockGroup: Group
    private lateinit var titleTextView: AppCompatTextView
    private lateinit var speedTextView: AppCompatTextView
    private lateinit var lockImageView: AppCompatImageView
    private lateinit var muteImageView: AppCompatImageView
    private lateinit var screenshotImageView: AppCompatImageView
    private lateinit var fullscreenImageButton: AppCompatImageButton
    private lateinit var resizeImageButton: AppCompatImageButton
    /**
     * Created in onCreate after playerView is bound, because it receives that view. All player,
     * volume and release calls go through it.
     */
    private lateinit var playerHolder: PlayerHolder
    private lateinit var orientationHelper: ScreenOrientationLocker
    /**
     * Registered in onCreate and unregistered in onDestroy. It keeps savedVolume and the mute icon
     * in step with volume changes made outside this screen.
     */
    private lateinit var contentObserver: ContentObserver

    /**
     * Any value works here as long as onRequestPermissionsResult compares against the same one.
     */
    private val requestCode = 100
    /**
     * Holds only the most recently launched screenshot-saving coroutine, so that onDestroy can
     * cancel it.
     */
    private var playerJob: Job? = null

    /**
     * The volume to restore on unmute. The settings observer also refreshes it when the volume
     * changes while no mute is in progress.
     */
    private var savedVolume = 0
    /**
     * Set just before this screen drops the volume to 0. While it is true, an observer callback
     * does not overwrite savedVolume with that 0, and the callback then clears the flag.
     */
    private var muted = false

    /**
     * Time of the last screenshot click in milliseconds, used to ignore clicks that come less than
     * 500 ms apart.
     */
    private var lastClickTime = 0L

    /**
     * The session and the connector are built on first use. The connector wraps the session, so
     * reading connectorHolder also creates the session.
     */
    private val mediaSessionHolder = lazy { createMediaSession() }
    private val connectorHolder = lazy { createMediaSessionConnector() }
    private val playerStateHolder = lazy { PlayerState() }

    /**
     * The order of this array matters. onRequestPermissionsResult reads index 0 on every version
     * and reads index 1 only below Android 11.
     */
    private val permissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
            } else {
                arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }

    /**
     * Hands the current player to the connector so that media-session controls reach it, then
     * marks the session active. onStart calls this after loading, and detachPlayer undoes both
     * steps in onStop.
     */
    private fun attachPlayer() {
        getMediaSessionConnector().setPlayer(playerHolder.player)
        getMediaSession().setActive(true)
    }

    /**
     * Uses the package name as the session tag and this activity's class as the media-button
     * component, with no pending intent.
     */
    private fun createMediaSession() =
            MediaSessionCompat(
                    applicationContext,
                    packageName,
                    ComponentName(packageName, javaClass.name),
                    null
            )

    private fun createMediaSessionConnector() =
            MediaSessionConnector(getMediaSession())

    /**
     * Must run after playerView is assigned, because the holder receives that view together with
     * the lazily created PlayerState.
     */
    private fun initPlayerHolder() {
        val playerState = getPlayerState()
        playerHolder = PlayerHolder(this, playerState, playerView)
    }

    private fun detachPlayer() {
        getMediaSessionConnector().setPlayer(null)
        getMediaSession().setActive(false)
    }

    private fun getMediaSession(): MediaSessionCompat = mediaSessionHolder.value

    private fun getMediaSessionConnector(): MediaSessionConnector = connectorHolder.value

    private fun getPlayerState(): PlayerState = playerStateHolder.value

    /**
     * True only when every listed permission is granted. An empty array would also give true.
     */
    private fun hasPermissions(permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * If the session was never built, for example because permission was never granted, the lazy
     * getter creates it here just before releasing it.
     */
    private fun releaseMediaSession() {
        getMediaSession().release()
    }

    /**
     * Receives a null bitmap when the capture failed or the surface is not a TextureView, and in
     * that case it only shows the failure toast. Otherwise the screenshot button is disabled while
     * saving and is turned back on in each exit path, including the exception handler.
     */
    private fun saveScreenshot(bitmap: Bitmap?) {
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.simple_screen_shots_failed), Toast.LENGTH_SHORT).show()
            return
        }

        screenshotImageView.isEnabled = false
        try {
            // Under scoped storage the image is written through MediaStore instead of a file path.
            // With legacy storage, or before Android 10, the file branch below runs instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                val values = ContentValues()
                val currentTime = System.currentTimeMillis()
                val name = "IMG_$currentTime"
                // Saved path.
                val screenshotDir = Environment.DIRECTORY_PICTURES + "/Screenshots"
                // This path is used only in the success toast, for example
                // Pictures/Screenshots/IMG_<millis>.jpeg. The real location comes from
                // RELATIVE_PATH.
                val path = screenshotDir + "/" + name + ".jpeg"

                values.put(MediaStore.Images.Media.DISPLAY_NAME, "$name.jpeg")
                values.put(MediaStore.Images.Media.TITLE, name)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime)
                values.put(MediaStore.Images.Media.DATE_ADDED, currentTime)
                values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime)
                values.put(MediaStore.Images.Media.WIDTH, bitmap.width)
                values.put(MediaStore.Images.Media.HEIGHT, bitmap.height)
                values.put(MediaStore.Images.Media.RELATIVE_PATH, screenshotDir)
                // insert only creates the MediaStore entry; the JPEG bytes are written through the
                // output stream opened on the returned URI. If insert or openOutputStream returns
                // null, the chain stops with no toast, but the button is still re-enabled below.
                val uri = applicationContext.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                uri?.let {
                    applicationContext.contentResolver.openOutputStream(it)
                }?.let {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    it.flush()
                    it.close()
                    val successFormat = getString(R.string.simple_screen_shots_successful)
                    val s = String.format(successFormat, path)
                    Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
                }
                screenshotImageView.isEnabled = true
                return
            }

            // Writes directly under the public Pictures directory, creating the Screenshots folder
            // first if it is missing.
            val screenshotDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ).path + File.separator + "Screenshots"
            val file = File(screenshotDir)
            if (!file.exists()) {
                file.mkdirs()
            }

            val screenFilePath =
                file.path + File.separator + "IMG_" + System.currentTimeMillis() + ".jpeg"
            val out = FileOutputStream(File(screenFilePath))
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()

            // Registers the new file with the media database, which the MediaStore branch already
            // gets from its insert.
            MediaScannerConnection.scanFile(
                applicationContext, arrayOf(screenFilePath), null, null
            )
            val successFormat = getString(R.string.simple_screen_shots_successful)
            val s = String.format(successFormat, screenFilePath)
            Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

            screenshotImageView.isEnabled = true
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.simple_screen_shots_failed), Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            screenshotImageView.isEnabled = true
        }
    }

    /**
     * Passing true (controller shown) sets only layout flags, so the system bars stay visible
     * while content still draws behind them. Passing false also hides the status and navigation
     * bars, and from KitKat on adds sticky immersive mode.
     */
    private fun applyFullscreenFlags(fullscreen: Boolean) {
        if (fullscreen) {
            window.decorView.systemUiVisibility = (SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } else {
            window.decorView.systemUiVisibility =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    (SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or SYSTEM_UI_FLAG_FULLSCREEN)
                } else {
                    (SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                }
        }
    }

    private fun loadTitle() {
        val title = intent.getStringExtra("extra_title")
        if (!TextUtils.isEmpty(title)) {
            titleTextView.text = title
            return
        }
        val data = intent.data ?: return
        when (data.scheme) {
            "file" -> {
                titleTextView.text = data.lastPathSegment
            }
            "content" -> {
                var cursor: Cursor? = null
                // Query errors are only logged. The finally block closes the cursor even when the
                // code returns early.
                try {
                    cursor = contentResolver.query(data, arrayOf(MediaStore.Images.Media.DISPLAY_NAME), null, null, null)
                    if (cursor == null || cursor.isClosed) {
                        return
                    }
                    if (cursor.moveToFirst()) {
                        val nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                        if (nameIndex > -1) {
                            val media = cursor.getString(nameIndex)
                            titleTextView.text = media
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (cursor != null) {
                        cursor.close()
                    }
                }
            }
        }
    }

    /**
     * First marks the radio button whose value equals the current speed, and only then attaches
     * the change listener, so presetting the check does not feed back into the player. Choosing a
     * button with value "1.5" sets speed 1.5 and shows "1.5X". The dialog stays open until the
     * user dismisses it.
     */
    private fun showSpeedDialog(speed: Float) {
        val view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_speed, null, false)
        val group = view.findViewById<RadioGroup>(R.id.speedGroup)
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ValueRadioButton) {
                // Uses exact float comparison, so a current speed of 1.0 matches a value of "1" or
                // "1.0".
                child.isChecked = (speed == child.value.toFloat())
            }
        }
        group.setOnCheckedChangeListener { radiogroup, id ->
            val radioButton = radiogroup.findViewById<ValueRadioButton>(id)
            playerHolder.player.setPlaybackParameters(PlaybackParameters(radioButton.value.toFloat()))
            speedTextView.text = radioButton.value + "X"
        }
        val alertDialog: Dialog = AlertDialog.Builder(this)
                .setView(view)
                .setTitle(R.string.simple_playback_speed)
                .setCancelable(true)
                .create()
        val window = alertDialog.window
        window?.setBackgroundDrawableResource(R.drawable.dialog_background)
        alertDialog.show()
    }

    /**
     * Relies on the resize-mode constants being consecutive integers from FIT to ZOOM. For
     * example, FIXED_WIDTH (1) becomes FIXED_HEIGHT (2), and ZOOM wraps back to FIT.
     */
    private fun cycleResizeMode() {
        var resizeMode = playerView.resizeMode
        // 循环切换缩放模式
        resizeMode = if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT
        } else resizeMode + 1
        playerView.resizeMode = resizeMode
        // 更新缩放模式对应的图标
        when (resizeMode) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT -> resizeImageButton.setImageResource(
                    R.drawable.resize_fit
            )
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH -> resizeImageButton.setImageResource(
                    R.drawable.resize_fixed_width
            )
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT -> resizeImageButton.setImageResource(
                    R.drawable.resize_fixed_height
            )
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> resizeImageButton.setImageResource(
                    R.drawable.resize_fill
            )
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> resizeImageButton.setImageResource(
                    R.drawable.resize_zoom
            )
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ib_back -> finish()
            // A click within 500 ms of the previous one is dropped but still updates
            // lastClickTime. Rapid repeated taps are therefore ignored until a 500 ms gap occurs.
            R.id.iv_screenshot -> if (System.currentTimeMillis() - lastClickTime < 500) {
                lastClickTime = System.currentTimeMillis()
                return
            } else {
                lastClickTime = System.currentTimeMillis()
                Toast.makeText(this, R.string.simple_screen_shots_taking, Toast.LENGTH_SHORT).show()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (playerView.videoSurfaceView is SurfaceView) {
                        val surfaceView = playerView.videoSurfaceView as SurfaceView
                        val surface = surfaceView.holder.surface
                        if (!surface.isValid) {
                            Toast.makeText(this, getString(R.string.simple_screen_shots_failed), Toast.LENGTH_SHORT).show()
                            return
                        }
                        // The bitmap is sized to the view's on-screen width and height, which is
                        // the size PixelCopy fills.
                        val screenShot = Bitmap.createBitmap(
                                surfaceView.width,
                                surfaceView.height,
                                Bitmap.Config.ARGB_8888
                        )
                        // The callback arrives on the surface view's handler. A successful copy is
                        // saved in a main-thread coroutine; any other result only shows the
                        // failure toast.
                        PixelCopy.request(
                                surfaceView,
                                screenShot,
                                // PixelCopy 截图结果监听
                                PixelCopy.OnPixelCopyFinishedListener { copyResult ->
                                    if (copyResult == PixelCopy.SUCCESS) {
                                        playerJob = GlobalScope.launch(Dispatchers.Main) {
                                            saveScreenshot(screenShot)
                                        }
                                    } else {
                                        Toast.makeText(
                                                this,
                                                getString(R.string.simple_screen_shots_failed),
                                                Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                },
                                surfaceView.handler
                        )
                        // Returning here keeps the TextureView fallback below from also running.
                        return
                    }
                }
                // This path runs below API 24, or whenever the video surface is not a SurfaceView.
                // If the surface is not a TextureView, or its bitmap is null, saveScreenshot
                // reports a failure.
                playerJob = GlobalScope.launch(Dispatchers.Main) {
                    saveScreenshot((playerView.videoSurfaceView as? TextureView)?.bitmap)
                }
            }
            R.id.tv_speed -> {
                // Hides the controls before the dialog opens, and the dialog is preset to the
                // player's current speed.
                playerView.hideController()
                showSpeedDialog(playerHolder.player.playbackParameters.speed)
            }
            R.id.ib_resize -> cycleResizeMode()
            // The mute icon's isSelected value is the muted state.
            R.id.iv_mute -> if (!muteImageView.isSelected) {
                muted = true
                // Saves the current volume, for example 7, before setting it to 0, so that
                // unmuting can restore 7.
                savedVolume = playerHolder.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                playerHolder.audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, 0, 0
                )
                muteImageView.isSelected = true
            } else {
                // A saved volume of 0, as when the screen opened at volume 0, is raised to 1 so
                // that unmuting sets a nonzero volume.
                if (savedVolume <= 0) {
                    savedVolume = 1
                }
                playerHolder.audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, savedVolume, 0
                )
                muteImageView.isSelected = false
            }
            // The lock icon's isSelected value is the locked state. While locked, the controller
            // visibility listener returns early, so the system bars stay hidden.
            R.id.iv_lock -> if (!lockImageView.isSelected) {
                //重要:锁定控制界面操作,控制区域全屏不可见,所以锁定操作，直接判定view显示隐藏
                lockGroup.visibility = View.GONE
                applyFullscreenFlags(false)
                lockImageView.isSelected = true
                // The orientation listener is off while locked and is turned back on when
                // unlocking.
                orientationHelper.disableOrientationListener()
            } else {
                lockGroup.visibility = View.VISIBLE
                applyFullscreenFlags(true)
                lockImageView.isSelected = false
                orientationHelper.enableOrientationListener()
            }
            R.id.ib_fullscreen -> orientationHelper.toggleOrientation()
        }
    }

    /**
     * The fullscreen icon shows as selected whenever the orientation is not portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //调整全屏图标icon
        fullscreenImageButton.isSelected = !orientationHelper.isPortrait()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView. It lets the layout extend behind semi-transparent system
        // bars and, from Android 9, into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = (SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // 半透明黑色
            window.statusBarColor = 0x64000000
            window.navigationBarColor = 0x64000000
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val layoutParams = window.attributes
                layoutParams.layoutInDisplayCutoutMode =
                    LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = layoutParams
            }
        }
        setContentView(R.layout.activity_simple_video)
        // 初始化播放器视图
        playerView = findViewById(R.id.player_view)
        // 初始化各个控制按钮
        lockGroup = playerView.findViewById(R.id.group_lock)
        // These views belong to the player view's controller layout, so they are looked up through
        // playerView.
        titleTextView = playerView.findViewById(R.id.tv_title)
        speedTextView = playerView.findViewById(R.id.tv_speed)
        lockImageView = playerView.findViewById(R.id.iv_lock)
        muteImageView = playerView.findViewById(R.id.iv_mute)
        screenshotImageView = playerView.findViewById(R.id.iv_screenshot)
        fullscreenImageButton = playerView.findViewById(R.id.ib_fullscreen)
        resizeImageButton = playerView.findViewById(R.id.ib_resize)
        // 设置点击事件
        speedTextView.setOnClickListener(this)
        muteImageView.setOnClickListener(this)
        lockImageView.setOnClickListener(this)
        fullscreenImageButton.setOnClickListener(this)
        resizeImageButton.setOnClickListener(this)
        screenshotImageView.setOnClickListener(this)
        playerView.findViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener(this)
        // 注册控制器可见性监听器
        playerView.setControllerVisibilityListener(object : StyledPlayerControlView.VisibilityListener {
            // When the controller is shown the system bars are shown, and when it is hidden they
            // are hidden, except while the lock is on.
            override fun onVisibilityChange(i: Int) {
                if (lockImageView.isSelected) return
                applyFullscreenFlags(i == View.VISIBLE)
            }
        })
        // 初始方向监听
        orientationHelper = ScreenOrientationLocker(this)

        // Makes the hardware volume keys adjust the music stream, the same stream the mute button
        // changes.
        volumeControlStream = AudioManager.STREAM_MUSIC
        // 初始化播放器
        initPlayerHolder()
        // 添加播放器状态监听器
        playerHolder.player.addListener(object : Player.Listener {
            // Closes the activity when the player reports state value 4; all other states are
            // ignored.
            override fun onPlaybackStateChanged(i: Int) {
                super.onPlaybackStateChanged(i)
                if (4 == i) {
                    finish()
                }
            }
        })
        // Starts from the current volume, and the mute icon shows as selected if that volume is
        // already 0.
        savedVolume = playerHolder.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        muteImageView.isSelected = savedVolume <= 0
        // 注册音量变化监听
        contentObserver = object : ContentObserver(Handler(mainLooper)) {
            // Fires on any change under Settings.System, including descendants. Example: with
            // volume 7, pressing mute sets muted to true, so a callback arriving then keeps
            // savedVolume at 7 and clears the flag. A later key press to 5 then updates
            // savedVolume to 5.
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                if (!muted) {
                    savedVolume =
                            playerHolder.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    muteImageView.isSelected = savedVolume <= 0
                }
                // The flag covers only one callback and is cleared whether or not it was set.
                muted = false
            }
        }
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver)
    }

    /**
     * Cancels any pending screenshot save, then releases the player, the media session and the
     * volume observer registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清理资源
        playerJob?.takeIf { !it.isCancelled }?.cancel()

        playerHolder.release()

        releaseMediaSession()

        contentResolver.unregisterContentObserver(contentObserver)
    }

    override fun onPause() {
        super.onPause()
        orientationHelper.disableOrientationListener()
    }

    /**
     * If all storage permissions come back granted, onStart is called again to run its loading
     * branch. Otherwise the same toast is shown in both rationale cases.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            if (hasPermissions(this.permissions)) {
                onStart()
            } else {
                val needRationale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0])
                } else {
                    // Below Android 11, a rationale counts as needed only when both the write and
                    // the read permission report one.
                    ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]) && ActivityCompat.shouldShowRequestPermissionRationale(
                            this, this.permissions[1]
                    )
                }
                if (!needRationale) {
                    Toast.makeText(
                            this,
                            "We need storage permission to play video",
                            Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                            this,
                            "We need storage permission to play video",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * The orientation listener is enabled on every resume and disabled in onPause and onStop.
     */
    override fun onResume() {
        super.onResume()
        orientationHelper.enableOrientationListener()
    }

    /**
     * Runs on every start. Without permission it only sends the request, and the result handler
     * calls back into this method. With permission it loads intent.data, attaches the media
     * session and sets the title.
     */
    override fun onStart() {
        super.onStart()
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        } else {
            playerHolder.load(intent.data)
            // 将播放器与媒体会话关联
            attachPlayer()
            //加载视频标题
            loadTitle()
        }
    }

    /**
     * The reverse of onStart: each time the screen is hidden, the player is stopped and detached
     * from the session, and the next onStart loads the URI again.
     */
    override fun onStop() {
        super.onStop()
        // 停止方向监听
        orientationHelper.disableOrientationListener()
        // 停止播放器
        playerHolder.stop()
        // 分离播放器与媒体会话
        detachPlayer()
    }
}
