// Stands in for AWSIotMqttManager of aws-android-sdk-iot 2.15.2 (MQTT to AWS IoT over a SigV4-signed WebSocket).
// That one always connects to wss://<endpoint>:443 and takes its region from the endpoint host, so it reaches no broker
// here. This one has only the members shop.http.MqttClient calls and connects to a broker in this process: topic filters
// to subscribers; a message published goes to every subscription whose filter matches its topic (MQTT's + and #).
// Status changes and messages are reported on the broker's one delivery thread, in order, as the SDK reports them off
// the caller's thread. Being compiled into target/classes, this class takes the place of the AAR's class there.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AWSIotMqttManager {

    private static final class Subscription {
        final AWSIotMqttManager client;
        final String topicFilter;
        final AWSIotMqttNewMessageCallback callback;

        Subscription(AWSIotMqttManager client, String topicFilter, AWSIotMqttNewMessageCallback callback) {
            this.client = client;
            this.topicFilter = topicFilter;
            this.callback = callback;
        }
    }

    /** The broker: subscriptions of all connected clients; guarded by itself. */
    private static final List<Subscription> SUBSCRIPTIONS = new ArrayList<>();
    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "mqtt-broker-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final String clientId;
    private volatile boolean connected;

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
    }

    /**
     * Reports Connecting, then reads the credentials (as the SDK signs the WebSocket request with them) and reports
     * Connected, or ConnectionLost with the failure. A client id already connected loses its session, as in MQTT.
     */
    public void connect(final AWSCredentialsProvider credentialsProvider, final AWSIotMqttClientStatusCallback statusCallback) {
        DELIVERY.execute(() -> {
            statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connecting, null);
            try {
                if (credentialsProvider.getCredentials() == null) throw new IllegalStateException("No credentials");
            } catch (RuntimeException e) {
                statusCallback.onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, e);
                return;
            }
            synchronized (SUBSCRIPTIONS) {
                SUBSCRIPTIONS.removeIf(s -> s.client != this && s.client.clientId.equals(clientId));
            }
            connected = true;
            statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connected, null);
        });
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        checkConnected();
        synchronized (SUBSCRIPTIONS) {
            SUBSCRIPTIONS.removeIf(s -> s.client == this && s.topicFilter.equals(topic));
            SUBSCRIPTIONS.add(new Subscription(this, topic, callback));
        }
    }

    public void unsubscribeTopic(String topic) {
        checkConnected();
        synchronized (SUBSCRIPTIONS) {
            SUBSCRIPTIONS.removeIf(s -> s.client == this && s.topicFilter.equals(topic));
        }
    }

    public void publishString(String str, String topic, AWSIotMqttQos qos) {
        checkConnected();
        final byte[] data = str.getBytes(StandardCharsets.UTF_8);
        final List<Subscription> receivers = new ArrayList<>();
        synchronized (SUBSCRIPTIONS) {
            for (Subscription s : SUBSCRIPTIONS) {
                if (matches(s.topicFilter, topic)) receivers.add(s);
            }
        }
        DELIVERY.execute(() -> {
            for (Subscription s : receivers) s.callback.onMessageArrived(topic, data.clone());
        });
    }

    private void checkConnected() {
        if (!connected) throw new IllegalStateException("Client is disconnected or not yet connected.");
    }

    /** MQTT topic filter match: + is one level, a trailing # any number of levels (also none). */
    private static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) return true;
            if (i >= t.length || !(f[i].equals("+") || f[i].equals(t[i]))) return false;
        }
        return f.length == t.length;
    }
}
