/*
 * Edits one user's working day, meaning the start and end times and which weekdays are worked,
 * stored as an AjustesUsuario through the static MainActivity.ajustesUsuarioDataSource.
 * onCreateView sets up the action bar and binds the widgets. It defaults the pickers to
 * 00:00–23:59, reads idUser from the arguments, then loads any saved settings and paints them over
 * the defaults. The save button turns the widgets into an "HH:mm" pair and a dash-separated day
 * string. It then creates or updates the record depending on whether the ajustesUsuario field is
 * already set, publishes the result to MainActivity.ajustesUsuario and asks the activity to set
 * the working-day alarms.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syrotix.DAO.AjustesUsuarioDataSource;
import com.syrotix.model.AjustesUsuario;

public class SettingsFragment extends Fragment{
		
	
	
	TimePicker tmpkInicio;
	TimePicker tmpkFin;
	ImageButton botonGuardar;
	CheckBox chkLunes;
	CheckBox chkMartes;
	CheckBox chkMiercoles;
	CheckBox chkJueves;
	CheckBox chkViernes;
	CheckBox chkSabado;
	CheckBox chkDomingo;
	Long idUser;
	/**
	 * Null until cargarAjustesUsuario finds a saved record or the first save creates one. Save
	 * uses it to choose between create and update.
	 */
	AjustesUsuario ajustesUsuario;
	
	AjustesUsuarioDataSource ajustesUsuarioDataSource;
	
	 @Override
     public void onCreate(Bundle icicle) {
		 super.onCreate(icicle);
	 }

	 
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


	    
	    View rootView =  inflater.inflate(R.layout.activity_settings, container, false);
	    
	    /* Activity Actionbar */
		this.getActivity().setTitle("AJUSTES DE USUARIO");
	    getActivity().getActionBar().setSubtitle("Jornada laboral");
	    ((MainActivity) this.getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
	    ((MainActivity) this.getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
	    ((MainActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    ((MainActivity) this.getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
	    ((MainActivity) this.getActivity()).getSupportActionBar().setLogo( new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	  
	    /* XML */
	    

		ajustesUsuarioDataSource = MainActivity.ajustesUsuarioDataSource;
		tmpkInicio = (TimePicker) rootView.findViewById(R.id.tmPkInicio);
		tmpkFin = (TimePicker) rootView.findViewById(R.id.tmPkFin);
		botonGuardar = (ImageButton) rootView.findViewById(R.id.botonGuardar);
		chkLunes = (CheckBox) rootView.findViewById(R.id.chkLunes);
		chkMartes = (CheckBox) rootView.findViewById(R.id.ckhMartes);
		chkMiercoles = (CheckBox) rootView.findViewById(R.id.chkMiercoles);
		chkJueves = (CheckBox) rootView.findViewById(R.id.chkJueves);
		chkViernes = (CheckBox) rootView.findViewById(R.id.chkViernes);
		chkSabado = (CheckBox) rootView.findViewById(R.id.chkSabado);
		chkDomingo = (CheckBox) rootView.findViewById(R.id.chkDomingo);
		
		// These defaults stay visible only when no saved settings exist; pintarAjustesUsuario
		// overwrites them otherwise.
		tmpkInicio.setIs24HourView(true);
		tmpkInicio.setCurrentHour(0);
		tmpkInicio.setCurrentMinute(0);
		tmpkFin.setIs24HourView(true);
		tmpkFin.setCurrentHour(23);
		tmpkFin.setCurrentMinute(59);
		// Bundle.getLong returns 0 when the "idUser" key is absent.
		idUser = this.getArguments().getLong("idUser");

		
		botonGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Built Monday to Sunday; for example, checking only Monday to Friday gives
            	// "1-1-1-1-1-0-0".
            	String diasLaborables = "";
            	String horaInicio = "";
            	String horaFin = "";
            	
            	/* Establecemos la cadena de días laborables
            	 * 
            	 * FORMATO: 1/0 por cada día de la semana (lunes a domingo), separados por '-'
            	*/
            	if(chkLunes.isChecked()){ diasLaborables+="1-";}else{diasLaborables+="0-";};
            	if(chkMartes.isChecked()){diasLaborables+="1-";}else{diasLaborables+="0-";};
            	if(chkMiercoles.isChecked()){diasLaborables+="1-";}else{diasLaborables+="0-";};
            	if(chkJueves.isChecked()){diasLaborables+="1-";}else{diasLaborables+="0-";};
            	if(chkViernes.isChecked()){diasLaborables+="1-";}else{diasLaborables+="0-";};
            	if(chkSabado.isChecked()){diasLaborables+="1-";}else{diasLaborables+="0-";};
            	if(chkDomingo.isChecked()){diasLaborables+="1";}else{diasLaborables+="0";};
            			
            	/* Formateamos las horas */
            	if(String.valueOf(tmpkInicio.getCurrentHour()).length()==1){
            		horaInicio+="0"+tmpkInicio.getCurrentHour()+":";
            	}else{
            		horaInicio+=tmpkInicio.getCurrentHour()+":";
            	};
            	if(String.valueOf(tmpkInicio.getCurrentMinute()).length()==1){
            		horaInicio+="0"+tmpkInicio.getCurrentMinute();
            	}else{
            		horaInicio+=tmpkInicio.getCurrentMinute();
            	};
            	if(String.valueOf(tmpkFin.getCurrentHour()).length()==1){
            		horaFin+="0"+tmpkFin.getCurrentHour()+":";
            	}else{
            		horaFin+=tmpkFin.getCurrentHour()+":";
            	};
            	if(String.valueOf(tmpkFin.getCurrentMinute()).length()==1){
            		horaFin+="0"+tmpkFin.getCurrentMinute();
            	}else{
            		horaFin+=tmpkFin.getCurrentMinute();
            	};

            	
            	/* Si ya se han grabado previamente los ajustes, actualizamos; si no, los creamos */
            	if(ajustesUsuario==null){
            		ajustesUsuario = new AjustesUsuario();
                	/* Incorporamos los datos al objeto ajustesUsuario*/
                    ajustesUsuario.setIdUsuario(idUser);                
                    ajustesUsuario.setHoraInicio(horaInicio);
                    ajustesUsuario.setHoraFin(horaFin);
                    ajustesUsuario.setDiasTrabajo(diasLaborables);
                    
                    /* Lo insertamos en BBDD */
                    ajustesUsuarioDataSource.create(ajustesUsuario);
            	}else{
                    // The same object is changed in place and then saved, so MainActivity receives
                    // the instance that was just written.
                    ajustesUsuario.setIdUsuario(idUser);                
                    ajustesUsuario.setHoraInicio(horaInicio);
                    ajustesUsuario.setHoraFin(horaFin);
                    ajustesUsuario.setDiasTrabajo(diasLaborables);
                    ajustesUsuarioDataSource.update(ajustesUsuario);
            	}
            	
            	/* Compartimos los ajustes actualizados con MainActivity */
            	MainActivity.ajustesUsuario = ajustesUsuario;
            	
            	/* Establecemos las alarmas de la jornada laboral */
            	((MainActivity) SettingsFragment.this.getActivity()).establecerAlarmasJornada();  
            	
            	/* Feedback visual para el usuario */
        		Toast.makeText(getActivity().getApplicationContext(),
        			"Ajustes de usuario actualizados", Toast.LENGTH_SHORT).show();
				                
            	
            }
 
        });
		
		
		/* Si hay ajustes previos, los pintamos*/
		if(cargarAjustesUsuario()!=null){
			pintarAjustesUsuario();
		}
        
		return rootView;
		
	}
	 
	
	/* Cargamos los ajustes de usuario existentes para el usuario identificado
	 * con idUser, en un objeto ajustesUsuario
	 */
	private AjustesUsuario cargarAjustesUsuario(){
		// Returns whatever the data source holds for idUser; a null result leaves the picker
		// defaults in place.
		ajustesUsuario = ajustesUsuarioDataSource.get(idUser);
		return ajustesUsuario;
	}
	
	
	private void pintarAjustesUsuario(){
		/* Mostramos las horas de jornada existentes en ajustesUsuario */
		String[] valores = ajustesUsuario.getHoraInicio().split(":");
		tmpkInicio.setCurrentHour(Integer.valueOf(valores[0]));
		tmpkInicio.setCurrentMinute(Integer.valueOf(valores[1]));
		
    	valores = ajustesUsuario.getHoraFin().split(":");
		tmpkFin.setCurrentHour(Integer.valueOf(valores[0]));
		tmpkFin.setCurrentMinute(Integer.valueOf(valores[1]));
		
		/* Mostramos el flag de días de trabajo */
    	valores = ajustesUsuario.getDiasTrabajo().split("-");
		if(valores[0].equals("1")){chkLunes.setChecked(true);};
		if(valores[1].equals("1")){chkMartes.setChecked(true);};
		if(valores[2].equals("1")){chkMiercoles.setChecked(true);};
		if(valores[3].equals("1")){chkJueves.setChecked(true);};
		if(valores[4].equals("1")){chkViernes.setChecked(true);};
		if(valores[5].equals("1")){chkSabado.setChecked(true);};
		// A six-field string such as "1-1-1-1-1-0" leaves Sunday unchecked.
		if(valores.length>6){if(valores[6].equals("1")){chkDomingo.setChecked(true);};}else{chkDomingo.setChecked(false);};
	
		
	}
	
	

	 

}
