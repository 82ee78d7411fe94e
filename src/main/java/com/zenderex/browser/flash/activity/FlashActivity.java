/*
 * Toggles the camera torch from one button and keeps the button's text and colour in step with it.
 * onCreate finds the first camera that reports a flash. Each press calls setTorch with the
 * opposite state, unless no such camera was found. setTorch records the new state only when
 * CameraManager accepts it, and onDestroy switches the torch off if it is on.
 */
package com.zenderex.browser.flash.activity;

import android.content.Context;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenderex.browser.R;
import com.zenderex.browser.common.callback.DismissListener;
import com.zenderex.browser.common.util.BrowserViewUtils;

public class FlashActivity extends AppCompatActivity {
    private CameraManager cameraManager;
    /**
     * Id of the first camera with a flash unit. It stays null when none is found or the camera
     * list cannot be read, and presses then show a toast instead.
     */
    private String cameraId;
    private TextView switchText;
    private View backButton;
    private Boolean clickLocked = false;
    /**
     * Last torch state that CameraManager accepted. It starts off, so the first press asks for on.
     */
    private Boolean torchOn = false;

    private void findCamera() {
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals also treats a missing FLASH_INFO_AVAILABLE value as no
                // flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
        }
    }

    private void setTorch(Boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            // Updated only after setTorchMode returns, so a failed call keeps the old state and
            // the button still matches it.
            torchOn = on;
        } catch (CameraAccessException e) {
        }
        refreshSwitch();
    }

    // The word is what a press does; the colour shows the torch's state.
    private void refreshSwitch() {
        switchText.setText(getString(torchOn ? R.string.fa_off : R.string.fa_on));
        switchText.setBackgroundColor(torchOn ? Color.YELLOW : Color.GRAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_activity_flash);
        switchText = findViewById(R.id.txtSwitch);
        backButton = findViewById(R.id.backControl);
        findCamera();
        // Draws the initial off state before any press.
        refreshSwitch();
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            if (cameraId == null) {
                                Toast.makeText(getApplicationContext(), getString(R.string.fa_no_flash), Toast.LENGTH_SHORT).show();
                            } else {
                                setTorch(!torchOn);
                            }
                            clickLocked = false;
                        }
                    });
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickLocked) {
                    clickLocked = true;
                    BrowserViewUtils.pulseViewOnEnd(view, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            finish();
                            overridePendingTransition(R.anim.empty, R.anim.empty);
                            clickLocked = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Turns the torch off on the way out so that this screen does not leave it on.
        if (torchOn) setTorch(false);
        super.onDestroy();
    }
}
