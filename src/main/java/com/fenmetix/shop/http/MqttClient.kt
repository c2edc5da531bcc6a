/*
 * Connects to AWS IoT over MQTT, signing in with Cognito caching credentials built from the given
 * identity pool and region. connectToAWSIoT must run first: it creates mqttManager, then on a new
 * thread loads credentials and connects. The status callback keeps isRunningSession up to date and
 * calls the connected lambda once the connection is up. subscribe, unsubscribe and publish all go
 * through mqttManager and quietly do nothing while it is still null. Incoming payloads are read as
 * UTF-8 JSON, turned into the requested class with Gson and handed to the listener.
 */
package com.fenmetix.shop.http

import android.content.Context
import android.util.Log
import androidx.core.util.Consumer
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.amazonaws.regions.Regions
import com.google.gson.Gson
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class MqttClient(context: Context, region: Regions, identityPoolId: String) {
    private val TAG = "MqttClient"

    var mqttManager: AWSIotMqttManager? = null
    val credentialsProvider: CognitoCachingCredentialsProvider =
        CognitoCachingCredentialsProvider(
            context,  // context
            // Identity Pool ID
            identityPoolId,
            // Region of Identity Pool
            region
        )
    /**
     * True from a Connected status until the next Connecting, ConnectionLost or other disconnect
     * status; Reconnecting leaves it unchanged.
     */
    var isRunningSession = false

    fun connectToAWSIoT(clientId: String, endpoint: String, connected: () -> Unit) {
        // Each call replaces whatever manager an earlier call stored here.
        mqttManager = AWSIotMqttManager(clientId, endpoint)
        val thread = Thread {
            try {
                // Reading the property makes the provider fetch credentials on this background
                // thread. A failure is only logged, and connect is still attempted.
                credentialsProvider.credentials
            } catch (e: Exception) {
                Log.e(TAG, "Credentials error.", e)
            }

            mqttManager?.connect(credentialsProvider, object : AWSIotMqttClientStatusCallback {
                override fun onStatusChanged(status: AWSIotMqttClientStatus?, throwable: Throwable?) {
                    if (status == AWSIotMqttClientStatus.Connecting) {
                        Log.d(TAG, "Mqtt connecting")
                        isRunningSession = false
                    } else if (status == AWSIotMqttClientStatus.Connected) {
                        Log.d(TAG, "Mqtt connected")
                        // This runs on the SDK callback thread, and it runs again whenever a
                        // reconnection reaches Connected.
                        isRunningSession = true

                        //After connection is established, notify the caller
                        connected()
                    } else if (status == AWSIotMqttClientStatus.Reconnecting) {
                        if (throwable != null) {
                            Log.e(TAG, "Connection error.", throwable)
                        }
                    } else if (status == AWSIotMqttClientStatus.ConnectionLost) {
                        isRunningSession = false
                        if (throwable != null) {
                            Log.e(TAG, "Connection error.", throwable)
                            throwable.printStackTrace()
                        }
                        Log.d(TAG, "Mqtt Disconnected")
                    } else {
                        isRunningSession = false
                        Log.d(TAG, "Mqtt Disconnected")
                    }
                }
            })
        }
        // The method returns before the connection exists, so the connected lambda is the signal
        // that the client is ready.
        thread.start()
    }

    /**
     * Messages come in at QoS 0, and each payload is parsed into an instance of type.
     */
    fun <T> subscribe(topic: String, type: Class<T>, listener: Consumer<T>) {
        mqttManager?.subscribeToTopic(
            topic, AWSIotMqttQos.QOS0,
            object : AWSIotMqttNewMessageCallback {
                override fun onMessageArrived(topic: String?, data: ByteArray?) {
                    try {
                        if (data == null) {
                            Log.d(TAG, "Message received with no data")
                        } else {
                            val message = String(data, Charset.forName("UTF-8"))
                            Log.d(TAG, "Message received: $message")
                            // A new Gson instance is made for each message.
                            listener.accept(Gson().fromJson(message, type))
                        }
                    } catch (e: UnsupportedEncodingException) {
                        Log.e(TAG, "Message encoding error: ", e)
                    }
                }
            })
        Log.d(TAG, "Subscribed to topic $topic: ")
    }

    fun unsubscribe(topic: String) {
        mqttManager?.unsubscribeTopic(topic)
    }

    fun publish(topic: String, message: String) {
        // A null manager is only logged; the safe call below then skips the publish.
        if (mqttManager == null) {
            Log.d(TAG, "MQTT Manager not inizialized")
        }
        mqttManager?.publishString(
            message, topic,
            AWSIotMqttQos.QOS0
        )
        Log.d(TAG, "Message published: $message")
    }
}
