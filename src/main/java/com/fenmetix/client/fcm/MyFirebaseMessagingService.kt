/*
 * Receives Firebase Cloud Messaging data messages and new registration tokens for the app. Each
 * incoming data message becomes one of three things: a loud notification, a logout notice or a
 * plain update broadcast. The first two go through showNotification, which sends a broadcast to
 * the main activity when CommonMainActivity.isActive is set, and otherwise posts a system
 * notification that opens MainActivity_. A new token is first stored in the native configuration
 * service. AccessFactory is then initialized with Cognito credentials read from string resources,
 * and the token is sent to the backend through ShopRestCalls.
 */
package com.fenmetix.client.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.amazonaws.regions.Regions
import com.fenmetix.app.shop.sdk.model.PushNotificationCommand
import com.fenmetix.app.shop.sdk.model.PushNotificationProperties
import com.fenmetix.app.shop.sdk.model.PushNotificationType
import com.fenmetix.app.shop.sdk.model.TargetView
import com.fenmetix.client.FenmetixApplication
import com.fenmetix.client.R
import com.fenmetix.client.activities.CommonMainActivity
import com.fenmetix.client.activities.MainActivity_
import com.fenmetix.client.utils.ResourceUtils
import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.kmm.apps.configuration.MainConfiguration
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceResponse
import com.fenmetix.shop.AccessFactory
import com.fenmetix.shop.http.ShopRestCalls
import com.fenmetix.shop.messages.CognitoCredentials
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * A fixed ID, so each posted notification replaces the previous one rather than stacking.
     */
    private val NOTIFICATION_ID = 1
    /**
     * Shared by the channel created in showNotification and the NotificationCompat builder, so
     * both must keep the same value.
     */
    private val CHANNEL_ID = "channel-01"
    private val CHANNEL_NAME = "Channel Fenmetix"

    /**
     * Action and extra keys of the broadcast sent to the foreground activity in place of a system
     * notification.
     */
    companion object {
        val INTENT_FILTER = "INTENT_FILTER_NOTIFICATION"
        val INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE"
        val INTENT_EXTRA_MSG = "INTENT_EXTRA_MSG"
    }

    /**
     * Lazy because the application context is not attached when the service is constructed. This
     * throws ClassCastException if the application is not a FenmetixApplication.
     */
    val mainConfiguration: MainConfiguration by
    lazy { (applicationContext as FenmetixApplication).mainConfiguration }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Logs the sender of the message.
        LOG.entering(remoteMessage.from)
        // Messages with an empty data map are ignored completely, including notification-only
        // payloads.
        if (remoteMessage.data.isNotEmpty()) {

            // The type is compared case-insensitively, so "LOUD" and "loud" both match. A missing
            // type key gives null, which matches nothing, and falls through to the logout check.
            // Title and body are resource names that are resolved with their localization
            // arguments.
            if (remoteMessage.data[PushNotificationProperties.TYPE.key()].equals(PushNotificationType.LOUD.key(), true)) {
                showNotification(
                        ResourceUtils.getStringResourceByName(
                                this,
                                remoteMessage.data[PushNotificationProperties.TITLE.key()],
                                remoteMessage.data[PushNotificationProperties.TITLE_LOC_ARGS.key()]
                        ),
                        ResourceUtils.getStringResourceByName(
                                this,
                                remoteMessage.data[PushNotificationProperties.BODY.key()],
                                remoteMessage.data[PushNotificationProperties.BODY_LOC_ARGS.key()]
                        ),
                        TargetView.of(remoteMessage.data[PushNotificationProperties.TARGET_VIEW.key()]))

            } else if (remoteMessage.data[PushNotificationProperties.BODY.key()] ==
                    PushNotificationCommand.LOGOUT.key()) {

                // Logout uses fixed local strings and always targets the login view. The BODY
                // comparison here is case-sensitive, unlike the type check above.
                showNotification(getString(R.string.terminal_was_logged_out_title),
                        getString(R.string.terminal_was_logged_out_Message),
                        TargetView.LOGIN)

            } else {
                // Every other data message, such as a silent one, only triggers this app-wide
                // update broadcast.
                sendBroadcast(Intent("com.fenmetix.app.update"))
            }
        }
    }

    /**
     * Runs when Firebase issues or rotates the device token.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        val updateDeviceRequest = UpdateDeviceRequest()
        updateDeviceRequest.devicePushId = token

        // The token is saved locally before the network call, so it is kept even if registration
        // fails.
        mainConfiguration.nativeConfigService.setToken(token)

        // Regions.valueOf throws IllegalArgumentException if the region resource is not an exact
        // Regions constant name. That would abort the method before the backend update.
        AccessFactory.init(applicationContext, CognitoCredentials()
                .withUserPoolId(resources.getString(R.string.userPoolId))
                .withRegions(Regions.valueOf(resources.getString(R.string.region)))
                .withClientId(resources.getString(R.string.clientId))
                .withClientSecret(resources.getString(R.string.clientSecret)))

        // Registration is asynchronous and the callback only logs. There is no retry on failure.
        ShopRestCalls(this).updateDevice(updateDeviceRequest, object : ResultCallback<UpdateDeviceResponse> {
            override fun onSuccess(updateDeviceResponse: UpdateDeviceResponse) {
                LOG.debug("new Pushservice token registered")
            }

            // The exception itself is not logged, only a fixed message.
            override fun onError(e: Exception) {
                LOG.error("Error register Pushservice token")
            }
        })
    }

    /**
     * Show a notification, or broadcast it to the activity if the app is in front
     */
    private fun showNotification(title: String?,
                                 message: String?,
                                 targetView: TargetView?) {
        LOG.entering(title, message, targetView)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //create channel on Oreo or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this ID does not change its importance,
            // so calling this on every notification is harmless.
            notificationManager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            )
        }
        //intent to start activity
        val intent = Intent(this, MainActivity_::class.java).apply {
            // The main/launcher pair together with NEW_TASK lets the activity start from a service
            // context, outside any existing task.
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            //set target view if we have one
            if (targetView != null) {
                putExtra(PushNotificationProperties.TARGET_VIEW.key(), targetView)
            }
        }
        // check if app in front
        if (CommonMainActivity.isActive) {
            // send broadcast to update activity
            val intentBroadCast = Intent(INTENT_FILTER).apply {
                // The foreground activity gets the same title, message and target view that a
                // notification would carry.
                putExtra(INTENT_EXTRA_MSG, message)
                putExtra(INTENT_EXTRA_TITLE, title)
                if (targetView != null) {
                    putExtra(PushNotificationProperties.TARGET_VIEW.key(), targetView)
                }
            }
            sendBroadcast(intentBroadCast)
        } else {
            //show notification bar
            TaskStackBuilder.create(applicationContext)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so tapping an older notification opens the latest target view.
            // FLAG_IMMUTABLE is required for apps targeting Android 12 and newer.
            val pendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_img)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)

            // Auto-cancel removes the notification once it is tapped.
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        }
    }
}
