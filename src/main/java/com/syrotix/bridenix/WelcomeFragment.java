/*
 * Shows the welcome screen with the saved login name and handles all of its button clicks in one
 * listener on the fragment. Entering and logging out both ask MainActivity to switch screens by a
 * menu code.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class WelcomeFragment extends Fragment implements View.OnClickListener {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View rootView = inflater.inflate(R.layout.activity_welcome, container, false);


    	// The key "login" must match the one used when the user is saved, or else user becomes
    	// the empty string.
    	String user = getActivity().getPreferences(Context.MODE_PRIVATE).getString("login", "");
    	
    	TextView mensajeBienvenida = (TextView) rootView.findViewById(R.id.bienvenida);

    	// The label and the name are joined with no separator, so any spacing must be part of the
    	// label text. With no saved login, only the label is shown.
    	mensajeBienvenida.setText(getResources().getString(R.string.labelWelcome)+""+user);
    	Log.v("test", getResources().getString(R.string.labelWelcome)+""+user);
    	Button entrarButton = (Button) rootView.findViewById(R.id.botonEntrar);

    	entrarButton.setOnClickListener(this);

    	Button logoutButton = (Button) rootView.findViewById(R.id.BotonLogout);

    	logoutButton.setOnClickListener(this);

    	Button optionsButton = (Button) rootView.findViewById(R.id.botonOptions);    
    	
    	optionsButton.setOnClickListener(this);
    	
    	Button scannerButton = (Button) rootView.findViewById(R.id.botonScanner);
    	
    	scannerButton.setOnClickListener(this);
    	
    	return rootView;
	}
	

	public void onClick(View v) {

		Log.v("test", "onClick");
		
		switch (v.getId()) {
		case R.id.botonEntrar:
			// The enter button opens the current route. The options and scanner buttons have no
			// case and do nothing.
			((MainActivity) getActivity()).mostrarPantalla(Globals.E_MENU_PRINCIPAL.RUTA_ACTUAL.getCode());
			break;

		case R.id.BotonLogout:
			logout();
			break;
		}
	}
	
	
	/**
	 * MainActivity's logout runs first, and only then is the login screen requested, so that
	 * screen appears after logout has been handled.
	 */
	public void logout(){
		((MainActivity) getActivity()).logout();  
		((MainActivity) getActivity()).mostrarPantalla(Globals.E_MENU_PRINCIPAL.LOGIN_APP.getCode());
	}

}
