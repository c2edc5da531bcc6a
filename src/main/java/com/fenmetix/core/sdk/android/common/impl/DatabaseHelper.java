/*
 * Maps entitlement data to and from rows of one SQLite table, "tokens", in the file tokens.db. The
 * constructor passes the file name and schema version to SQLiteOpenHelper, which calls onCreate
 * for a new file and onUpgrade when the stored version is older; upgrading drops and recreates the
 * table. toContentValues flattens one server response entry into the values for one row.
 * toEntitlementToken and toEntitlementResource rebuild the two model objects from a cursor
 * positioned on such a row. Transactions and resource properties are stored as Gson JSON text,
 * while token fields each get their own column.
 */
package com.fenmetix.core.sdk.android.common.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenmetix.core.internal.messages.json.GetEntitlementResponse;
import com.fenmetix.core.internal.token.EntitlementToken;
import com.fenmetix.core.internal.token.TokenHelper;
import com.fenmetix.core.sdk.common.model.EntitlementResource;
import com.fenmetix.core.sdk.common.model.TransactionResource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * The table name is shared by the create and drop statements and by callers that query or
     * insert rows.
     */
    static final String TABLE_TOKEN = "tokens";

    /**
     * "_id" is the local autoincrement row key, while "id" holds the token's own id, so the two
     * can differ for the same row.
     */
    static final String COLUMN_ID = "_id";
    static final String COLUMN_TOKEN_ID = "id";
    static final String COLUMN_VERSION = "version";
    /**
     * start and stop hold the token's notValidBefore and notValidAfter. The notValidBefore and
     * notValidAfter columns below hold the resource's own validity window instead.
     */
    static final String COLUMN_START = "start";
    static final String COLUMN_STOP = "stop";
    public static final String COLUMN_NOT_VALID_BEFORE = "notValidBefore";
    public static final String COLUMN_NOT_VALID_AFTER = "notValidAfter";

    static final String COLUMN_TYPE = "type";
    static final String COLUMN_AUTH_TOKEN_ID = "authtokenid";
    static final String COLUMN_APPLICATION_ID = "application_id";
    static final String COLUMN_SERVICE_ID = "service_id";
    static final String COLUMN_ISSUER_ID = "issuer_id";
    static final String COLUMN_APPLICATION_DATA = "applicationdata";
    static final String COLUMN_PROPERTIES = "properties";
    static final String COLUMN_SIGNATURE = "signature";

    /**
     * These three columns hold resource data: the resource id string and two JSON texts produced
     * by Gson.
     */
    static final String COLUMN_RESOURCE_ID = "resourceId";
    static final String COLUMN_TRANSACTIONS = "transactions";
    static final String COLUMN_PROPERTIES_RESOURCE = "properties_resource";


    /**
     * The token id, version, start, notValidAfter, type and signature columns are NOT NULL, so an
     * insert without them fails. Because onCreate runs only for a new file, any change to this
     * string also needs a higher DATABASE_VERSION.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_TOKEN + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_TOKEN_ID + " integer not null, " +
            COLUMN_VERSION + " text not null, " +
            COLUMN_START + " text not null, " +
            COLUMN_STOP + " text, " +
            COLUMN_NOT_VALID_BEFORE + " text, " +
            COLUMN_NOT_VALID_AFTER + " text not null, " +
            COLUMN_TYPE + " text not null, " +
            COLUMN_AUTH_TOKEN_ID + " text, " +
            COLUMN_APPLICATION_ID + " text, " +
            COLUMN_SERVICE_ID + " text, " +
            COLUMN_ISSUER_ID + " text, " +
            COLUMN_APPLICATION_DATA + " text, " +
            COLUMN_SIGNATURE + " text not null, " +
            COLUMN_PROPERTIES + " text, " +
            COLUMN_RESOURCE_ID + " text, " +
            COLUMN_TRANSACTIONS + " text, " +
            COLUMN_PROPERTIES_RESOURCE + " text);";

    private static final String DATABASE_NAME = "tokens.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 9;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper calls this only when the database file has no schema yet.
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table is absent. onCreate then rebuilds
        // it empty, so no rows survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKEN);
        onCreate(db);
    }

    /**
     * The cursor must be positioned on a row that has all of these columns; getColumnIndex returns
     * -1 for a missing one, and the getter then fails. Type and version are narrowed to byte, so a
     * stored 300 would come back as 44.
     */
    EntitlementToken toEntitlementToken(Cursor cursor) {
        EntitlementToken entitlementToken = new EntitlementToken();

        entitlementToken.setType((byte) cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        entitlementToken.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_TOKEN_ID)));
        entitlementToken.setIssuerId(cursor.getInt(cursor.getColumnIndex(COLUMN_ISSUER_ID)));
        // toContentValues writes notValidAfter to stop and notValidBefore to start, so this
        // crossed reading restores each value to its own field.
        entitlementToken.setNotValidAfter(cursor.getLong(cursor.getColumnIndex(COLUMN_STOP)));
        entitlementToken.setNotValidBefore(cursor.getLong(cursor.getColumnIndex(COLUMN_START)));
        entitlementToken.setProperties(cursor.getShort(cursor.getColumnIndex(COLUMN_PROPERTIES)));
        entitlementToken.setVersion((byte)cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION)));
        entitlementToken.setServiceId(cursor.getInt(cursor.getColumnIndex(COLUMN_SERVICE_ID)));
        entitlementToken.setApplicationId(cursor.getInt(cursor.getColumnIndex(COLUMN_APPLICATION_ID)));
        entitlementToken.setAuthTokenId(cursor.getLong(cursor.getColumnIndex(COLUMN_AUTH_TOKEN_ID)));


        // A null or zero-length blob leaves the token's application data unset instead of setting
        // an empty array.
        byte[] applicationData = cursor.getBlob(cursor.getColumnIndex(COLUMN_APPLICATION_DATA));

        if(applicationData != null && applicationData.length > 0) {
            entitlementToken.setApplicationData(applicationData);
        }

        entitlementToken.setSignature(cursor.getBlob(cursor.getColumnIndex(COLUMN_SIGNATURE)));

        return entitlementToken;
    }

    /**
     * Reads the same kind of row as toEntitlementToken. The validity values that remain come from
     * the notValidAfter and notValidBefore columns, because those setters run last.
     */
    EntitlementResource toEntitlementResource(Cursor cursor) {
        EntitlementResource resource = new EntitlementResource();

        resource.setNotValidAfter(cursor.getLong(cursor.getColumnIndex(COLUMN_STOP)));
        resource.setNotValidBefore(cursor.getLong(cursor.getColumnIndex(COLUMN_START)));
        resource.setNotValidAfter(cursor.getLong(cursor.getColumnIndex(COLUMN_NOT_VALID_AFTER)));
        resource.setNotValidBefore(cursor.getLong(cursor.getColumnIndex(COLUMN_NOT_VALID_BEFORE)));

        // The properties column holds the token's short properties field, which TokenHelper turns
        // into the resource's flags.
        resource.setFlags(TokenHelper.propertiesFieldToFlags(cursor.getShort(cursor.getColumnIndex(COLUMN_PROPERTIES))));
        resource.setServiceId(cursor.getInt(cursor.getColumnIndex(COLUMN_SERVICE_ID)));
        resource.setApplicationId(cursor.getInt(cursor.getColumnIndex(COLUMN_APPLICATION_ID)));
        resource.setResourceId(cursor.getString(cursor.getColumnIndex(COLUMN_RESOURCE_ID)));

        /*========================= begin - restore transactions ===============================*/

        Type transaction_type = new TypeToken<List<TransactionResource>>(){}.getType();

        // The TypeToken keeps the generic element type, so Gson builds TransactionResource objects
        // rather than generic maps from the JSON written by toContentValues.
        List<TransactionResource> transactions = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_TRANSACTIONS)), transaction_type );

        resource.setTransactions(transactions);

        /*=========================   end - restore transactions  ===============================*/

        /*========================= begin - restore properties ===============================*/
        Type properties_type = new TypeToken<HashMap<String,String>>(){}.getType();

        // Works the same way for the properties map, which toContentValues serialized with Gson.
        HashMap<String, String> ret = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTIES_RESOURCE)), properties_type);

        resource.setProperties(ret);

        /*=========================   end - restore properties ===============================*/

        byte[] applicationData = cursor.getBlob(cursor.getColumnIndex(COLUMN_APPLICATION_DATA));

        // As for the token, empty or missing application data is skipped rather than stored as an
        // empty array.
        if(applicationData != null && applicationData.length > 0) {
            resource.setApplicationDataRaw(applicationData);
        }

        return resource;
    }

    /**
     * Returns null when the entry carries no token, and the caller must handle that. Otherwise the
     * row combines token fields and resource fields, and the entry's resource must be non-null.
     */
    ContentValues toContentValues(GetEntitlementResponse.EntitlementResponseEntry entry) {

        EntitlementToken entitlementToken = entry.getEntitlementToken();

        if(entitlementToken == null) {
            return null; //no entitlement Token
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_VERSION, entitlementToken.getVersion());
        values.put(COLUMN_TOKEN_ID, entitlementToken.getId());
        values.put(COLUMN_START, entitlementToken.getNotValidBefore());
        values.put(COLUMN_STOP, entitlementToken.getNotValidAfter());
        // The type byte is widened to long here; toEntitlementToken narrows it back with getInt
        // and a byte cast.
        values.put(COLUMN_TYPE, (long) entitlementToken.getType());
        values.put(COLUMN_APPLICATION_ID, entitlementToken.getApplicationId());
        values.put(COLUMN_SERVICE_ID, entitlementToken.getServiceId());

        // When there is no application data, the column is left out and stays NULL, which both
        // readers treat as absent.
        if(entitlementToken.getApplicationData()!=null) {
            values.put(COLUMN_APPLICATION_DATA, entitlementToken.getApplicationData());
        }

        values.put(COLUMN_AUTH_TOKEN_ID, entitlementToken.getAuthTokenId());
        values.put(COLUMN_ISSUER_ID, entitlementToken.getIssuerId());
        values.put(COLUMN_SIGNATURE, entitlementToken.getSignature());
        values.put(COLUMN_PROPERTIES, entitlementToken.getProperties());

        values.put(COLUMN_RESOURCE_ID, entry.getEntitlementResource().getResourceId());

        // These resource dates fill the nullable notValidBefore and the NOT NULL notValidAfter
        // column, not start and stop.
        values.put(COLUMN_NOT_VALID_BEFORE, entry.getEntitlementResource().getNotValidBefore());
        values.put(COLUMN_NOT_VALID_AFTER, entry.getEntitlementResource().getNotValidAfter());

        /*=========================   begin - serialize transactions ===============================*/
        values.put(COLUMN_TRANSACTIONS, new Gson().toJson(entry.getEntitlementResource().getTransactions()));
        /*=========================   end - serialize transactions ===============================*/

        values.put(COLUMN_PROPERTIES_RESOURCE, new Gson().toJson(entry.getEntitlementResource().getProperties()));

        // The result is ready for an insert into TABLE_TOKEN; the _id column is assigned by
        // SQLite.
        return values;
    }

}
