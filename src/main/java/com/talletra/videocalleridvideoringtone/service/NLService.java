package com.talletra.videocalleridvideoringtone.service;

import android.service.notification.NotificationListenerService;

/**
 * Notification listener. Its only use is that, once the user enables it, DEV_ST_CallerService may
 * read the active media sessions to answer a call.
 */
public class NLService extends NotificationListenerService {
}
