package com.telvovex.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.telvovex.protobuffer.PBCommon;
import com.telvovex.protobuffer.PBDeviceBookings;
import com.telvovex.protobuffer.PBDeviceConfig;
import com.telvovex.protobuffer.PBDeviceDeviceInfo;
import com.telvovex.sdk.entities.ILockerConfiguration;
import com.telvovex.sdk.enums.SDKPrivilege;
import com.telvovex.sdk.utility.IntUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The Telvovex mobile SDK: holds the one GATT link (TelvovexBleManager) and runs the operations that
 * TelvovexBluetoothDevice starts.
 *
 * A request is the message [command, argument, data...], a reply [command, argument, status, data...];
 * both travel as TelvovexGattExchangeFrame frames. Each request moves mStage to an even value and its
 * reply handler (the ITelvovexSDKCallback classes) to the next odd one. An operation set up by
 * executeOperation first resynchronises with the lock, then sends the user's session token, then
 * runs the requested action.
 *
 * Set date/time, black list changes and booking commits are answered by handlers that report
 * success themselves (SetDateTimeCallback, LoadBlackListCallback, RemoveBlackListCallback,
 * CommitBookingsCallback), so they don't mark an operation as running.
 *
 * Every operation first needs a valid licence (isLicenceValid). Nothing in the app supplies a
 * licence, so TelvovexBluetoothDevice refuses every operation with INVALID_LICENCE.
 */
final class TelvovexMobileSDK implements IInternalTelvovexMobileSDK
{
    // Request types set by TelvovexBluetoothDevice before executeOperation
    private static final int REQUEST_UNLOCK = 0;
    private static final int REQUEST_LOCK = 1;
    private static final int REQUEST_INFO = 4;
    private static final int REQUEST_WRITE_CONFIGURATION = 5;
    private static final int REQUEST_READ_CONFIGURATION = 6;
    private static final int REQUEST_READ_BOOKINGS = 7;
    private static final int REQUEST_READ_ADVANCE_CONFIGURATION = 10;

    // Commands
    private static final int CMD_RESYNC = 0x01;
    private static final int CMD_SEND_TOKEN = 0x02;
    private static final int CMD_USER_ACTION = 0x03;
    private static final int CMD_TEST_CONNECTION = 0x04;
    private static final int CMD_GET_STATE = 0x05;
    private static final int CMD_DEVICE_INFO = 0x06;
    private static final int CMD_READ_DATE_TIME = 0x07;
    private static final int CMD_SET_DATE_TIME = 0x08;
    private static final int CMD_GET_CHALLENGE = 0x09;
    private static final int CMD_MUTUAL_AUTH = 0x0A;
    private static final int CMD_GET_CONFIG = 0x0B;
    private static final int CMD_SET_CONFIG = 0x0C;
    private static final int CMD_BLACK_LIST = 0x0D;
    private static final int CMD_READ_BOOKINGS = 0x0E;
    private static final int CMD_COMMIT_BOOKINGS = 0x0F;
    private static final int CMD_CARDNET_DEVICE_INFO = 79;
    private static final int CMD_CONFIG_REQUEST = 0x50;
    private static final int CMD_SET_CONFIG_REQUEST = 0x51;

    // Reply status
    private static final int STATUS_OK = 0;
    /** a user action is still running; the lock is asked again */
    private static final int STATUS_PENDING = 1;

    /** the window in which a failed mutual authentication is retried, counted in ticks by AuthRetryTimer */
    private static final long AUTH_RETRY_WINDOW_MS = 3000;
    private static final long AUTH_RETRY_TICK_MS = 1000;
    private static final int MAX_AUTH_RETRIES = 3;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Last step reached: even when a request is sent, odd when its reply is handled */
    int mStage;
    /** Ticks of the authentication retry window (AuthRetryTimer) */
    int mAuthRetries;

    private final TelvovexBleManager mBleManager;

    /** The licence of this installation and what it permits; nothing in the app supplies one. */
    private byte[] mLicence;
    private SDKPrivilege mCurrentPrivilege = SDKPrivilege.NONE;

    /** Keys and factory id of the site, set by setSiteKeys. */
    private byte[] mAuthenticationKey;
    private byte[] mCryptoKey;
    private String mAdvertisementKey;
    private int mFactoryId;

    private volatile boolean mOperationRunning;
    private int mRequestType;
    private int mTargetState;
    private byte[] mSessionId;
    private ILockerConfiguration mLockerConfiguration;
    private byte[] mSyncData = new byte[0];
    private AuthRetryTimer mAuthTimer;

    TelvovexMobileSDK(Context context)
    {
        mBleManager = new TelvovexBleManager(context);
    }

    //region state and settings

    @Override
    public void setSiteKeys(byte[] authenticationKey, byte[] cryptoKey, String advertisementKey, int factoryId)
    {
        mAuthenticationKey = authenticationKey;
        mCryptoKey = cryptoKey;
        mAdvertisementKey = advertisementKey;
        mFactoryId = factoryId;
    }

    String getAdvertisementKey()
    {
        return mAdvertisementKey;
    }

    byte[] getAuthenticationKey()
    {
        return mAuthenticationKey;
    }

    byte[] getCryptoKey()
    {
        return mCryptoKey;
    }

    int getFactoryId()
    {
        return mFactoryId;
    }

    TelvovexBleManager getBleManager()
    {
        return mBleManager;
    }

    SDKPrivilege getCurrentPrivilege()
    {
        return mCurrentPrivilege;
    }

    /**
     * A licence must be held, and it must permit something.
     */
    boolean isLicenceValid()
    {
        return mLicence != null && mCurrentPrivilege != SDKPrivilege.NONE;
    }

    boolean isConnected()
    {
        return mBleManager.isConnected();
    }

    boolean isOperationRunning()
    {
        return mOperationRunning;
    }

    /**
     * A new connection starts without an operation and from the first stage.
     */
    void onConnectRequested()
    {
        mOperationRunning = false;
        mStage = 0;
        mAuthRetries = 0;
    }

    void setRequestType(int requestType)
    {
        mRequestType = requestType;
    }

    void setTargetState(int targetState)
    {
        mTargetState = targetState;
    }

    void setSessionId(byte[] sessionId)
    {
        mSessionId = sessionId;
    }

    void setLockerConfiguration(ILockerConfiguration lockerConfiguration)
    {
        mLockerConfiguration = lockerConfiguration;
    }

    //endregion

    //region operations

    /**
     * Runs the request set up by setRequestType (and setTargetState, setSessionId,
     * setLockerConfiguration) on the connected device: resync, session token, then the request.
     */
    void executeOperation(ILockOperationCallback callback, ITelvovexBluetoothDevice device)
    {
        mOperationRunning = true;
        sendResync(callback);
    }

    /**
     * Drops the running operation; a late reply to it reaches no callback.
     */
    void cancelCurrentOperation()
    {
        mBleManager.callback = null;
        stopAuthTimer();
        mOperationRunning = false;
    }

    /**
     * Ends the running operation with an error.
     */
    void callbackTimeOut(ILockOperationCallback callback, ErrorCode errorCode)
    {
        stopAuthTimer();
        mOperationRunning = false;
        callback.onFailed(errorCode);
    }

    void authenticate(ILockOperationCallback callback)
    {
        mOperationRunning = true;
        mAuthRetries = 0;
        stopAuthTimer();
        mAuthTimer = new AuthRetryTimer(this, AUTH_RETRY_WINDOW_MS, AUTH_RETRY_TICK_MS);
        mAuthTimer.start();
        requestChallenge(callback);
    }

    void cardnetDeviceInfo(ILockOperationCallback callback)
    {
        mOperationRunning = true;
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(4, message(CMD_CARDNET_DEVICE_INFO, 0), frame, new CardnetDeviceInfoCallback(this, frame, callback));
    }

    void commitBookingRequest(ILockOperationCallback callback, boolean externalSession, int bookingCount)
    {
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(24, message(CMD_COMMIT_BOOKINGS, externalSession ? 1 : 0, new byte[]{(byte) bookingCount}), frame,
                new CommitBookingsCallback(this, frame, callback));
    }

    void readBookingRequest(ILockOperationCallback callback, boolean externalSession, int bookingCount)
    {
        mOperationRunning = true;
        requestBookings(callback, externalSession, bookingCount);
    }

    void getConfigRequest(ILockOperationCallback callback, String sessionId, int maxByteCount, byte[] currentPos, int cfgType, byte[] cfgOptions)
    {
        mOperationRunning = true;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeBlock(data, sessionId.getBytes(StandardCharsets.UTF_8));
        data.write(maxByteCount >> 8);
        data.write(maxByteCount);
        writeBlock(data, currentPos);
        writeBlock(data, cfgOptions);
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(4, message(CMD_CONFIG_REQUEST, cfgType, data.toByteArray()), frame,
                new ExchangeCommandCallback(this, frame, callback, CMD_CONFIG_REQUEST, cfgType & 0xFF));
    }

    void setConfigRequest(ILockOperationCallback callback, String id, byte[] currentPos, byte[] cfgType)
    {
        mOperationRunning = true;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeBlock(data, id.getBytes(StandardCharsets.UTF_8));
        writeBlock(data, currentPos);
        writeBlock(data, cfgType);
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(4, message(CMD_SET_CONFIG_REQUEST, 0, data.toByteArray()), frame,
                new ExchangeCommandCallback(this, frame, callback, CMD_SET_CONFIG_REQUEST, 0));
    }

    void getState(ILockOperationCallback callback)
    {
        mOperationRunning = true;
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(8, message(CMD_GET_STATE, 0), frame, new GetStateCallback(this, frame, callback));
    }

    void readDateTime(ILockOperationCallback callback)
    {
        mOperationRunning = true;
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(12, message(CMD_READ_DATE_TIME, 0), frame, new ReadDateTimeCallback(this, frame, callback));
    }

    /**
     * Sets the lock's clock to the phone's local time.
     */
    void setDateTimeRequest(ILockOperationCallback callback)
    {
        Calendar now = Calendar.getInstance();
        byte[] time = PBCommon.PB_DateTime.newBuilder()
                .setYear(now.get(Calendar.YEAR))
                .setMonth(now.get(Calendar.MONTH) + 1)
                .setDay(now.get(Calendar.DAY_OF_MONTH))
                .setHour(now.get(Calendar.HOUR_OF_DAY))
                .setMinute(now.get(Calendar.MINUTE))
                .setSecond(now.get(Calendar.SECOND))
                .build().toByteArray();
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(12, message(CMD_SET_DATE_TIME, 0, time), frame, new SetDateTimeCallback(this, frame, callback));
    }

    void setBlackList(ILockOperationCallback callback, byte[] coding, int adrCount)
    {
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(20, message(CMD_BLACK_LIST, 0, concat(new byte[]{(byte) adrCount}, coding)), frame,
                new LoadBlackListCallback(this, frame, callback));
    }

    void removeBlackList(ILockOperationCallback callback, byte[] coding, int adrCount)
    {
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(20, message(CMD_BLACK_LIST, 1, concat(new byte[]{(byte) adrCount}, coding)), frame,
                new RemoveBlackListCallback(this, frame, callback));
    }

    void testConnection(ILockOperationCallback callback)
    {
        mOperationRunning = true;
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(6, message(CMD_TEST_CONNECTION, 0), frame, new TestConnectionCallback(this, frame, callback));
    }

    //endregion

    //region steps of an operation

    private void sendResync(ILockOperationCallback callback)
    {
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(0, message(CMD_RESYNC, 0), frame, new ResyncCallback(this, false, frame, callback));
    }

    /**
     * The lock's sync data from the resync reply go with the session token.
     */
    void handleResyncResponse(TelvovexGattExchangeFrame frame, ILockOperationCallback callback)
    {
        byte[] payload = payload(this, frame, callback, CMD_RESYNC);
        if (payload == null)
        {
            return;
        }
        mSyncData = payload;
        TelvovexGattExchangeFrame tokenFrame = new TelvovexGattExchangeFrame();
        send(2, message(CMD_SEND_TOKEN, 0, concat(mSyncData, mSessionId)), tokenFrame,
                new SendTokenCallback(this, tokenFrame, callback));
    }

    static void handleSendTokenResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback)
    {
        if (payload(sdk, frame, callback, CMD_SEND_TOKEN) != null)
        {
            sdk.performRequest(callback);
        }
    }

    private void performRequest(ILockOperationCallback callback)
    {
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        switch (mRequestType)
        {
            case REQUEST_UNLOCK:
            case REQUEST_LOCK:
                send(4, message(CMD_USER_ACTION, 0, new byte[]{(byte) mTargetState}), frame,
                        new UserActionCallback(this, frame, callback, new ByteArrayOutputStream()));
                break;
            case REQUEST_INFO:
            case REQUEST_READ_ADVANCE_CONFIGURATION:
                send(10, message(CMD_DEVICE_INFO, 0), frame, new DeviceInfoCallback(this, frame, callback));
                break;
            case REQUEST_WRITE_CONFIGURATION:
                writeConfiguration(callback, frame);
                break;
            case REQUEST_READ_CONFIGURATION:
                send(18, message(CMD_GET_CONFIG, 0), frame, new GetConfigCallback(this, frame, callback));
                break;
            case REQUEST_READ_BOOKINGS:
                requestBookings(callback, false, 0);
                break;
            default:
                callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
                break;
        }
    }

    /**
     * Sends the configuration as JSON, AES-CBC encrypted with the crypto key and a fresh nonce as IV.
     * The lock proves in its reply that it holds the key (see handleSetConfigResponse).
     */
    private void writeConfiguration(ILockOperationCallback callback, TelvovexGattExchangeFrame frame)
    {
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        byte[] json = GSON.toJson(mLockerConfiguration).getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = new CryptoAes.CbcCrypto(CryptoAes.CbcCrypto.CryptMode.ENCRYPT, mCryptoKey, nonce)
                .doFinal(Base64.a(1, json));
        send(26, message(CMD_SET_CONFIG, 0, concat(nonce, encrypted)), frame,
                new StartConfigCallback(this, frame, callback, mLockerConfiguration.getSiteIdentifier(), mCryptoKey, nonce));
    }

    private void requestBookings(ILockOperationCallback callback, boolean externalSession, int bookingCount)
    {
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(22, message(CMD_READ_BOOKINGS, externalSession ? 1 : 0, new byte[]{(byte) bookingCount}), frame,
                new ReadBookingsCallback(this, frame, callback, externalSession, bookingCount));
    }

    private void requestChallenge(ILockOperationCallback callback)
    {
        TelvovexGattExchangeFrame frame = new TelvovexGattExchangeFrame();
        send(14, message(CMD_GET_CHALLENGE, 0), frame, new ChallengeCallback(this, frame, callback));
    }

    private void stopAuthTimer()
    {
        if (mAuthTimer != null)
        {
            mAuthTimer.cancel();
            mAuthTimer = null;
        }
    }

    //endregion

    //region reply handlers

    static void handleTestConnectionResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback)
    {
        if (payload(sdk, frame, callback, CMD_TEST_CONNECTION) != null)
        {
            succeed(sdk, callback, "Connection successful");
        }
    }

    /**
     * The reply holds the locker state (0 user unlocked, 1 user locked, 2 master unlocked, 3 master locked).
     */
    static void handleGetStateResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback)
    {
        byte[] payload = payload(sdk, frame, callback, CMD_GET_STATE);
        if (payload == null)
        {
            return;
        }
        if (payload.length < 1)
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
            return;
        }
        succeed(sdk, callback, String.valueOf(payload[0] & 0xFF));
    }

    /**
     * The reply holds a PB_Device_Device_Info; the caller gets it as JSON of an IAdvanceConfiguration.
     */
    static void handleGetDeviceInfoResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback)
    {
        byte[] payload = payload(sdk, frame, callback, CMD_DEVICE_INFO);
        if (payload == null)
        {
            return;
        }
        try
        {
            PBDeviceDeviceInfo.PB_Device_Device_Info info = PBDeviceDeviceInfo.PB_Device_Device_Info.parseFrom(payload);
            succeed(sdk, callback, GSON.toJson(ProtoManager.getInstance().toAdvanceConfiguration(info)));
        }
        catch (InvalidProtocolBufferException e)
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
        }
    }

    /**
     * The reply holds the lock's PB_DateTime; the caller gets it as JSON of a DateTime.
     */
    static void handleReadDateTimeResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback)
    {
        byte[] payload = payload(sdk, frame, callback, CMD_READ_DATE_TIME);
        if (payload == null)
        {
            return;
        }
        try
        {
            com.telvovex.sdk.entities.DateTime dateTime = new com.telvovex.sdk.entities.DateTime();
            dateTime.setDateTime(PBCommon.PB_DateTime.parseFrom(payload));
            succeed(sdk, callback, GSON.toJson(dateTime));
        }
        catch (InvalidProtocolBufferException e)
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
        }
    }

    /**
     * The reply holds the lock's random number B, encrypted with the authentication key. The answer
     * is our random number A and B rotated left by one byte, encrypted with the same key.
     */
    static void handleGetChallengeResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback)
    {
        byte[] payload = payload(sdk, frame, callback, CMD_GET_CHALLENGE);
        if (payload == null)
        {
            return;
        }
        if (payload.length != 16)
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
            return;
        }
        byte[] randomB = new CryptoAes.CbcCrypto(CryptoAes.CbcCrypto.CryptMode.DECRYPT, sdk.mAuthenticationKey, new byte[16])
                .doFinal(payload);
        byte[] randomA = new byte[16];
        RANDOM.nextBytes(randomA);
        byte[] answer = new CryptoAes.CbcCrypto(CryptoAes.CbcCrypto.CryptMode.ENCRYPT, sdk.mAuthenticationKey, new byte[16])
                .doFinal(concat(randomA, rotateLeft(randomB)));
        TelvovexGattExchangeFrame authFrame = new TelvovexGattExchangeFrame();
        sdk.send(16, message(CMD_MUTUAL_AUTH, 0, answer), authFrame, new MutualAuthCallback(sdk, authFrame, callback, randomA));
    }

    /**
     * The lock answers with random number A rotated left by one byte, encrypted with the
     * authentication key. A wrong answer is retried with a new challenge while the retry window
     * lasts.
     */
    static void handleMutualAuthResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback, byte[] randomA)
    {
        byte[] payload = payload(sdk, frame, callback, CMD_MUTUAL_AUTH);
        if (payload == null)
        {
            return;
        }
        byte[] answer = payload.length == 16
                ? new CryptoAes.CbcCrypto(CryptoAes.CbcCrypto.CryptMode.DECRYPT, sdk.mAuthenticationKey, new byte[16]).doFinal(payload)
                : null;
        if (Arrays.equals(answer, rotateLeft(randomA)))
        {
            sdk.stopAuthTimer();
            succeed(sdk, callback, "Authenticated");
        }
        else if (sdk.mAuthRetries < MAX_AUTH_RETRIES)
        {
            sdk.requestChallenge(callback);
        }
        else
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
        }
    }

    /**
     * The lock answers with the CMAC of the nonce under the key it decrypted the configuration
     * with; the caller gets the site identifier (code) of the written configuration.
     */
    static void handleSetConfigResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback, String code, byte[] key, byte[] nonce)
    {
        byte[] payload = payload(sdk, frame, callback, CMD_SET_CONFIG);
        if (payload == null)
        {
            return;
        }
        if (!Arrays.equals(payload, new CryptoAes.Mac(key).process(0, nonce, 0, nonce.length)))
        {
            sdk.callbackTimeOut(callback, ErrorCode.START_CONFIG_FAILED);
            return;
        }
        succeed(sdk, callback, code);
    }

    /**
     * The reply holds a PB_Device_Config; the caller gets it as JSON of a LockerConfiguration.
     */
    static void handleGetConfigResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback)
    {
        byte[] payload = payload(sdk, frame, callback, CMD_GET_CONFIG);
        if (payload == null)
        {
            return;
        }
        try
        {
            PBDeviceConfig.PB_Device_Config config = PBDeviceConfig.PB_Device_Config.parseFrom(payload);
            succeed(sdk, callback, GSON.toJson(ProtoManager.getInstance().toLockerConfiguration(config)));
        }
        catch (InvalidProtocolBufferException e)
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
        }
    }

    /**
     * The reply holds a PB_Device_Bookings_List. For an external session (enabled) the caller gets
     * the raw reply in hex, to hand on as it is; otherwise JSON of the bookings, at most state of
     * them when state is above 0.
     */
    static void handleReadBookingsResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback, boolean enabled, int state)
    {
        byte[] payload = payload(sdk, frame, callback, CMD_READ_BOOKINGS);
        if (payload == null)
        {
            return;
        }
        if (enabled)
        {
            succeed(sdk, callback, IntUtils.toHexString(payload));
            return;
        }
        try
        {
            List<Booking> bookings = ProtoManager.getInstance()
                    .toBookingList(PBDeviceBookings.PB_Device_Bookings_List.parseFrom(payload));
            if (state > 0 && bookings.size() > state)
            {
                bookings = bookings.subList(0, state);
            }
            succeed(sdk, callback, GSON.toJson(bookings));
        }
        catch (InvalidProtocolBufferException e)
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
        }
    }

    /**
     * Collects the reply data of a lock or unlock in output. While the lock reports the action as
     * pending it is asked again (UserActionPendingCallback); the caller gets all data in hex.
     */
    static void handleUserActionResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback, ByteArrayOutputStream output)
    {
        byte[] reply = reply(sdk, frame, callback, CMD_USER_ACTION);
        if (reply == null)
        {
            return;
        }
        output.write(reply, 3, reply.length - 3);
        int status = reply[2] & 0xFF;
        if (status == STATUS_PENDING)
        {
            TelvovexGattExchangeFrame next = new TelvovexGattExchangeFrame();
            sdk.send(sdk.mStage, message(CMD_USER_ACTION, 1), next, new UserActionPendingCallback(sdk, next, callback, output));
        }
        else if (status == STATUS_OK)
        {
            succeed(sdk, callback, IntUtils.toHexString(output.toByteArray()));
        }
        else
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
        }
    }

    /**
     * A reply that must echo the command (first) and its argument (second); the caller gets its data
     * in hex.
     */
    static void handleExchangeCommandResponse(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback, int first, int second)
    {
        byte[] payload = payload(sdk, frame, callback, first);
        if (payload == null)
        {
            return;
        }
        if ((frame.getData()[1] & 0xFF) != second)
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
            return;
        }
        succeed(sdk, callback, IntUtils.toHexString(payload));
    }

    //endregion

    //region messages

    private void send(int stage, byte[] message, TelvovexGattExchangeFrame frame, ITelvovexSDKCallback callback)
    {
        mStage = stage;
        mBleManager.sendFrames(TelvovexGattExchangeFrame.split(message), frame, callback);
    }

    /**
     * The whole reply to command, or null: nothing is reported for an incomplete frame (its error
     * went to onTimeout), a reply to another command ends the operation with an error.
     */
    private static byte[] reply(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback, int command)
    {
        if (!frame.isComplete() || !sdk.mOperationRunning)
        {
            return null;
        }
        byte[] reply = frame.getData();
        if (reply.length < 3 || (reply[0] & 0xFF) != command)
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
            return null;
        }
        return reply;
    }

    /**
     * The data of a successful reply to command, or null as for reply(); a failed status ends the
     * operation with an error.
     */
    private static byte[] payload(TelvovexMobileSDK sdk, TelvovexGattExchangeFrame frame, ILockOperationCallback callback, int command)
    {
        byte[] reply = reply(sdk, frame, callback, command);
        if (reply == null)
        {
            return null;
        }
        if ((reply[2] & 0xFF) != STATUS_OK)
        {
            sdk.callbackTimeOut(callback, ErrorCode.UNKNOWN_ISSUE);
            return null;
        }
        return Arrays.copyOfRange(reply, 3, reply.length);
    }

    private static void succeed(TelvovexMobileSDK sdk, ILockOperationCallback callback, String data)
    {
        sdk.mOperationRunning = false;
        Response response = new Response();
        response.setData(data);
        callback.onSuccess(response);
    }

    private static byte[] message(int command, int argument)
    {
        return new byte[]{(byte) command, (byte) argument};
    }

    private static byte[] message(int command, int argument, byte[] data)
    {
        return concat(message(command, argument), data);
    }

    private static void writeBlock(ByteArrayOutputStream out, byte[] block)
    {
        out.write(block.length);
        out.write(block, 0, block.length);
    }

    private static byte[] concat(byte[] first, byte[] second)
    {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private static byte[] rotateLeft(byte[] bytes)
    {
        byte[] rotated = new byte[bytes.length];
        System.arraycopy(bytes, 1, rotated, 0, bytes.length - 1);
        rotated[bytes.length - 1] = bytes[0];
        return rotated;
    }

    //endregion
}
