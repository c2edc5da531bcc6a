/*
 * An abstract base that ties a backend, a KeyStoreManager and a ResourceManager together behind
 * the FenmetixLib operations. Login sends the ticket, stores the returned client key both in the
 * key store and on the backend, generates a key pair and then has ResourceManager upload the
 * encoded public key, finishing through the caller's callback. A device counts as registered while
 * a client API key is stored, and isOnline also requires this. Logout always wipes local resources
 * and the stored key, whatever the server answers. Subclasses can reach the protected context,
 * listener and managers.
 */
package com.fenmetix.core.sdk.android.common.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.fenmetix.core.internal.logic.FenmetixBackend;
import com.fenmetix.core.internal.logic.FenmetixException;
import com.fenmetix.core.internal.logic.GenericCallback;
import com.fenmetix.core.internal.logic.ResultCallback;
import com.fenmetix.core.internal.messages.json.GetTransactionRequest;
import com.fenmetix.core.internal.messages.json.GetTransactionsResponse;
import com.fenmetix.core.internal.messages.json.LoginRequest;
import com.fenmetix.core.internal.messages.json.LoginResponse;
import com.fenmetix.core.internal.messages.json.UpdateDeviceDataRequest;
import com.fenmetix.core.internal.messages.json.UpdateDeviceDataResponse;
import com.fenmetix.core.sdk.android.common.FenmetixLib;
import com.fenmetix.core.sdk.android.common.UpdateUIListener;
import com.fenmetix.core.sdk.common.model.Device;
import com.fenmetix.core.sdk.common.model.Ticket;
import com.fenmetix.core.sdk.common.model.Transaction;
import com.fenmetix.core.sdk.common.model.User;

import java.security.PublicKey;
import java.util.Collections;
import java.util.List;

public abstract class FenmetixLibImpl implements FenmetixLib {

    protected final Context context;
    protected UpdateUIListener updateUIListener;

    protected final FenmetixBackend backend;
    protected final KeyStoreManager keyStoreManager;
    protected final ResourceManager resourceManager;

    public FenmetixLibImpl(Context context) {
        this.context = context;
        // ResourceManager takes the backend as a constructor argument, so the backend must exist
        // before it or ResourceManager would receive null.
        this.backend = createFenmetixBackend(context); // backend must be initialized first
        this.keyStoreManager = new KeyStoreManager(context);
        this.resourceManager = new ResourceManager(context, backend, keyStoreManager);

        // Restores a key saved by an earlier login so that requests after a restart are
        // authorized. The constructor that takes a backend skips this step, so an injected backend
        // keeps whatever key it already has.
        backend.setClientKey(keyStoreManager.getClientApiKey());
    }

    public FenmetixLibImpl(Context context, FenmetixBackend backend) {
        this.context = context;
        this.backend = backend;
        this.keyStoreManager = new KeyStoreManager(context);
        this.resourceManager = new ResourceManager(context, backend, keyStoreManager);
    }

    /**
     * The default backend used by the one-argument constructor. It talks to the server through
     * Volley.
     */
    public static FenmetixBackend createFenmetixBackend(Context context) {
        return new FenmetixBackendImpl(context);
    }

    @Override
    public void login(Ticket ticket, final GenericCallback callback) {
        backend.login(new LoginRequest(ticket), new ResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                // The key is saved and set before the key pair is generated, so the update call
                // below already carries authorization.
                keyStoreManager.setClientApiKey(response.getClientKey());
                backend.setClientKey(response.getClientKey());

                PublicKey publicKey = keyStoreManager.generatePair();
                if (publicKey == null) {
                    callback.onError(new FenmetixException("Cannot create public key!"));
                } else {
                    // Passes the caller's callback through, so login reports success or failure
                    // only once the device data update finishes.
                    resourceManager.updateDeviceData(publicKey.getEncoded(), callback);
                }
            }

            @Override
            public void onError(FenmetixException error) {
                // Removes any stored key after a failed login, so isRegistered returns false.
                keyStoreManager.deleteClientApiKey();
                callback.onError(error);
            }
        });
    }

    @Override
    public boolean isRegistered() {
        return keyStoreManager.getClientApiKey() != null;
    }

    @Override
    public boolean isOnline() {
        // Below API 23 this checks whether the active NetworkInfo is connected or connecting. From
        // API 23 on, it checks the active network's transports in the order cellular, wifi,
        // ethernet, and logs the first one found. An active network with only other transports, or
        // with no capabilities, counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = false;
        if (cm != null) {
            if (Build.VERSION.SDK_INT < 23) {
                final NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    isOnline = (ni.isConnectedOrConnecting());
                }
            } else {
                final Network n = cm.getActiveNetwork();
                if (n != null) {
                    final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                    // Checks cellular, wifi and ethernet transports

                    isOnline = nc == null ? false : nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    if (isOnline) {
                        Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR");
                    } else {
                        isOnline = nc == null ? false : nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                        if (isOnline) {
                            Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI");
                        } else {
                            isOnline = nc == null ? false : nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            if (isOnline) Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET");
                        }
                    }
                }
            }
        }
        // A device that is connected but unregistered still reports false. For example, a device
        // on wifi with no stored key gets false.
        return isOnline && isRegistered();
    }

    @Override
    public void logout(final GenericCallback callback) {
        // Local cleanup runs in both branches, so a failed server logout still leaves the device
        // unregistered. The caller's callback may be null.
        backend.logout(new GenericCallback() {
            @Override
            public void onSuccess() {
                resourceManager.cleanUp();
                keyStoreManager.deleteClientApiKey();

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(FenmetixException error) {
                resourceManager.cleanUp();
                keyStoreManager.deleteClientApiKey();

                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void registerPushNotificationService(String token, final GenericCallback callback) {
        // Sends the push token as device data and reduces the typed response to a plain success
        // signal.
        backend.updateDeviceData(new UpdateDeviceDataRequest(token), new ResultCallback<UpdateDeviceDataResponse>() {
            @Override
            public void onSuccess(UpdateDeviceDataResponse result) {
                callback.onSuccess();
            }

            @Override
            public void onError(FenmetixException error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void setUpdateUIListener(UpdateUIListener updateUIListener) {
        this.updateUIListener = updateUIListener;
    }

    @Override
    public Device getDevice() {
        return resourceManager.getDeviceResource();
    }

    @Override
    public List<Transaction> getTransactions() {
        // Always returns an empty list. Transactions are only available through
        // getTransactionsInBackground.
        return Collections.emptyList();
    }

    @Override
    public void getTransactionsInBackground(ResultCallback<GetTransactionsResponse> callback) {
        // Hands the caller's callback straight to the backend, so the raw response is delivered
        // and no local state is updated.
        backend.getTransactions(new GetTransactionRequest(), callback);
    }

    @Override
    public User getUser() {
        return resourceManager.getUserResource();
    }

}
