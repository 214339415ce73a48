/*
 * Lets the user pick a phone number from the device contacts and returns it to the calling screen.
 * onCreate loads every contact's numbers into peopleList, pads the list with blank entries to at
 * least MIN_ICONS rows, and shows it through the adapter. Typing in the filter box builds a new
 * matching, padded list and hands it to the same adapter. Tapping a row that has a number returns
 * that number as the user_number extra with result code 109988 and closes the screen.
 */
package com.obvelia;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectUserNumberActivity extends GuGuBaseActivity {

	private SelectUserNumberActivity context = this;
	private UserContactsAdapter adapter;
	private static final int MIN_ICONS = 10;
	private List<People> peopleList = new ArrayList<People>();
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		View mainView = LayoutInflater.from(this).inflate(R.layout.select_user_contacts, null);
		setContentView(mainView);
		EditText et = (EditText) mainView.findViewById(R.id.filter_number);
		et.addTextChangedListener(new Watcher());
		// This call must come before setAdapter, because readUserContacts is what creates the
		// adapter.
		readUserContacts();
		ListView listView = (ListView) mainView.findViewById(R.id.userContatcsListView);
		listView.setAdapter(adapter); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
					if (position < adapter.getCount()) {
						People people = (People)adapter.getItem(position);
						// Blank padding rows have an empty phone, so tapping them does nothing.
						if (!people.getPhone().equalsIgnoreCase("")) {
							Intent intent = new Intent();
							intent.putExtra("user_number", people.getPhone());
							context.setResult(109988, intent);
							context.finish(); 
						}
					}
			}
			
		});
	} 
	
	private String[] columns =  new String[]{ Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID }; 
	private void readUserContacts() {  
		if (peopleList != null){ 
			peopleList.clear(); 
		}
		ContentResolver reContentResolverol = getContentResolver();
		Uri contactData = ContactsContract.Contacts.CONTENT_URI; 
		Cursor cursor = reContentResolverol.query(contactData, null, null, null, null);  
		while (cursor.moveToNext()) {  
			int Id_col =  cursor.getColumnIndex(columns[0]); 
			int DISPLAY_NAME_col = cursor.getColumnIndex(columns[1]);  
			int contactID_col = cursor.getInt(Id_col);   
			String DISPLAY_NAME_str = cursor.getString(DISPLAY_NAME_col);  
			// Phone rows are fetched by contact ID, and one People is added per number. A contact
			// with two numbers therefore appears twice, and a contact with no number does not
			// appear at all.
			Cursor phones = reContentResolverol.query(Phone.CONTENT_URI,null, columns[3] + "=" + contactID_col, null, null);  
			while (phones.moveToNext()) {  
				int phoneFieldColumnIndex = phones.getColumnIndex(columns[2]);   
				String phoneNumber = phones.getString(phoneFieldColumnIndex);
				People user = new People(DISPLAY_NAME_str, phoneNumber);
				peopleList.add(user);
			}   
			phones.close();
		} 
		// Pads the list to MIN_ICONS rows; for example, 3 numbers get 7 blank entries added.
		if (peopleList.size() < MIN_ICONS) {
			int delta = MIN_ICONS - peopleList.size();
			for (int i = 0; i < delta; i++) {
				People people = new People("", "");
				peopleList.add(people);
			}
		}
		adapter = new UserContactsAdapter(context, peopleList);  
		cursor.close();
	}
	
	class Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
			String aa = s.toString();
			// the filter text is matched literally, not as a regular expression
			Pattern p = Pattern.compile(Pattern.quote(aa));
			List<People> we = new ArrayList<People>();
			for (int i = 0;i<peopleList.size();i++) {
				People pp = peopleList.get(i);
				// Name and phone are joined into one string, so the filter can match either part,
				// or text that spans the join.
				Matcher matcher = p.matcher(pp.getName() + pp.getPhone());  
				if(matcher.find()) {
					we.add(pp);
				}
			} 
			// With an empty filter every entry matches, padding included. Otherwise the blank rows
			// drop out and fresh padding is added here.
			if (we.size() < MIN_ICONS) {
				int delta = MIN_ICONS - we.size();
				for (int i = 0; i < delta; i++) {
					People people = new People("", "");
					we.add(people);
				}
			}
			adapter.setUserList(we);
			adapter.notifyDataSetChanged();
		}
	}
}
