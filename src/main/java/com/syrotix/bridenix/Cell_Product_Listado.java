/*
 * Binds machine selections to list rows showing the product name, the selection id and two prices,
 * getPrecio and getPrecioTarjeta, each with two decimals and a comma separator. Every call
 * inflates a new row instead of reusing convertView, so styling set on one row, such as the red
 * name for "DESCONOCIDO", cannot carry over to another row.
 */
package com.syrotix.bridenix;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotix.model.SeleccionMaquina;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*Custom adapter to show machine selections in a listview*/
public class Cell_Product_Listado extends ArrayAdapter<SeleccionMaquina> {


	private final ArrayList<SeleccionMaquina> values;
	/**
	 * Overwritten with each row's position as it is bound, so it holds the position of the last
	 * row drawn.
	 */
	private int position = 0;
	private final Context context;
	private boolean dialogoAbierto;
	private final ArrayAdapter<SeleccionMaquina> adapter;
	private long idMaquinaEnProgreso;


	public Cell_Product_Listado(Context context, ArrayList<SeleccionMaquina> values) {
		super(context, R.layout.cell_rute, values);
		this.context = context;
		this.values = values;
		dialogoAbierto = false;
		adapter = this;		
	}

	public void setIdMaquinaEnProgreso(long id){
		idMaquinaEnProgreso = id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.cell_producto_listado, parent, false);

		// configure view holder
		viewHolder = new ViewHolderItem();
		viewHolder.name = (TextView) convertView.findViewById(R.id.labelNombre);
		viewHolder.id = (TextView) convertView.findViewById(R.id.labelID);
		viewHolder.precio = (TextView) convertView.findViewById(R.id.labelPrecio);
		viewHolder.precioTarjeta = (TextView) convertView.findViewById(R.id.labelPrecioTarjeta);
		viewHolder.lyParent = (LinearLayout) convertView.findViewById(R.id.lyParent);


		convertView.setTag(viewHolder);

		// update view
		SeleccionMaquina rowItem = values.get(position);
		if (rowItem != null)
		{
			this.position = position;

			// Only the name "DESCONOCIDO" turns red; other names keep the layout's default color
			// because the row is freshly inflated.
			if(rowItem.getNombreProducto().equals("DESCONOCIDO"))
				viewHolder.name.setTextColor(Color.RED);
			
			viewHolder.name.setText(rowItem.getNombreProducto());
			viewHolder.id.setText(String.valueOf(rowItem.getIdSeleccion()));

			DecimalFormat df = new DecimalFormat("#.##");
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			
			// A price of 2 shows "2,00" and 1.5 shows "1,50"; the card price is formatted the same
			// way.
			viewHolder.precio.setText(String.valueOf(df.format(rowItem.getPrecio()) ).replace(".", ","));
			viewHolder.precioTarjeta.setText(String.valueOf(df.format(rowItem.getPrecioTarjeta()) ).replace(".", ","));
		}			

		return convertView;
	}


	/**
	 * Child views of one row; a new holder is built for every row.
	 */
	static class ViewHolderItem {
		TextView name;
		TextView id;
		TextView precio;
		TextView precioTarjeta;
		LinearLayout lyParent;
	}

}
