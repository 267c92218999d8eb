/*
 * Binds in-progress machines to list rows and turns taps on the row's buttons into fragment
 * navigation. Each bind inflates a fresh row and asks the readings data source held by
 * MainActivity for counts, scoped to this machine and the user given at construction. Those counts
 * pick the bolsaMonedas icon and the "bolsas leídas" label. When the row's own location is the
 * "Fuera de ruta" placeholder or empty, the location is taken from the machine master record.
 * Every button is tagged with the machine id, which onClick parses back to load data and build
 * arguments for the fragment that replaces frame_container.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.DAO.MaestroMaquinasDataSource;
import com.syrotix.DAO.MaquinasDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.MaquinaEnProgreso;
import com.syrotix.model.MaquinaMaestro;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*Custom adapter to show machines in progress in a listview*/
public class Cell_Machine_Progress extends ArrayAdapter<MaquinaEnProgreso> implements View.OnClickListener{


	private final ArrayList<MaquinaEnProgreso> values;
	private final Context context;
	private final FragmentManager fragmentManager;
	/**
	 * User id that scopes every readings query made by this adapter.
	 */
	private final long _idUsuario;
	private final MaquinasDataSource maquinasDataSource;	
	LecturasMaquinaDataSource lecturasMaquinaDataSource;
	/**
	 * Filled by leerLecturasDeDB just before onClick reads it; starts empty and keeps the last
	 * tapped machine's readings between clicks.
	 */
	ArrayList<LecturaMaquina> lecturas = new ArrayList<LecturaMaquina>();
	MaestroMaquinasDataSource maestroMaquinasDataSource;
	MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;



	public Cell_Machine_Progress(Context context, FragmentManager f, ArrayList<MaquinaEnProgreso> values, long idUsuario) {
		super(context, R.layout.cell_machine_progress, values);
		this.context = context;
		this.values = values;
		this.fragmentManager = f;	
		this._idUsuario = idUsuario;
		maquinasDataSource = new MaquinasDataSource(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
			// A new row is inflated on every call and convertView is ignored, so nothing from an
			// earlier binding carries over: icons, visibility and tags all start from the layout.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cell_machine_progress, parent, false);

			// configure view holder
			viewHolder = new ViewHolderItem();
			viewHolder.name = (TextView) convertView.findViewById(R.id.labelNombre);
			viewHolder.tipo = (TextView) convertView.findViewById(R.id.labelStockActual);
			viewHolder.description = (TextView) convertView.findViewById(R.id.labelStockDeseado);
			viewHolder.labelNumeroCogidos = (TextView) convertView.findViewById(R.id.labelNumeroCogidos);
			viewHolder.bolsaBilletes = (ImageView)convertView.findViewById(R.id.imageBilletes);
			viewHolder.bolsaMonedas = (ImageButton)convertView.findViewById(R.id.imageMonedas);	
			viewHolder.reponerButton = (TextView)convertView.findViewById(R.id.reponerButton);
			viewHolder.inventarioButton = (TextView)convertView.findViewById(R.id.inventarioButton);
			viewHolder.btnVisualizar = (ImageButton)convertView.findViewById(R.id.btnVisualizar);
			viewHolder.btnVisitarMaquina = (ImageButton)convertView.findViewById(R.id.btnVisitarMaquina);
			convertView.setTag(viewHolder);

		// update view
		MaquinaEnProgreso rowItem = values.get(position);
		if (rowItem != null)
		{
			lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource; 
			// Both counts cover readings not yet sent for this machine and user: one counts read
			// codes, the other counts available codes.
			int totalCodigosLeidos = lecturasMaquinaDataSource.obtenerNumeroCodigosLecturasLeidasYNoEnviadasMaquina(rowItem.getIdMaquina(), this._idUsuario);
			int totalCodigosDisponibles = lecturasMaquinaDataSource.obtenerNumeroCodigosLecturasDisponiblesYNoEnviadasMaquina(rowItem.getIdMaquina(), this._idUsuario);
			// Three read codes show "3 bolsas leídas"; with zero the label is hidden.
			if(totalCodigosLeidos > 0){
				viewHolder.labelNumeroCogidos.setText(totalCodigosLeidos  + " bolsas leídas");
				viewHolder.labelNumeroCogidos.setVisibility(View.VISIBLE);
			}
			else
				viewHolder.labelNumeroCogidos.setVisibility(View.GONE);
			// The ok icon shows when the counts match, e.g. 3 read of 3 available, and also 0 of
			// 0; 2 of 3 gives the nok icon.
			if(totalCodigosDisponibles == totalCodigosLeidos )
				viewHolder.bolsaMonedas.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bolsa_dinero_ok));
			else
				viewHolder.bolsaMonedas.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bolsa_dinero_nok));
			viewHolder.name.setText(String.format("%s - %s", Long.toString(rowItem.getMaquina().getId()), rowItem.getMaquina().getTipo()));
			// Two pending files give "2 ficheros"; a last reading adds ". Última lectura: " and
			// the formatted time.
			viewHolder.tipo.setText(rowItem.getFicherosPendientes() + " ficheros");
			// An empty last-reading value skips the suffix; otherwise the value is parsed as a
			// long, passed to Date as epoch milliseconds and formatted by getDate.
			if(!"".equals(rowItem.getUltimaLectura())){
				viewHolder.tipo.setText(viewHolder.tipo.getText().toString() + ". Última lectura: " + getDate(Long.valueOf(rowItem.getUltimaLectura())));
			}

			// The "Fuera de ruta" placeholder is replaced by the master record's location when
			// that is non-null and kept otherwise; an empty location takes the master's location
			// as is; any other value is shown unchanged.
			if (rowItem.getMaquina().getLocalizacion().equals("Fuera de ruta")){		
				maestroMaquinasDataSource = MainActivity.maestroMaquinasDataSource;		        	
				MaquinaMaestro MM = maestroMaquinasDataSource.getMaquina(rowItem.getMaquina().getId());				
				viewHolder.description.setText( (MM.getLocation() == null ? "Fuera de ruta" : MM.getLocation()));				
			}
			else if(rowItem.getMaquina().getLocalizacion().equals( "")){	
				maestroMaquinasDataSource = MainActivity.maestroMaquinasDataSource;		        	
				MaquinaMaestro MM = maestroMaquinasDataSource.getMaquina(rowItem.getMaquina().getId());				
				viewHolder.description.setText(MM.getLocation());	        	
			}
			else
				viewHolder.description.setText(String.format("%s", rowItem.getMaquina().getLocalizacion()));			

			// Hides the description line when the chosen location text is empty.
			if(viewHolder.description.getText().toString().length() == 0 )
				viewHolder.description.setVisibility(View.GONE);
			else
				viewHolder.description.setVisibility(View.VISIBLE);

			// A zero bill-bag amount dims bolsaBilletes to Globals.alphaImagenDesabilitada; any
			// other amount shows it fully opaque.
			if(values.get(position).getImporteBolsaBilletes() == 0 )
				viewHolder.bolsaBilletes.setAlpha(Globals.alphaImagenDesabilitada);
			else
				viewHolder.bolsaBilletes.setAlpha(1f);
			// With no pending files, bolsaMonedas is dimmed, hidden and tagged 0, and onClick
			// checks that tag to ignore taps; otherwise the icon is shown and tagged with the
			// machine id, and btnVisitarMaquina is hidden.
			if( values.get(position).getFicherosPendientes() == 0 ){
				viewHolder.bolsaMonedas.setAlpha(Globals.alphaImagenDesabilitada);
				viewHolder.bolsaMonedas.setTag(0);
				viewHolder.bolsaMonedas.setVisibility(View.GONE);
			}
			else{
				viewHolder.bolsaMonedas.setAlpha(1f);
				viewHolder.btnVisitarMaquina.setVisibility(View.GONE);
				viewHolder.bolsaMonedas.setVisibility(View.VISIBLE);
				viewHolder.bolsaMonedas.setTag(rowItem.getMaquina().getId());
			}

			// All the buttons share this adapter as their click listener; onClick tells them apart
			// by view id, and each tag carries the machine id.
			viewHolder.bolsaMonedas.setOnClickListener(this);
			viewHolder.reponerButton.setOnClickListener(this);
			viewHolder.btnVisualizar.setOnClickListener(this);
			viewHolder.btnVisitarMaquina.setOnClickListener(this);
			viewHolder.btnVisitarMaquina.setTag(rowItem.getMaquina().getId());

			viewHolder.btnVisualizar.setTag(rowItem.getMaquina().getId());
			viewHolder.reponerButton.setTag(rowItem.getMaquina().getId());
			viewHolder.inventarioButton.setOnClickListener(this);
			viewHolder.inventarioButton.setTag(rowItem.getMaquina().getId());
		}			

		return convertView;
	}
	

	/**
	 * Formats epoch milliseconds as day/month/year hour:minute:second in the default time zone,
	 * and returns "xx" if formatting throws.
	 */
	private String getDate(long timeStamp){
		String result = "xx";
		try{
			DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date netDate = (new Date(timeStamp));
			result = sdf.format(netDate);
		} catch (Exception ex) {
		}
		return result;
	}

	/*Handles a click on the cell buttons*/
	public void onClick(View v) {
		Log.v("test", "onClick");
		Bundle bundle = new Bundle();
		Fragment fragment;
		MaquinaEnProgreso maquina;
		switch (v.getId()) {
		case (R.id.imageMonedas):
			// The tag "0" marks a row with no pending files, so the tap does nothing.
			if (v.getTag().toString().equals( "0" )== false){
				//Load the unsent readings of this machine
				leerLecturasDeDB(Long.valueOf(v.getTag().toString()), _idUsuario);
				// Exactly one reading opens the scanner; with none (only other users' files) nothing
				// happens.
				if (lecturas.size() > 1 ){
					// More than one unsent reading opens LecturasFragment for the machine with
					// segment 2, instead of the scanner.
					LecturasFragment f = new LecturasFragment();
					Bundle args = new Bundle();
					args.putLong("idMaquina",  Long.valueOf(v.getTag().toString()));
					args.putInt("segmento", 2);
					f.setArguments(args);
					fragment = f;
				}	
				else{
					if (! lecturas.isEmpty())
						iniciarEscaneo( lecturas.get(0).getId());
					// Leaves the switch so the replace below runs only in the LecturasFragment
					// case, the only path where fragment has been assigned.
					break;
				}
				// Committed without addToBackStack, unlike the other buttons, so this transaction
				// adds no back-stack entry.
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			}
			break;	
		case (R.id.reponerButton):
			Log.d("test","onReponerClick" + v.getTag());
			RecargaFragment rf = new RecargaFragment();
			maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource; 
			// Looks up the in-progress record by the machine id in the tag; the record's machine
			// id, its own id and its comment become RecargaFragment's arguments.
			maquina = maquinasEnProgresoDataSource.getMaquinaEnProgreso(Long.parseLong(v.getTag().toString()));
			bundle.putLong("idMaquina", maquina.getIdMaquina());
			bundle.putLong("idMaquinaEnProgreso", maquina.getId());
			bundle.putString("comentario", maquina.getComentario());
			rf.setArguments(bundle);
			fragment = rf;
			if(fragment != null){
				// Added to the back stack so pressing back returns to this list.
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("tag").commit();
			}
			break;
		case (R.id.inventarioButton):
			Log.d("test","onInventarioClick" + v.getTag());
			// Uses the same lookup and arguments as the reponer button, but opens
			// InventarioFragment.
			InventarioFragment invf = new InventarioFragment();
			maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource; 
			maquina = maquinasEnProgresoDataSource.getMaquinaEnProgreso(Long.parseLong(v.getTag().toString()));
			bundle.putLong("idMaquina", maquina.getIdMaquina());
			bundle.putLong("idMaquinaEnProgreso", maquina.getId());
			bundle.putString("comentario", maquina.getComentario());
			invf.setArguments(bundle);
			fragment = invf;
			if(fragment != null){
				fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("tag").commit();
			}
			break;		
		case (R.id.btnVisualizar):
			maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource; 
			// Unlike the other buttons, this one passes segment 2 and an empty comment instead of
			// the stored comment.
			maquina = maquinasEnProgresoDataSource.getMaquinaEnProgreso(Long.parseLong(v.getTag().toString()));
			ListadoFragment listadoFragment = new ListadoFragment();
			bundle.putLong("idMaquina", maquina.getIdMaquina());
			bundle.putLong("idMaquinaEnProgreso", maquina.getId());
			bundle.putInt("segmento", 2);
			bundle.putString("comentario", "");
			listadoFragment.setArguments(bundle);
			fragment = listadoFragment;
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("tag").commit();
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * Opens ScannerFragment for a single reading, with tipo "monedas" and segment 2, and replaces
	 * frame_container without a back-stack entry.
	 */
	private void iniciarEscaneo(Long idLectura) {
			ScannerFragment f = new ScannerFragment();
    		Bundle args = new Bundle();
    		args.putLong("idLectura",  idLectura);
    		args.putString("tipo","monedas");
    		args.putInt("segmento", 2);
    		f.setArguments(args);
    		fragmentManager.beginTransaction().replace(R.id.frame_container, f).commit();

	}
	
	/**
	 * Replaces the lecturas field with the unsent readings for the machine and user; onClick reads
	 * it right after this call.
	 */
	private void leerLecturasDeDB(long IDmaquina, long IDusuario){
		lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource; 	
		lecturas = lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina( IDmaquina, IDusuario);
	}


	/**
	 * Child views of one row; a new holder is built on every getView call, since rows here are
	 * always freshly inflated.
	 */
	static class ViewHolderItem {
		TextView labelNumeroCogidos;
		TextView name;
		TextView tipo;
		TextView description;
		ImageView bolsaBilletes;
		ImageButton bolsaMonedas;
		TextView reponerButton;
		TextView inventarioButton;
		ImageButton btnVisualizar;
		ImageButton btnVisitarMaquina;
	}




}
