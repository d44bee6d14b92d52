/*
 * Queries the contacts provider's phone rows for display name and number, sorted by name, and
 * fills contactsList with one ContactsItems per row, all unselected. That list is then bound to
 * the contacts ListView through an anonymous ArrayAdapter. Its getView fills one row per item and
 * writes each check box click back into the item's selected flag. The selections are kept only in
 * the ContactsItems objects of contactsList.
 */
package com.quanotix.callannouncer;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the phone's contacts, one ContactsItems row each with its name, number and a check box
 * bound to the item's selected flag.
 */
public class Contacts_Announcer extends Activity {
	ArrayList<ContactsItems> contactsList = new ArrayList<ContactsItems>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_announcer);

		// The projection fixes DISPLAY_NAME at column 0 and NUMBER at column 1, the indexes read
		// below. Rows are per phone number, so a contact with two numbers gives two list items.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		// query may return null, and then the list stays empty and the screen shows no rows.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contactsList.add(new ContactsItems(cursor.getString(0), cursor.getString(1), false));
			}
			cursor.close();
		}

		((ListView) findViewById(R.id.contacts_lv)).setAdapter(new ArrayAdapter<ContactsItems>(this,
				R.layout.contactsitems, contactsList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when the list offers one. Otherwise a new row is
				// inflated with attachToRoot false, because the ListView attaches the returned
				// view itself.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.contactsitems, parent, false);
				}
				final ContactsItems item = getItem(position);
				((TextView) convertView.findViewById(R.id.name_tv)).setText(item.getContactName());
				((TextView) convertView.findViewById(R.id.number_tv)).setText(item.getContactNumber());
				CheckBox selected_cb = (CheckBox) convertView.findViewById(R.id.selected_cb);
				// setChecked does not fire the click listener, so refreshing a reused row never
				// changes an item. The new listener, bound to this row's item, replaces the one
				// left from the row's previous item.
				selected_cb.setChecked(item.isSelected());
				selected_cb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						item.setSelected(((CheckBox) v).isChecked());
					}
				});
				return convertView;
			}
		});
	}
}
