package com.fenvaro.hdcamera.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sweet.selfie.beauty.camera.R;

/**
 * The camera screen, opened in the mode the home screen asks for ("extra_camera_type": 1 plain,
 * 2 beauty, 3 effects, 4 stickers, with "extra_sticker_image_id" naming the sticker set). The
 * live preview and capture come with the camera issue; for now it shows which mode was asked for.
 */
public class FUCameraActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fu_camera);
        String[] modes = getResources().getStringArray(R.array.camera_modes);
        int type = getIntent().getIntExtra("extra_camera_type", 1);
        TextView mode = findViewById(R.id.cameraModeText);
        mode.setText(modes[type >= 1 && type <= modes.length ? type - 1 : 0]);
        findViewById(R.id.cameraBackButton).setOnClickListener(v -> finish());
    }
}
