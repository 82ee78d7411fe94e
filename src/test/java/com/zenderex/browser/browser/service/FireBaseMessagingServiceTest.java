/*
 * Checks that the app resolves the messaging-event action to this service. It also checks that the
 * service, once created, takes a notification message without posting a notification or starting
 * an activity.
 */
package com.zenderex.browser.browser.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {

    @Test
    public void theRegisteredServiceDropsAMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so the assertion checks this app's own
        // registration of the action.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(FireBaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        FireBaseMessagingService service =
                Robolectric.buildService(FireBaseMessagingService.class, intent).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        // The "gcm.notification" keys give the message a notification title and body, the kind of
        // message that could be shown to the user.
        bundle.putString("gcm.notification.title", "Hi");
        bundle.putString("gcm.notification.body", "News");
        service.onMessageReceived(new RemoteMessage(bundle));
        // Zero posted notifications and no started activity show the message is dropped.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
