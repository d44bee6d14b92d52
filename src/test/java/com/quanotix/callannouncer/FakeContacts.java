/*
 * A ContentProvider, installed under the contacts authority, that answers every query with a
 * two-column cursor of DISPLAY_NAME and NUMBER. It ignores the projection, selection and sort
 * order. Tests call register before the code under test reads contacts. Inserts, updates and
 * deletes change nothing and report no rows.
 */
package com.quanotix.callannouncer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The phone's contacts for tests: one contact, Alice at 5550100. A phone lookup finds her only by
 * that number; the phone list holds her.
 */
public class FakeContacts extends ContentProvider {
	static final String NAME = "Alice", NUMBER = "5550100";

	static void register() {
		// Robolectric creates the provider and binds it to ContactsContract.AUTHORITY for the
		// current test, so contacts URIs resolve here.
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		// A phone_lookup URI ends with the number being looked up. It gets Alice's row only for
		// exactly 5550100, so "555-0100" gets an empty cursor. Any other path, such as the phone
		// list's, always gets the row.
		if (!uri.getPathSegments().get(0).equals("phone_lookup")
				|| uri.getLastPathSegment().equals(NUMBER)) {
			cursor.addRow(new Object[] { NAME, NUMBER });
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports the provider as loaded.
		return true;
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
