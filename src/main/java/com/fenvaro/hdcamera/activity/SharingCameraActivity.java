/*
 * Full-screen viewer for one image or video file, entered through a shared-element transition.
 * onCreate reads the file, type, width and height extras; a type of 0 or a missing type selects
 * image mode, and mediaType then gates the video work in each lifecycle method. In image mode,
 * Glide fills a placeholder for the animation, and on API 21 and later the zoomable
 * SubsamplingScaleImageView receives the file when the transition ends. In video mode, a frame
 * extracted on one background thread fills the same placeholder, and the texture video view is
 * sized from the file's metadata. Playback follows the play button and taps, and onPause saves the
 * position that onResume seeks back to.
 */
package com.fenvaro.hdcamera.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.transition.ChangeBounds;
import android.transition.ChangeClipBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.fenvaro.hdcamera.ui.FixedTextureVideoView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sweet.selfie.beauty.camera.R;

public class SharingCameraActivity extends AppCompatActivity{

    /**
     * Set once in onCreate; in image mode, onPause, onResume and onDestroy never touch the video
     * view.
     */
    private MediaType mediaType;

    private String filePath;

    private SubsamplingScaleImageView imageView;

    /**
     * The view the shared-element transition animates: it holds the Glide-loaded image or the
     * extracted video frame and is hidden once the real content takes over.
     */
    private ImageView translationImage;

    private ImageView closeButton,playButton;

    private RelativeLayout videoContainer;

    private FixedTextureVideoView videoView;

    /**
     * lastPosition is -1 until the first onPause. duration is read from the video view in onPause.
     */
    private long lastPosition = -1;

    private long duration = -1;

    /**
     * Ticks left before message 1 hides the play button.
     */
    int countdown;

    private TimerTask hideTask;
    private Timer timer = new Timer();

    /**
     * Built while the activity is constructed on the main thread, so its messages run on the main
     * looper and may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Pre-decrement: from 2 the values go 1, 0, -1, so the third message hides the
                    // button; from the initial 0, the first message does.
                    if (--countdown == -1) {
                        playButton.setVisibility(View.GONE);
                        countdown = 2;
                        cancelCountdown();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * One background thread for frame extraction; shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    enum MediaType {
        Video,
        Image
    }

    /**
     * Also sets the play drawable on the button, which is the only way back to playback after
     * onPause, onResume or a tap on the video.
     */
    private void pauseVideo(){
        videoView.pause();
        playButton.setVisibility(View.VISIBLE);
        playButton.setBackground(getResources().getDrawable(R.drawable.button_camera_play));

    }

    private void playVideo(){
        videoView.start();
        playButton.setVisibility(View.GONE);
    }

    /**
     * Stops the timer and task, drops any pending message 1 so that no late tick hides the button,
     * and resets countdown to 2; the null checks let repeated calls pass harmlessly.
     */
    private void cancelCountdown(){
        if(null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != hideTask){
            hideTask.cancel();
            hideTask = null;
        }
        if(null != handler) {
            handler.removeMessages(1);
        }
        countdown = 2;

    }

    /**
     * API 12 to 18 only dim the system bars with low profile. API 19 and later use sticky
     * immersive mode, where a swipe reveals the bars briefly, and API 21 and later also tint the
     * status bar black_20. API 11 and below get neither.
     */
    private void setupFullscreen() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.black_20));
            }
            // Hide the navigation bar in sticky immersive mode.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * The retriever picks a representative frame; any failure leaves the bitmap null, which clears
     * the placeholder image.
     */
    public void loadVideoFrame(String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bitmap = null;
                try {
                    retriever.setDataSource(path);
                    bitmap = retriever.getFrameAtTime();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (RuntimeException | java.io.IOException e) { // release() throws IOException from API 33 on
                        e.printStackTrace();
                    }
                }
                final Bitmap finalBitmap = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        translationImage.setImageBitmap(finalBitmap);
                    }
                });
            }
        });
    }

    /**
     * Scales the video by one factor, the larger of the two size quotients, so it fits inside the
     * width-by-height box with its aspect ratio kept; in landscape, width and height swap roles.
     * Example: a 1280x720 video in a 640x1280 box. In portrait, the ratio is max(2, 0.5625) = 2,
     * giving 640x360. In landscape, it is max(1, 1.125) = 1.125, giving ceil(1137.8) = 1138 by
     * 640. For a nonzero video, a box side of 0 makes its quotient infinite and the size 0.
     */
    public void fitVideoView( int vWidth, int vHeight,int width,int height) {
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;

        float ratio;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ratio = Math.max((float) vWidth / width, (float) vHeight / height);
        } else {
            ratio = Math.max((float) vWidth / height, (float) vHeight / width);
        }

        int nScaleWidth = (int) Math.ceil(vWidth / ratio);
        int nScaleHeight = (int) Math.ceil(vHeight / ratio);
        if (videoView != null) {
            videoView.setFixedSize(nScaleWidth, nScaleHeight);
        }
    }

    /**
     * The placeholder is shown again before finishing so the return transition animates it back;
     * before API 21, ActivityCompat simply finishes.
     */
    @Override
    public void onBackPressed() {
        translationImage.setVisibility(View.VISIBLE);
        androidx.core.app.ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 28 and later let the content extend into display cutouts on the short edges,
        // matching the full-screen bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
        setContentView(R.layout.activity_sharingcamera);
        setupFullscreen();
        filePath = getIntent().getStringExtra("file");
        // A missing type gives 0 and so an image; any other value, not only 1, selects video.
        mediaType = getIntent().getIntExtra("type", 0) == 0 ? MediaType.Image : MediaType.Video;

        imageView = findViewById(R.id.sharing_share);
        // Tapping the zoomable image closes the viewer through the same path as back.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        translationImage = findViewById(R.id.shared_translation_img);
        videoView = findViewById(R.id.playView);
        playButton = findViewById(R.id.camera_play);
        closeButton = findViewById(R.id.close);
        videoContainer = findViewById(R.id.rela_video);

        // The four transitions run together on the shared element. The same set serves enter and
        // exit, and overlay drawing keeps the element above other views while it moves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionSet set = new TransitionSet();
            set.setOrdering(TransitionSet.ORDERING_TOGETHER);
            set.addTransition(new ChangeBounds());
            set.addTransition(new ChangeTransform());
            set.addTransition(new ChangeClipBounds());
            set.addTransition(new ChangeImageTransform());
            set.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // The full-size zoomable image is loaded only after the animation, and only
                    // then is the placeholder hidden, so the animation runs on the Glide-loaded
                    // placeholder; zoom is capped at scale 6.
                    if (SharingCameraActivity.this.mediaType == MediaType.Image) {
                        if (SharingCameraActivity.this.filePath != null) {
                            Log.e("shraeddas", "onTransitionEnd mFile=" + SharingCameraActivity.this.filePath);
                            SharingCameraActivity.this.imageView.setImage(ImageSource.uri(SharingCameraActivity.this.filePath));
                            SharingCameraActivity.this.imageView.setMaxScale(6);
                            SharingCameraActivity.this.translationImage.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            this.getWindow().setSharedElementEnterTransition(set);
            this.getWindow().setSharedElementExitTransition(set);
            this.getWindow().setSharedElementsUseOverlay(true);
        }

        // The video view starts GONE, so only the extracted frame and the play button show until
        // the first play press reveals it.
        if (mediaType == MediaType.Video) {
            videoContainer.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            final int height = getIntent().getIntExtra("height",0);
            final int width  = getIntent().getIntExtra("width",0);
            if (filePath != null) {
                loadVideoFrame(filePath);
                videoView.setVideoPath(filePath);
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
                    if(translationImage.getVisibility() == View.VISIBLE){
                        translationImage.setVisibility(View.INVISIBLE);
                    }
                    if(videoView.getVisibility() == View.GONE){
                        videoView.setVisibility(View.VISIBLE);
                    }
                    playVideo();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Rewinds so the next play press starts from the beginning.
                    videoView.seekTo(0);
                    playButton.setVisibility(View.VISIBLE);
                }
            });

            // Posted so sizing runs after the view is attached. If setDataSource fails or the
            // size metadata is missing, sizing is skipped.
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    String widthText = null;
                    String heightText = null;
                    try {
                        mediaMetadataRetriever.setDataSource(filePath);
                        widthText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        heightText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    }catch (RuntimeException e){

                    } finally {
                        try {
                            mediaMetadataRetriever.release();
                        } catch (RuntimeException | java.io.IOException e) { // release() throws IOException from API 33 on
                            e.printStackTrace();
                        }
                    }
                    if (widthText == null || heightText == null) {
                        return;
                    }

                    // width and height are the intent extras, used as the box the video is fitted
                    // into.
                    int vidwidth = Integer.parseInt(widthText);
                    int vidheight = Integer.parseInt(heightText);
                    fitVideoView(vidwidth,vidheight,width,height);
                    videoView.invalidate();

                }
            });

            // If the screen is already off when the viewer opens, pauseVideo leaves the play
            // button shown with its play drawable.
            PowerManager pm = (PowerManager) SharingCameraActivity.this.getSystemService(Context.POWER_SERVICE);
            if(!pm.isScreenOn()){
                pauseVideo();
            }
            // A tap on the playing video pauses it and brings the play button back.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseVideo();
                }
            });

        } else {
            // Only the placeholder is filled here; the zoomable view gets the file when the enter
            // transition ends.
            videoContainer.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            if (filePath != null) {
                Glide.with(this).load(filePath).into(translationImage);
            }
        }

    }

    /**
     * Playback is stopped only in video mode; the countdown and the executor are released in both
     * modes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mediaType == MediaType.Video) {
            videoView.stopPlayback();
        }
        cancelCountdown();
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(mediaType == MediaType.Video) {
            lastPosition = videoView.getCurrentPosition();
            duration = videoView.getDuration();
            pauseVideo();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(mediaType == MediaType.Video) {
            // Returning from the background leaves the video paused with the button visible. The
            // seek target is 1 ms when there is no saved position or it is at or past the end;
            // otherwise the seek goes to the saved position.
            if (lastPosition > 0) {
                pauseVideo();
            }
            // Example with duration 12000: a saved 5000 seeks to 5000, while 12000 or the initial
            // -1 seeks to 1.
            long start = lastPosition <= 0 || lastPosition >= duration ? 1 : lastPosition;
            videoView.seekTo((int) start);
        }
    }
}
