/*
 * Keeps the SDK's local credential state on the device: the auth token, device and user resources
 * in shared preferences through SharedPrefsHelper, and entitlement tokens as rows of a SQLite
 * "tokens" table through DatabaseHelper. Renewal runs as a chain of backend callbacks. A fresh key
 * pair is generated, updateDeviceData stores the returned auth token and device and then fetches
 * the server public key, and updateEntitlements replaces every stored entitlement row. An auth
 * token counts as valid only inside its validity window and only when it matches the auth token id
 * recorded on the stored entitlements. The query methods read the tokens table and narrow results
 * per application and service id pair.
 */
package com.fenmetix.core.sdk.android.common.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenmetix.core.internal.ErrorCategory;
import com.fenmetix.core.internal.logic.FenmetixBackend;
import com.fenmetix.core.internal.logic.FenmetixException;
import com.fenmetix.core.internal.logic.GenericCallback;
import com.fenmetix.core.internal.logic.ResultCallback;
import com.fenmetix.core.internal.logic.kiosk.KioskResourceManager;
import com.fenmetix.core.internal.messages.json.GetEntitlementRequest;
import com.fenmetix.core.internal.messages.json.GetEntitlementResponse;
import com.fenmetix.core.internal.messages.json.ServerIdentityResponse;
import com.fenmetix.core.internal.messages.json.UpdateDeviceDataRequest;
import com.fenmetix.core.internal.messages.json.UpdateDeviceDataResponse;
import com.fenmetix.core.internal.messages.tlv.EntitlementFilter;
import com.fenmetix.core.internal.token.AuthToken;
import com.fenmetix.core.internal.token.EntitlementToken;
import com.fenmetix.core.internal.utils.Logger;
import com.fenmetix.core.internal.utils.LoggerFactory;
import com.fenmetix.core.sdk.common.model.DeviceResource;
import com.fenmetix.core.sdk.common.model.EntitlementResource;
import com.fenmetix.core.sdk.common.model.UserResource;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.PublicKey;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ResourceManager implements KioskResourceManager {

    private static final Logger LOG = LoggerFactory.getLogger(FenmetixBackendImpl.class);
    /**
     * Orders entitlement resources by resource id. applyFilter uses it both to sort candidates and
     * as the TreeMap ordering, so two resources with equal ids count as the same key there.
     */
    private static final Comparator<EntitlementResource> CMP_RES_ID = new Comparator<EntitlementResource>() {
        @Override
        public int compare(EntitlementResource o1, EntitlementResource o2) {
            return o1.getResourceId().compareTo(o2.getResourceId());
        }
    };
    private final SharedPrefsHelper sharedPrefsHelper;
    private DatabaseHelper dbHelper;
    /**
     * Every query on "tokens" passes this projection, so the cursors handed to DatabaseHelper's
     * converters carry exactly these columns in this order.
     */
    private String[] allColumns = { "_id",
            "id", "start",
            "stop", "type",
            "application_id", "service_id",
            "transactions", "applicationdata",
            "authtokenid", "issuer_id",
            "properties", "signature",
            "version", "resourceId",
            "notValidAfter", "notValidBefore",
            "properties_resource"};
    private FenmetixBackend backend;
    private final KeyStoreManager keyStoreManager;

    public ResourceManager(Context context, FenmetixBackend backend, KeyStoreManager keyStoreManager){
        dbHelper = new DatabaseHelper(context);
        this.sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        this.backend = backend;
        this.keyStoreManager = keyStoreManager;
    }



    /**************************************************************
     *
     *                              Auth Token
     *
     **************************************************************/

    void setAuthToken(AuthToken token){
        sharedPrefsHelper.setAuthToken(token);
    }

    @Override
    public  AuthToken getAuthToken(){
        return sharedPrefsHelper.getAuthToken();
    }

    /**
     * Registers the given public key with the backend. On success the returned auth token and
     * device are stored before the server identity is requested, and the callback succeeds only
     * after the server public key is saved. A failure at either step runs cleanUp first, which
     * also wipes the auth token just stored, so onError leaves no partial credentials behind.
     */
    public void updateDeviceData(byte[] publicKey, final GenericCallback callback){
        backend.updateDeviceData(new UpdateDeviceDataRequest(publicKey), new ResultCallback<UpdateDeviceDataResponse>() {
            @Override
            public void onSuccess(UpdateDeviceDataResponse result) {
                setAuthToken(result.getAuthToken());
                setDeviceResource(result.getDevice());
                backend.getServerIdentity(new ResultCallback<ServerIdentityResponse>() {
                    @Override
                    public void onSuccess(ServerIdentityResponse result) {
                        keyStoreManager.setServerPublicKey(result.getPublicKey());
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(FenmetixException e) {
                        cleanUp();
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onError(FenmetixException e) {
                cleanUp();
                callback.onError(e);
            }
        });
    }

    /**
     * Replaces the local entitlement set with the backend's list. On success all rows are deleted
     * before the new entries are inserted, so the table never mixes entitlements from two
     * responses. On error the existing rows are left untouched.
     */
    public void updateEntitlements(final GenericCallback callback){
        backend.getEntitlements(new GetEntitlementRequest(), new ResultCallback<GetEntitlementResponse>() {
            @Override
            public void onSuccess(GetEntitlementResponse result) {
                deleteAllEntitlementToken();
                insertEntitlementEntries(result.getEntries());
                callback.onSuccess();
            }

            @Override
            public void onError(FenmetixException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Returns the stored token only when now lies within notValidBefore..notValidAfter in epoch
     * milliseconds, with both bounds inclusive. For example, bounds 1000..2000 with now 2001 gives
     * null. A token inside its window is still rejected when the stored entitlements carry a
     * different auth token id. When no entitlements are stored, that check is skipped.
     */
    public AuthToken getValidAuthtoken(){
        AuthToken authToken = getAuthToken();
        long now = System.currentTimeMillis();
        if(authToken == null || now > authToken.getNotValidAfter() || now < authToken.getNotValidBefore()){
            LOG.debug("No valid Authtoken found: "+authToken);
            return null;
        }else{
            Long authTokenID = getEntitlementsAuthtokenId();
            if(authTokenID != null && authTokenID.longValue() != authToken.getId()){
                LOG.debug("Authtoken and entitelments are not matching: "+authToken+", entitlementsAuthtokenId: "+authTokenID);
                return null;
            }
            return authToken;
        }
    }

    /**
     * Loads all rows but reads the auth token id from the first one only, relying on
     * updateEntitlements filling the table from a single response. Returns null when the table is
     * empty.
     */
    private Long getEntitlementsAuthtokenId() {
        List<EntitlementToken> entitlementTokens =  getAllEntitlementToken();

        if(entitlementTokens.isEmpty()){
            return null;
        }
        EntitlementToken token = entitlementTokens.get(0);

        return token.getAuthTokenId();
    }

    /**
     * Hands back a valid stored token at once. Otherwise it generates a new key pair, registers
     * the encoded public key through updateDeviceData, refreshes entitlements, and only then
     * re-runs getValidAuthtoken, so the success result can still be null if the new token fails
     * those checks. A null key from generatePair ends with onError without contacting the backend.
     */
    public void getAuthTokenAndRenewAsync(final ResultCallback<AuthToken> callback) {
        final AuthToken authToken = getValidAuthtoken();
        if(authToken != null){
            callback.onSuccess(authToken);
        }else{
            LOG.debug("renew Authtoken");
            PublicKey publicKey = keyStoreManager.generatePair();
            if(publicKey == null){
                callback.onError(new FenmetixException("Cannot create public key!"));
                return;
            }
            this.updateDeviceData(publicKey.getEncoded(), new GenericCallback() {
                @Override
                public void onSuccess() {
                    LOG.debug("renew Authtoken received");
                    updateEntitlements(new GenericCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess(getValidAuthtoken());
                        }

                        @Override
                        public void onError(FenmetixException e) {
                            callback.onError(e);
                        }
                    });
                }

                @Override
                public void onError(FenmetixException e) {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Blocking wrapper around getAuthTokenAndRenewAsync. The semaphore starts with zero permits
     * and each callback releases one, so the caller waits until the chain finishes or 5 seconds
     * pass. Returns null on error, timeout or interruption. A result arriving after the timeout is
     * written into the array but is no longer returned.
     */
    @Override
    public AuthToken getAuthTokenAndRenew(){
        LOG.debug("getAuthTokenAndRenew");
        final Semaphore sem = new Semaphore(0);
        // A one-element array lets the anonymous callback hand back the result, since locals
        // captured by inner classes must be effectively final.
        final AuthToken[] returnToken = new AuthToken[1];
        getAuthTokenAndRenewAsync(new ResultCallback<AuthToken>() {
            @Override
            public void onSuccess(AuthToken result) {
                returnToken[0] = result;
                sem.release();
            }

            @Override
            public void onError(FenmetixException e) {
                sem.release();
            }
        });

        try {
            sem.tryAcquire(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return returnToken[0];
    }

    void deleteAuthToken(){
        sharedPrefsHelper.deleteAuthToken();
    }


    public void setDeviceResource(DeviceResource resource){
        sharedPrefsHelper.setDeviceResource(resource);
    }

    @Override
    public DeviceResource getDeviceResource(){
        return sharedPrefsHelper.getDeviceResource();
    }

    public void setUserResource(UserResource resource){
        sharedPrefsHelper.setUserResource(resource);
    }

    @Override
    public UserResource getUserResource(){
        return sharedPrefsHelper.getUserResource();
    }

    /**
     * Inserts each entry through one writable handle; insert skips entries DatabaseHelper cannot
     * convert. Existing rows stay, so replacing the set needs a prior delete, as
     * updateEntitlements does. An empty list changes nothing.
     */
    public void insertEntitlementEntries(List<GetEntitlementResponse.EntitlementResponseEntry> entries){
        SQLiteDatabase db = openWritable();

        for(GetEntitlementResponse.EntitlementResponseEntry entry : entries) {
            insert(entry, db);
        }
    }

    /**
     * Converts every row of the tokens table through DatabaseHelper and returns an empty list for
     * an empty table.
     */
    public List<EntitlementToken> getAllEntitlementToken() {
        SQLiteDatabase database = openRadable();

        List<EntitlementToken> entitlementTokens = new ArrayList<>();
        Cursor cursor = database.query(
                "tokens",
                allColumns,
                null,
                null,
                null,
                null,
                null);

        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EntitlementToken token = dbHelper.toEntitlementToken(cursor);
            entitlementTokens.add(token);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return entitlementTokens;
    }

    /**
     * Matches on the "id" column, not the "_id" row key. Returns null when no row matches and the
     * first row when several do.
     */
    EntitlementToken getEntitlementToken(long id) {
        SQLiteDatabase database = openRadable();
        Cursor cursor = database.query(
                "tokens",
                allColumns,
                "id="+id,
                null,
                null,
                null,
                null);

        EntitlementToken entitlementToken = null;
        if(cursor.moveToFirst()) {
            entitlementToken = dbHelper.toEntitlementToken(cursor);
        }
        // make sure to close the cursor
        cursor.close();
        return entitlementToken;
    }

    /**
     * Loads the rows matching the filter's application and service ids, then keeps at most the
     * filter's desired amount per application and service id pair, taking the earliest in cursor
     * order. For example, with desired amount 2 and three rows for one pair, the first two stay. A
     * desired amount of 0 keeps nothing here, unlike applyFilter, where 0 keeps everything. A
     * malformed interval filter throws FenmetixException from queryEntitlementTokens.
     */
    List<EntitlementToken> getEntitlementTokens(EntitlementFilter filter) throws FenmetixException {
        final List<EntitlementToken> entitlementTokens = new ArrayList<>();

        //get tokens from db
        Cursor cursor = queryEntitlementTokens(filter, openRadable());

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EntitlementToken token = dbHelper.toEntitlementToken(cursor);
            entitlementTokens.add(token);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();



        final List<EntitlementToken> entitlementTokensFiltered = new ArrayList<>();

        // for desired amount per entitlement
        for(EntitlementToken entitlementToken :  entitlementTokens){
            int amountPerEntitlement = 0; //number of entitlements
            // Counts the tokens already kept for the same pair by scanning the kept list once per
            // row.
            for(EntitlementToken t : entitlementTokensFiltered){
                if(entitlementToken.getApplicationId() == t.getApplicationId()
                        && entitlementToken.getServiceId() == t.getServiceId()){
                    amountPerEntitlement++;
                }
            }
            //if count smaller than desired number
            if(amountPerEntitlement<filter.getDesiredAmountPerEntitlement()){ //if desired reached no more entitlements with the same id
                entitlementTokensFiltered.add(entitlementToken);
            }
        }

        return entitlementTokensFiltered;
    }

    /**
     * Builds a resource-to-token map from the same filtered query, converting each row twice, once
     * as a resource and once as a token. No per-pair cap is applied here; applyFilter does that.
     * Because it is a HashMap, rows that yield equal resources overwrite one another.
     */
    public Map<EntitlementResource, EntitlementToken> getEntitlementTokenMap(EntitlementFilter filter) throws FenmetixException {
        //get tokens from db
        Map<EntitlementResource, EntitlementToken> entitlementTokens = new HashMap<>();
        Cursor cursor = queryEntitlementTokens(filter, openRadable());

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            entitlementTokens.put(dbHelper.toEntitlementResource(cursor), dbHelper.toEntitlementToken(cursor));
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return entitlementTokens;
    }

    /**
     * Deletes every row in tokens without condition.
     */
    public void deleteAllEntitlementToken(){
        SQLiteDatabase db = openWritable();
        db.delete("tokens", null, null);
    }


    /**
     * Converts the row whose "id" equals the token's id into a resource. Returns null when no row
     * matches.
     */
    EntitlementResource getEntitlementResource(EntitlementToken entitlementToken) {
        SQLiteDatabase database = openRadable();
        Cursor cursor = database.query(
                "tokens",
                allColumns,
                "id="+entitlementToken.getId(),
                null,
                null,
                null,
                null);

        EntitlementResource resource = null;
        if(cursor.moveToFirst()) {
            resource = dbHelper.toEntitlementResource(cursor);
        }
        // make sure to close the cursor
        cursor.close();
        return resource;
    }

    /**
     * For each resource, writes its transactions as Gson JSON into the transactions column of rows
     * with the same resourceId. Other columns stay as they are, and a resource without a matching
     * row updates nothing.
     */
    public void updateLocalEntitlements(List<EntitlementResource> entitlements){
        SQLiteDatabase db = openWritable();
        for(EntitlementResource entitlement:entitlements){
            ContentValues values = new ContentValues();
            values.put("transactions", new Gson().toJson(entitlement.getTransactions()));
            db.update("tokens", values, "resourceId = ?", new String[]{String.valueOf(entitlement.getResourceId())});
        }
    }

    /**
     * Same full-table read as getAllEntitlementToken, but each row is converted to a resource
     * instead of a token.
     */
    public List<EntitlementResource> getAllEntitlementResources() {
        SQLiteDatabase database = openRadable();

        List<EntitlementResource> entitlementResources = new ArrayList<>();
        Cursor cursor = database.query(
                "tokens",
                allColumns,
                null,
                null,
                null,
                null,
                null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EntitlementResource entitlementResource = dbHelper.toEntitlementResource(cursor);
            entitlementResources.add(entitlementResource);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return entitlementResources;
    }

    /**
     * Wipes entitlement rows, the auth token, and the device and user resources. The client key,
     * public key and server public key preferences are not removed here.
     */
    public void cleanUp() {
        deleteAllEntitlementToken();
        deleteAuthToken();
        deleteDeviceResource();
        deleteUserResource();
    }


    /**************************************************************
     *
     *                              DB access
     *
     **************************************************************/
    private SQLiteDatabase openRadable() throws SQLException {
        return dbHelper.getReadableDatabase();
    }

    private SQLiteDatabase openWritable() throws SQLException {
        return dbHelper.getWritableDatabase();
    }

    private void deleteUserResource() {
        sharedPrefsHelper.deleteUserResource();
    }

    private void deleteDeviceResource() {
        sharedPrefsHelper.deleteDeviceResource();
    }

    private void insert(GetEntitlementResponse.EntitlementResponseEntry entry, SQLiteDatabase database) {
        ContentValues values = dbHelper.toContentValues(entry);
        if(values == null) {
            return;
        }
        database.insert("tokens", null, values);
    }

    /**
     * Builds the WHERE clause from the filter. INDIVIDUAL mode ORs the listed service ids inside
     * parentheses; for example, application 3 with ids 5 and 9 gives "application_id = 3 and
     * (service_id = 5 or service_id = 9) ". An empty list leaves only the application restriction,
     * matching every service. Any other mode is an inclusive interval that needs exactly two ids,
     * lower then upper, giving "application_id = 3 and service_id >= 5 and service_id <= 9";
     * otherwise FenmetixException with code 100 is thrown.
     */
    private Cursor queryEntitlementTokens(EntitlementFilter filter, SQLiteDatabase database) throws FenmetixException {
        String selection = "application_id = "+filter.getApplicationId();

        if(filter.getServiceIdFilterType() == EntitlementFilter.ServiceIdFilterType.INDIVIDUAL){
            if(!filter.getServiceIds().isEmpty()){
                StringBuilder sb = new StringBuilder(selection);
                // The first pass appends the opening parenthesis and later passes append " or ".
                // The closing parenthesis is added after the loop.
                String or = " and (";
                for(Long serviceID : filter.getServiceIds()) {
                    sb.append(or);
                    sb.append("service_id");
                    sb.append(" = ");
                    sb.append(serviceID.toString());
                    or = " or ";
                }
                selection = sb.toString() + ") ";
            }
        }else{
            if(filter.getServiceIds().size() != 2){
                throw new FenmetixException(100, ErrorCategory.DEVICE_ERROR, "Filter in INTERVAL Mode must have 2 serviceIds in list");
            }
            selection = selection + " and service_id >= " + filter.getServiceIds().get(0) +
                    " and service_id <= " +filter.getServiceIds().get(1);

        }

        return database.query(
                "tokens",
                allColumns,
                selection,
                null,
                null,
                null,
                null);
    }

    /**
     * Caps entries per application and service id pair at the filter's desired amount. Candidates
     * are visited in resource id order, so the smallest ids win. For example, desired 1 with
     * resources 4 and 2 for the same pair keeps only 2. A desired amount of 0 means no cap and
     * copies everything. The result is always sorted by resource id.
     */
    public static SortedMap<EntitlementResource, EntitlementToken> applyFilter(EntitlementFilter filter, Map<EntitlementResource, EntitlementToken> entitlements) {
        final SortedMap<EntitlementResource, EntitlementToken> returnEntitlements = new TreeMap<>(CMP_RES_ID);

        if(filter.getDesiredAmountPerEntitlement() == 0){
            returnEntitlements.putAll(entitlements);
            return returnEntitlements;
        }

        // Maps an application and service id pair to how many resources were kept for it. The pair
        // is a SimpleEntry, whose equals and hashCode compare both values.
        final Map<Map.Entry<Integer, Integer>, Integer> entitlementCountMap = new HashMap<>();
        final List<EntitlementResource> keys = new ArrayList<>(entitlements.keySet());
        Collections.sort(keys, CMP_RES_ID);

        for(EntitlementResource res : keys){
            //add applicationId, serviceId tuple to store number of entitlements per id
            final Map.Entry<Integer, Integer> key = new AbstractMap.SimpleEntry<>(Integer.valueOf(res.getApplicationId()),Integer.valueOf(res.getServiceId()));

            int amountPerEntitlement = 0;
            if(entitlementCountMap.containsKey(key)){ //is id in map
                amountPerEntitlement = entitlementCountMap.get(key);
            }

            //if desired number not reached
            if(amountPerEntitlement<filter.getDesiredAmountPerEntitlement()){
                //update cnt map and add to resources
                entitlementCountMap.put(key, ++amountPerEntitlement);
                returnEntitlements.put(res, entitlements.get(res));
            }
        }

        return returnEntitlements;
    }

    /**
     * Releases the database helper only; the shared preferences data is unaffected.
     */
    @Override
    public void close() throws IOException {
        dbHelper.close();
    }
}
