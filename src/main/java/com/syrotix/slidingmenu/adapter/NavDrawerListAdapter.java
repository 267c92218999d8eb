/*
 * Adapts a list of NavDrawerItem to side-menu rows: getView reuses or inflates a drawer_list_item
 * row and shows the item's title with its icon on the left.
 */
package com.syrotix.slidingmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrotix.bridenix.R;
import com.syrotix.slidingmenu.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the side menu: the option's icon beside its title.
 */
public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

	/**
	 * Kept to reach the LayoutInflater service when a row must be built.
	 */
	private final Context context;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		super(context, R.layout.drawer_list_item, navDrawerItems);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a missing one is inflated, with the parent
		// supplying layout params but without attaching to it.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		NavDrawerItem item = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(item.getTitle());
		title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
		return convertView;
	}
}
