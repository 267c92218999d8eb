/*
 * Shows a route's name, detail and town in three labels. The values are taken from public fields
 * that the caller sets on the fragment.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RuteDetailFragment  extends Fragment {
	
	private View rootView;
	public String nombreRuta;
	public String detalleRuta;
	public String poblacionRuta;
    
	@Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container,    
        Bundle savedInstanceState) {
        rootView = inflater.inflate(
            R.layout.activity_rute_detail, 
            container, 
            false);


      	
        // The fields are read only here, so they must be set before the view is created; later
        // changes are not shown.
        fillFields();
        return rootView;
	}
	
	
	private void fillFields(){
		TextView nombreRutaLabel = (TextView) rootView.findViewById(R.id.labelRuta);
      	TextView detalleRutaLabel = (TextView) rootView.findViewById(R.id.labelDetalle);
      	TextView poblacionRutaLabel = (TextView) rootView.findViewById(R.id.labelPoblacion);
      	
      	nombreRutaLabel.setText(nombreRuta);
      	detalleRutaLabel.setText(detalleRuta);
      	poblacionRutaLabel.setText(poblacionRuta);
	}
}
