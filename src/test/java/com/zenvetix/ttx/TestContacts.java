/*
 * A ContentProvider registered under the contacts authority answers the app's queries from a
 * static list. A query on a contacts path returns one row per added contact; a query on any other
 * path returns the phone or the email of the single contact named in its selection. install must
 * run before add and before the app queries, because it empties the list whenever the application
 * has changed.
 */
package com.zenvetix.ttx;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's address book: a contacts provider of the authority the app reads, holding the
 * contacts a test or a run adds (a name, a phone number, an email or none).
 */
public class TestContacts extends ContentProvider {

    /**
     * Each entry is {name, phone, email}, and its list position plus one serves as the contact's
     * id in every cursor.
     */
    private static final List<String[]> CONTACTS = new ArrayList<String[]>();

    /**
     * This is the application the provider was last registered in. Robolectric gives each test a
     * new application, so the first install of a test registers the provider again and empties the
     * list.
     */
    private static Application installedIn;

    /** Registers an empty address book for the app, unless it has one already. */
    public static void install() {
        if (installedIn == RuntimeEnvironment.getApplication()) {
            return;
        }
        installedIn = RuntimeEnvironment.getApplication();
        CONTACTS.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(TestContacts.class).create(info);
    }

    public static void add(String name, String phone, String email) {
        CONTACTS.add(new String[] {name, phone, email});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String path = uri.getPath();
        if (path.endsWith("/contacts")) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            for (int i = 0; i < CONTACTS.size(); i++) {
                // HAS_PHONE_NUMBER is 1 only when a phone was given. For example, the second
                // contact added, if it has a phone, becomes the row {2, 1, name}.
                cursor.addRow(new Object[] {i + 1, CONTACTS.get(i)[1] == null ? 0 : 1, CONTACTS.get(i)[0]});
            }
            return cursor;
        }
        // The app asks for one contact's rows: "contact_id = <id>".
        int index = Integer.parseInt(selection.replaceAll("\\D", "")) - 1;
        // Paths ending in /phones read the phone column, and every other data path reads the email
        // column.
        int column = path.endsWith("/phones") ? 1 : 2;
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DATA1});
        // A contact without that value gets an empty cursor rather than a row holding null.
        if (CONTACTS.get(index)[column] != null) {
            cursor.addRow(new Object[] {index + 1, CONTACTS.get(index)[column]});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
