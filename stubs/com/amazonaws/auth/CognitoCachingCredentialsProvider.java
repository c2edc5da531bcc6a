// Stands in for CognitoCachingCredentialsProvider of aws-android-sdk-core (temporary AWS credentials of an unauthenticated
// identity of a Cognito identity pool, got from cognito-identity over HTTPS and cached). This one has only the members
// shop.http.MqttClient calls and touches no network: it hands out made-up session credentials valid for an hour, the
// same ones until they expire. Only the IoT stand-in (AWSIotMqttManager in stubs/) reads them. Being compiled into target/classes, this class comes before the jar's class on the class path.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

import java.util.UUID;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {
    private static final long VALIDITY_MS = 3_600_000L;

    private AWSSessionCredentials credentials;
    private long expiresAt;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }

    @Override
    public synchronized AWSSessionCredentials getCredentials() {
        if (credentials == null || expiresAt <= System.currentTimeMillis()) refresh();
        return credentials;
    }

    @Override
    public synchronized void refresh() {
        String key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        credentials = new BasicSessionCredentials("ASIA" + key.substring(0, 16), UUID.randomUUID().toString(), UUID.randomUUID().toString());
        expiresAt = System.currentTimeMillis() + VALIDITY_MS;
    }
}
