/*
 * Adds fake cameras to the shadow camera manager, launches the flashlight screen, presses its
 * switch and checks torch state, button label and toast. The first test toggles the torch on the
 * first camera that reports a flash and expects it off once the activity is destroyed. The second
 * covers a device whose only camera lacks a flash.
 */
package com.zenderex.browser.flash.activity;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.TextView;

import com.zenderex.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {
    /**
     * Shared camera manager of the test application; each test adds its cameras before building
     * the activity.
     */
    private final CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);

    private void addCamera(String id, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Sets FLASH_INFO_AVAILABLE, the characteristic that tells whether the camera has a flash
        // unit.
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera(id, c);
    }

    private void press(TextView view) {
        view.performClick();
        // The 300 ms idle runs the work the click posted to the main thread.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void switchTurnsTheTorchOfTheFirstFlashCameraOnAndOff() {
        addCamera("0", false);
        // Camera "0" has no flash, so the torch is expected on "1", the first camera with one.
        addCamera("1", true);
        ActivityController<FlashActivity> controller = Robolectric.buildActivity(FlashActivity.class).setup();
        TextView sw = controller.get().findViewById(R.id.txtSwitch);
        press(sw);
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        // The switch label changes with each press, and the second press brings back the first
        // label.
        assertEquals("關閉", sw.getText().toString());
        press(sw);
        assertFalse(shadowOf(cameras).getTorchMode("1"));
        assertEquals("開啟", sw.getText().toString());
        // This press turns the torch on again, so the pause, stop and destroy sequence is what
        // switches it off.
        press(sw);
        controller.pause().stop().destroy();
        assertFalse(shadowOf(cameras).getTorchMode("1"));
    }

    @Test
    public void aDeviceWithoutFlashSaysSoAndSwitchesNothing() {
        addCamera("0", false);
        FlashActivity activity = Robolectric.setupActivity(FlashActivity.class);
        TextView sw = activity.findViewById(R.id.txtSwitch);
        press(sw);
        // Without a flash camera the press shows a toast and the label keeps its first text.
        assertEquals("此裝置沒有閃光燈", ShadowToast.getTextOfLatestToast());
        assertEquals("開啟", sw.getText().toString());
    }
}
