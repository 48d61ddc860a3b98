/*
 * Keeps a local SQLite store with three tables: the signed-in user's profile, recorded body
 * details, and ligature measurements linked to a body through a body_id column. SQLiteOpenHelper
 * creates the tables on first open and rebuilds them when the version rises. Every public method
 * opens the database, runs one operation and closes it again, so no connection is held between
 * calls. The readers return a map keyed by column name, built by reading cursor columns by
 * position in the order onCreate declares them; the map is empty when no row matches.
 */
package com.obnovia.oada.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG =  DatabaseHandler.class.getSimpleName();


    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "oada";

    // Table names
    private static final String TABLE_USER = "users";
    private static final String TABLE_BODY = "body_details";
    private static final String TABLE_LIG = "ligature";

    // users Table Columns names
    private static final String USERS_ID = "id";
    private static final String USERS_FIRSTNAME = "firstname";
    private static final String USERS_LASTNAME = "lastname";
    private static final String USERS_MOBILE = "mobile";
    private static final String USERS_GENDER = "gender";
    private static final String USERS_EMAIL = "email";
    private static final String USERS_DOB = "dob";
    private static final String USERS_SPECIALTY = "specialty";
    private static final String USERS_HOSPITAL = "hospital";
    private static final String USERS_UID = "uid";
    private static final String USERS_REGISTERED_AT = "register_time";

    // body table columns
    private static final String BODY_ID = "id";
    /**
     * The order of these body columns matches the CREATE statement and cursor indexes 0 to 12 in
     * getBodyDetails.
     */
    private static final String BODY_FIRSTNAME = "firstname";
    private static final String BODY_LASTNAME = "lastname";
    private static final String BODY_AGE = "age";
    private static final String BODY_GENDER = "gender";
    private static final String BODY_LENGTH = "length";
    private static final String BODY_WEIGHT = "weight";
    private static final String BODY_PMR = "pmr";
    private static final String BODY_DATE = "date";
    private static final String BODY_L_MATERIAL = "ligature_material";
    private static final String BODY_HISTORY = "history";
    private static final String BODY_P_O = "place_occurrence";
    private static final String BODY_HANG = "hanged";

    // ligature table columns
    private static final String LIG_ID = "id";
    /**
     * The ten measurement columns follow the CREATE order, which getLigatureDetails reads as
     * cursor indexes 1 to 10.
     */
    private static final String LIG_A1L1 = "A1L1";
    private static final String LIG_A2L2 = "A2L2";
    private static final String LIG_A1E1 = "A1E1";
    private static final String LIG_A2E2 = "A2E2";
    private static final String LIG_CAA = "CAA";
    private static final String LIG_CL = "CL";
    private static final String LIG_LL1 = "LL1";
    private static final String LIG_LL2 = "LL2";
    private static final String LIG_B1L1 = "B1L1";
    private static final String LIG_B2L2 = "B2L2";
    /**
     * Links a ligature row to a body row's id; both addLigature and getLigatureDetails match on
     * it.
     */
    private static final String LIG_LIG_OF = "body_id";

    public DatabaseHandler(Context context) {
        // Raising the version passed here makes the helper call onUpgrade on next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. The column order in each CREATE
     * statement is what the readers' numeric cursor indexes depend on, so adding or reordering a
     * column means shifting those indexes as well.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // user table create statement
        String CREATE_TABLE_USERS = "CREATE TABLE " + TABLE_USER + "("
                + USERS_ID + " INTEGER PRIMARY KEY," + USERS_FIRSTNAME + " TEXT,"
                + USERS_LASTNAME + " TEXT," + USERS_MOBILE + " TEXT,"
                + USERS_GENDER + " TEXT," + USERS_EMAIL + " TEXT UNIQUE,"
                + USERS_DOB + " DATE," + USERS_SPECIALTY + " TEXT,"
                + USERS_HOSPITAL + " TEXT," + USERS_UID + " TEXT,"
                + USERS_REGISTERED_AT + " DATETIME" + ")";

        // Every body field, including age, length and weight, is TEXT, so values come back exactly
        // as the strings that were stored.
        String CREATE_TABLE_BODY = "CREATE TABLE " + TABLE_BODY + "("
                + BODY_ID + " INTEGER PRIMARY KEY," + BODY_FIRSTNAME + " TEXT,"
                + BODY_LASTNAME + " TEXT," + BODY_AGE + " TEXT,"
                + BODY_GENDER + " TEXT," + BODY_LENGTH + " TEXT,"
                + BODY_WEIGHT + " TEXT," + BODY_PMR + " TEXT,"
                + BODY_DATE + " DATE," + BODY_L_MATERIAL + " TEXT,"
                + BODY_HISTORY + " TEXT," + BODY_P_O + " TEXT,"
                + BODY_HANG + " TEXT" + ")";

        // These columns are INTEGER while addLigature passes strings. SQLite type affinity stores
        // numeric-looking text as integers and keeps any other text as it is.
        String CREATE_LIGATURE_TABLE = "CREATE TABLE " + TABLE_LIG + "("
                + LIG_ID + " INTEGER PRIMARY KEY," + LIG_A1L1 + " INTEGER,"
                + LIG_A2L2 + " INTEGER," + LIG_A1E1 + " INTEGER,"
                + LIG_A2E2 + " INTEGER," + LIG_CAA + " INTEGER,"
                + LIG_CL + " INTEGER," + LIG_LL1 + " INTEGER,"
                + LIG_LL2 + " INTEGER," + LIG_B1L1 + " INTEGER,"
                + LIG_B2L2 + " INTEGER," + LIG_LIG_OF + " INTEGER" + ")";

        // The tables declare no foreign keys, so creation order does not matter and body_id is not
        // checked against body_details.
        db.execSQL(CREATE_TABLE_USERS);
        db.execSQL(CREATE_TABLE_BODY);
        db.execSQL(CREATE_LIGATURE_TABLE);

        Log.d(TAG, "All tables are created");
    }

    /**
     * Drops every table and recreates it, so any version bump discards all stored users, bodies
     * and ligatures.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BODY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIG);

        // Create tables again
        onCreate(db);
    }

    /**
     * Storing user details in database
     * */
    public void addUser(String firstname, String lastname, String mobile, String gender, String email, String specialty, String hospital, String dob, String uid, String created_at) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(USERS_FIRSTNAME, firstname); // Firstname
        values.put(USERS_LASTNAME, lastname); // LastName
        values.put(USERS_MOBILE, mobile); // Mobile no
        values.put(USERS_GENDER, gender); // Gender
        values.put(USERS_EMAIL, email); // Email Id
        values.put(USERS_DOB, dob); // Date of Birth
        values.put(USERS_SPECIALTY, specialty); // medical specialty
        values.put(USERS_HOSPITAL, hospital); // Hospital
        values.put(USERS_UID, uid); // Unique ID
        values.put(USERS_REGISTERED_AT, created_at); // Registered At

        // Inserting Row
        long id = db.insert(TABLE_USER, null, values);
        // insert returns the new row id, or -1 when the row is rejected, for example when a
        // repeated email hits the UNIQUE constraint; that value is what gets logged.
        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Storing body details in database
     * */
    public void addBody(String firstname, String lastname, String age, String gender, String length, String weight, String pmr, String date, String ligature_material, String history, String place_occurrence, String hanged) {
        // Each new row takes the next id, which getBodyDetails relies on to treat the highest id
        // as the latest body.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(BODY_FIRSTNAME, firstname); // Firstname
        values.put(BODY_LASTNAME, lastname); // LastName
        values.put(BODY_AGE, age); // age
        values.put(BODY_GENDER, gender); // Gender
        values.put(BODY_LENGTH, length); // length
        values.put(BODY_WEIGHT, weight); // weight
        values.put(BODY_PMR, pmr); // pmr no
        values.put(BODY_DATE, date); // date
        values.put(BODY_L_MATERIAL, ligature_material); // ligature material
        values.put(BODY_HISTORY, history); // history
        values.put(BODY_P_O, place_occurrence); // place occurrence
        values.put(BODY_HANG, hanged); // hanged

        // Inserting Row
        long id = db.insert(TABLE_BODY, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New body details inserted into sqlite: " + id);
    }

    /**
     * Storing ligature details in database, in place of any stored before for the same body
     * */
    public void addLigature(String a1l1, String a2l2, String caa, String cl, String ll1, String ll2, String b1l1, String b2l2, String ligature_of) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removing the body's earlier rows first keeps at most one ligature row per body_id, so
        // the single-row read in getLigatureDetails sees the newest values. Example: two calls
        // with ligature_of "7" leave only the second call's row.
        db.delete(TABLE_LIG, LIG_LIG_OF + "=?", new String[]{ligature_of});

        ContentValues values = new ContentValues();
        values.put(LIG_A1L1, a1l1);
        values.put(LIG_A2L2, a2l2);
        values.put(LIG_CAA, caa);
        values.put(LIG_CL, cl);
        values.put(LIG_LL1, ll1);
        values.put(LIG_LL2, ll2);
        values.put(LIG_B1L1, b1l1);
        values.put(LIG_B2L2, b2l2);
        values.put(LIG_LIG_OF, ligature_of);
        // Inserting Row
        long id = db.insert(TABLE_LIG, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New ligature added inserted into sqlite: " + id);
    }

    /**
     * Getting user data from database
     * */
    public HashMap<String, String> getUserDetails() {
        // Only the first row is read, and index 0 (id) is skipped, so the map holds the ten
        // profile columns. With an empty table the map comes back empty.
        HashMap<String, String> user = new HashMap<>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // moveToFirst fails on an empty result, so this count check is what keeps the reads from
        // touching an unpositioned cursor.
        if(cursor.getCount() > 0) {
            user.put(USERS_FIRSTNAME, cursor.getString(1));
            user.put(USERS_LASTNAME, cursor.getString(2));
            user.put(USERS_MOBILE, cursor.getString(3));
            user.put(USERS_GENDER, cursor.getString(4));
            user.put(USERS_EMAIL, cursor.getString(5));
            user.put(USERS_DOB, cursor.getString(6));
            user.put(USERS_SPECIALTY, cursor.getString(7));
            user.put(USERS_HOSPITAL, cursor.getString(8));
            user.put(USERS_UID, cursor.getString(9));
            user.put(USERS_REGISTERED_AT, cursor.getString(10));
        }
        // The cursor is closed before the database, since it reads through that connection.
        cursor.close();
        db.close();
        // return user data
        Log.d(TAG, "Fetching user from Sqlite: " + user.toString());
        return user;
    }

    /**
     * Getting the latest body data from database
     * */
    public HashMap<String, String> getBodyDetails() {
        HashMap<String, String> body = new HashMap<>();
        // Sorting by id descending with LIMIT 1 picks the most recently inserted body. Unlike
        // getUserDetails, id is included in the map so it can serve as the body_id for addLigature
        // and getLigatureDetails.
        String selectQuery = "SELECT  * FROM " + TABLE_BODY + " ORDER BY " + BODY_ID + " DESC LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if(cursor.getCount() > 0) {
            body.put(BODY_ID, cursor.getString(0));
            body.put(BODY_FIRSTNAME, cursor.getString(1));
            body.put(BODY_LASTNAME, cursor.getString(2));
            body.put(BODY_AGE, cursor.getString(3));
            body.put(BODY_GENDER, cursor.getString(4));
            body.put(BODY_LENGTH, cursor.getString(5));
            body.put(BODY_WEIGHT, cursor.getString(6));
            body.put(BODY_PMR, cursor.getString(7));
            body.put(BODY_DATE, cursor.getString(8));
            body.put(BODY_L_MATERIAL, cursor.getString(9));
            body.put(BODY_HISTORY, cursor.getString(10));
            body.put(BODY_P_O, cursor.getString(11));
            body.put(BODY_HANG, cursor.getString(12));
        }
        cursor.close();
        db.close();
        // return body data
        Log.d(TAG, "Fetching body info from Sqlite: " + body.toString());
        return body;
    }

    /**
     * Getting ligature data of a body from database
     * */
    public HashMap<String, String> getLigatureDetails(String b_id) {
        HashMap<String, String> ligature = new HashMap<>();
        // The id is bound as a query argument rather than concatenated into the SQL. Only the
        // first matching row is read, which is enough because addLigature keeps one row per body.
        String selectQuery = "SELECT  * FROM " + TABLE_LIG + " WHERE " + LIG_LIG_OF + "=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(b_id)});
        // Move to first row
        cursor.moveToFirst();
        if(cursor.getCount() > 0) {
            ligature.put(LIG_ID, cursor.getString(0));
            ligature.put(LIG_A1L1, cursor.getString(1));
            ligature.put(LIG_A2L2, cursor.getString(2));
            ligature.put(LIG_A1E1, cursor.getString(3));
            ligature.put(LIG_A2E2, cursor.getString(4));
            ligature.put(LIG_CAA, cursor.getString(5));
            ligature.put(LIG_CL, cursor.getString(6));
            ligature.put(LIG_LL1, cursor.getString(7));
            ligature.put(LIG_LL2, cursor.getString(8));
            ligature.put(LIG_B1L1, cursor.getString(9));
            ligature.put(LIG_B2L2, cursor.getString(10));
            ligature.put(LIG_LIG_OF, cursor.getString(11));
        }
        cursor.close();
        db.close();
        // return ligature data
        Log.d(TAG, "Fetching ligature info from Sqlite: " + ligature.toString());
        return ligature;
    }

    /**
     * Delete all rows of the users table
     * */
    public void deleteUsers() {
        // Empties the users table only; bodies and ligatures stay in place.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_USER, null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

}
