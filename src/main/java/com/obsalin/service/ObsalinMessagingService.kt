/*
 * Receives Firebase push messages and tokens and hands them to the EuroMobileManager "Obsalin"
 * manager, which reports receipts and decides whether pushes may be shown. onMessageReceived
 * parses the payload into a Message and builds a notification only when the message text is
 * non-empty. For image pushes it first fetches a bitmap. generateNotification sets up the
 * "euroChannel" channel and a launch intent carrying every payload entry, then posts the
 * notification. Any exception while building the notification is only logged, so a bad payload
 * drops the notification without crashing the service.
 */
package com.obsalin.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obsalin.R

import euromsg.com.euromobileandroid.EuroMobileManager
import euromsg.com.euromobileandroid.connection.ConnectionManager
import euromsg.com.euromobileandroid.enums.PushType
import euromsg.com.euromobileandroid.model.Message
import euromsg.com.euromobileandroid.utils.EuroLogger
import euromsg.com.euromobileandroid.utils.Utils

class ObsalinMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Log.i("FirebaseToken: ", token)
        // Each new token is subscribed under the "Obsalin" manager; failures are only logged.
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        try {
            EuroLogger.debugLog("Refreshed token : $token")
            EuroMobileManager.sharedManager("Obsalin").subscribe(token, applicationContext)
        } catch (ex: Exception) {
            EuroLogger.debugLog(ex.message ?: ex.toString())
            EuroLogger.debugLog("Failed to complete token refresh")
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data

        val message = Message(data)
        EuroLogger.debugLog("Message received : " + message.message)
        val path = message.params["RequestId"] as String?
        if (!TextUtils.isEmpty(message.message)) {

            // Image pushes get a downloaded bitmap for BigPictureStyle, and all other types pass
            // null, which selects BigTextStyle.
            if (message.pushType == PushType.Image) {
                generateNotification(applicationContext, data, ConnectionManager.getInstance().getBitmap(message.mediaUrl))
            } else {
                generateNotification(applicationContext, data, null)
            }
        }
        // Receipt is reported for every message, including ones whose text was empty and showed no
        // notification.
        EuroMobileManager.getInstance().reportReceived(message.pushId)
    }

    /**
     * Builds the notification channel with the app's raw "notifier" sound and a vibration pattern.
     * On API 26 and above, these channel settings, not the builder's, decide how the notification
     * sounds.
     */
    private fun createNotificationChannel(notificationManager: NotificationManager, channel_id: String) {

        val name = "Euro Message Channel"
        val description = "Channel for Euro Message notifications"

        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(channel_id, name, importance)
        channel.description = description
        channel.setShowBadge(true)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        channel.enableVibration(true)
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        channel.setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.notifier), audioAttributes)
        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Stops early when the manager says pushes should not be shown. Otherwise it turns the payload
     * into a notification that reopens the launcher activity with the payload as extras.
     */
    private fun generateNotification(context: Context, data: Map<String, String>, image: Bitmap?) {


        EuroLogger.debugLog(data.toString())
        if (!EuroMobileManager.sharedManager("Obsalin").shouldShowPush()) {
            return
        }

        try {
            val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // Notification channels exist only from API 26, and a notification posted to a channel
            // that was never created there is not shown.
            if (Build.VERSION.SDK_INT >= 26) {
                createNotificationChannel(notificationManager, "euroChannel")
            }
            val message = Message(data)
            val pm = context.packageManager
            val appInfo = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // A package with no launch intent makes this throw, which the catch below logs, so no
            // notification is posted.
            val mainActivityIntent = pm.getLaunchIntentForPackage(context.packageName)!!

            val intent = Intent.makeRestartActivityTask(mainActivityIntent.component)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            val set = data.entries

            // pushId is put first, so a payload entry with the key "pushId" overwrites it in the
            // loop.
            intent.putExtra("pushId", message.pushId)
            for (entry in set) {
                intent.putExtra(entry.key, entry.value)
            }

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, whose extras are replaced by the latest payload.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            var style: NotificationCompat.Style?
            if (image == null) {
                style = NotificationCompat.BigTextStyle()
                    .bigText(message.message)
            } else {
                style = NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .setSummaryText(message.message)
            }

            val notificationBuilder = NotificationCompat.Builder(context, "euroChannel")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(longArrayOf(0, 100, 100, 100, 100, 100))
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(resources.getColor(R.color.colorAccent))
                .setAutoCancel(true)
                .setStyle(style)
                .setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.notifier))
                .setContentText(message.message)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            // When the payload has no title, the app label is used instead.
            if (message.title != null) {
                notificationBuilder.setContentTitle(message.title)
            } else {
                notificationBuilder.setContentTitle(Utils.getAppLabel(applicationContext, ""))
            }

            if (message.badge != null) {
                // A badge that is not an integer, for example "3a", throws NumberFormatException,
                // which the catch logs, and the notification is dropped.
                val count = Integer.parseInt(message.badge!!)
                notificationBuilder.setNumber(count)
            }

            notificationBuilder.setContentIntent(pendingIntent)

            // The fixed id 12 means each new push replaces the one currently shown instead of
            // stacking.
            notificationManager.notify(12, notificationBuilder.build())
        } catch (ex: Exception) {
            EuroLogger.debugLog("Generate notification : " + ex.message)
        }

    }
}
