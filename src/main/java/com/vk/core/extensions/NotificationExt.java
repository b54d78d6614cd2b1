/*
 * Attaches a file to a messaging-style notification message as image data, skipping missing files.
 */
package com.vk.core.extensions;

import android.net.Uri;

import androidx.core.app.NotificationCompat;

import b.h.g.m.FileUtils;

import com.vk.metrics.eventtracking.VkTracker;

import java.io.File;

public final class NotificationExt {
    public static final void attachImage(NotificationCompat.MessagingStyle.Message message, File file) {
        if (file != null && file.exists()) {
            // Any exception from resolving the URI or setting the data is logged and not rethrown.
            try {
                Uri uri = FileUtils.getUriForFile(file);
                if (uri != null) {
                    message.setData("image/*", uri);
                }
            } catch (Exception e) {
                VkTracker.INSTANCE.logException(e);
            }
        }
    }
}
