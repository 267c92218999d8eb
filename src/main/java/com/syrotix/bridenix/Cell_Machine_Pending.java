/*
 * Binds machines to list rows that show the id and type on one line and the location on another,
 * and reuses recycled rows through a view holder kept as the row's tag. Each bound row's add
 * button carries the machine id as its tag and sends its clicks to this adapter. On an add click,
 * the id is stored as an in-progress machine, stamped with the current time in a pattern taken
 * from string resources. The listener shared by all instances is then called with onSwitch(1).
 */
package com.syrotix.bridenix;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrotix.DAO.MaestroMaquinasDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.model.Maquina;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Cell_Machine_Pending extends ArrayAdapter<Maquina> implements View.OnClickListener{
	
	private final ArrayList<Maquina> values;
	private final Context context;
	/**
	 * Static, so every instance shares the listener passed to the most recently constructed
	 * adapter.
	 */
	static CurrentRuteFragmentListener listener;
	MaestroMaquinasDataSource maestroMaquinasDataSource;
	MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;	
	

	public Cell_Machine_Pending(Context context,CurrentRuteFragmentListener i, ArrayList<Maquina> values) {
		super(context, R.layout.cell_machine_pending, values);
		this.context = context;
		this.values = values;
		listener = i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are cached in a holder; otherwise the cached holder is read back from the
		// tag, which saves repeated findViewById calls.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cell_machine_pending, parent, false);

			// configure view holder
			viewHolder = new ViewHolderItem();
			viewHolder.name = (TextView) convertView.findViewById(R.id.labelNombre);
			viewHolder.txtVisitada = (TextView) convertView.findViewById(R.id.txtVisitada);
			viewHolder.direccion = (TextView) convertView.findViewById(R.id.labelDireccion);
			viewHolder.addButton = (Button) convertView.findViewById(R.id.addButton);
			viewHolder.btnVisitarMaquina = (ImageButton) convertView.findViewById(R.id.btnVisitarMaquina);
			convertView.setTag(viewHolder);
		}
		else
		{
			// recycle view holder
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// update view
		Maquina rowItem = values.get(position);
		// A null item leaves a recycled row showing whatever was bound to it before.
		if (rowItem != null)
		{
			// Reads the shared data source from MainActivity on each bind.
			maestroMaquinasDataSource = MainActivity.maestroMaquinasDataSource; 
			// For example, id 42 with type "X" shows "42 - X".
			viewHolder.name.setText(String.format("%s - %s", Long.toString(rowItem.getId()), rowItem.getTipo()));
			
			viewHolder.direccion.setText(rowItem.getLocalizacion());
			viewHolder.direccion.setVisibility(View.VISIBLE);
			// Both buttons are hidden on every bind; the add button still gets its click handler
			// and id tag below.
			viewHolder.addButton.setVisibility(View.GONE);
			viewHolder.btnVisitarMaquina.setVisibility(View.GONE);
			viewHolder.addButton.setOnClickListener(this);
			// onClick reads this tag to learn which machine the tapped row holds.
			viewHolder.addButton.setTag(rowItem.getId());
		}			

		return convertView;
	}

	/*Handles a click on the cell buttons*/
	public void onClick(View v) {
		Log.v("test", "onClick");    
		switch (v.getId()) {
		case R.id.addButton:
			// The id is recovered from the tag's text and parsed as an int, so it must fit in int
			// range; the record is written before the listener is notified.
			addMaquina(Integer.parseInt(v.getTag().toString()));
			listener.onSwitch(1);
			Log.d("test","addClick" + v.getTag().toString());
			break;

		default:
			break;
		}
	}

	private void addMaquina(Integer idMaquina) {
		maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource; 
		try{
			// Any exception from formatting or from the insert is logged and swallowed, so onClick
			// still goes on to notify the listener.
			SimpleDateFormat df = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
			Date today = new Date();             
			String time = df.format(today);
			Log.d("test","Current Date Time : " + time);
			maquinasEnProgresoDataSource.createMaquinaEnProgreso(idMaquina, time);
		}
		catch(Exception ex){
			Log.d("Caught Exception: " + ex.getMessage(), ex.toString());
		}			
	}	


	/**
	 * Caches one row's child views so a recycled row can be rebound without looking them up again.
	 */
	static class ViewHolderItem {
		TextView txtVisitada;
		TextView name;
		TextView description;
		TextView direccion;
		Button addButton;
		ImageButton btnVisitarMaquina;
	}
}
