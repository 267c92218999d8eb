/*
 * Binds products to list rows showing name, price and code, and lets a search text narrow the
 * rows. The constructor copies the given list once. filter clears the displayed list, which is the
 * same list handed to ArrayAdapter, refills it from that copy and tells the view to redraw.
 */
package com.syrotix.bridenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrotix.model.Producto;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/*Custom adapter to show products in a listview*/
public class Cell_Product_Adapter extends ArrayAdapter<Producto> {

	
	private final ArrayList<Producto> values;
	private final Context context;
	/**
	 * Copy of the full product list taken at construction; filter always searches this snapshot,
	 * so the displayed list can shrink and later be restored.
	 */
	private ArrayList<Producto> arraylist;

	public Cell_Product_Adapter(Context context, ArrayList<Producto> values) {
		super(context, R.layout.cell_producto, values);
		this.context = context;
		this.values = values;
		this.arraylist = new ArrayList<Producto>();
		this.arraylist.addAll(values);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cell_producto_recargado, parent, false);

			// configure view holder
			viewHolder = new ViewHolderItem();
			viewHolder.name = (TextView) convertView.findViewById(R.id.labelNombre);
			viewHolder.description = (TextView) convertView.findViewById(R.id.labelStockDeseado);
			viewHolder.productID 	= (TextView)convertView.findViewById(R.id.labelID);

			convertView.setTag(viewHolder);
		}
		else
		{
			// recycle view holder
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// update view
		Producto rowItem = values.get(position);
		if (rowItem != null)
		{
			viewHolder.name.setText(rowItem.getNombre());
			// "#.##" with a minimum of two fraction digits always yields two decimals, e.g. 1.5
			// becomes "1.50", shown as "1,50" once the dot is replaced.
			DecimalFormat df = new DecimalFormat("#.##");
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);

			viewHolder.description.setText(String.valueOf(df.format(rowItem.getPrecio())).replace(".", ","));
			viewHolder.productID.setText(String.valueOf(rowItem.getCodigo()));
		}			

		return convertView;
	}

	// Filters the list by product name or code
	public void filter(String charText) {
		// Lower-cased with the default locale, as the product fields are below, so matching
		// ignores case.
		charText = charText.toLowerCase(Locale.getDefault());
		values.clear();

		// Empty text restores every product; otherwise a product stays if its lower-cased name or
		// code text contains the query, e.g. "ab" keeps a product named "Cabra".
		if (charText.length() == 0) {
			values.addAll(arraylist);
		} 
		else 
		{
			for (Producto wp : arraylist) 
			{
				if (wp.getNombre().toLowerCase(Locale.getDefault()).contains(charText) || 
						wp.getCodigo().toString().toLowerCase(Locale.getDefault()).contains(charText)) 
					values.add(wp);
			}
		}
		// Needed because values was changed directly, so the list view would not otherwise redraw.
		notifyDataSetChanged();
	}

	static class ViewHolderItem {
		TextView name;
		TextView description;
		TextView productID;
	}

}
