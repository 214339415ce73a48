/*
 * Binds a list of People to two-line rows from the platform's simple_list_item_2 layout, with the
 * name in the first line and the phone in the second. A row the list view recycles is reused, and
 * each item's id is its position.
 */
package com.obvelia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The contacts to pick a number from: name over number, one row each.
 */
public class UserContactsAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<People> users;

	public UserContactsAdapter(Context context, List<People> users) {
		this.inflater = LayoutInflater.from(context);
		this.users = users;
	}

	/**
	 * Only swaps the list; the list view redraws once notifyDataSetChanged is called.
	 */
	public void setUserList(List<People> users) {
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with the parent but without attaching takes the parent's layout params and
		// leaves adding the row to the list view.
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		People people = users.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(people.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(people.getPhone());
		return view;
	}
}
