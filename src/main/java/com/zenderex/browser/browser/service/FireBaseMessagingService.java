/*
 * Subclasses the Firebase messaging service so cloud messages have a registered receiver, whose
 * single override takes no action.
 */
package com.zenderex.browser.browser.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireBaseMessagingService extends FirebaseMessagingService {

    // Incoming messages are ignored
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
