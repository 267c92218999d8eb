/*
 * Builds the "in progress" tab of the current route and caches its view after the first inflation.
 * On that first build it reads the machines in progress for the saved route from the shared data
 * source. It finalizes and drops each machine whose unsent readings all carry a bag code, and
 * shows the remaining machines through a list adapter. It counts the stored user's unprocessed
 * readings to label or hide the alert button, and highlights the second of three segmented radio
 * buttons. It wires buttons and horizontal swipes that replace this fragment with a neighbouring
 * tab, recording the active tab in the activity's segmentedActivated field.
 */
package com.syrotix.bridenix;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.MaquinaEnProgreso;

import java.util.ArrayList;
import java.util.Iterator;

// Fragment "Productos en Proceso de reposicionado"
@SuppressLint("SimpleDateFormat")
public class ProgressFragment extends Fragment implements View.OnClickListener, CurrentRuteFragmentListener{

	/**
	 * Cached after the first onCreateView, so later calls return the same view without rereading
	 * the database or rewiring listeners.
	 */
	private View rootView;
	public ListView list;
	TextView txtFicherosSinID;
	private FragmentManager fragmentManager;

	/**
	 * Set in onCreateView from the number of unprocessed readings for the stored user, and used
	 * only to decide the alert button's label and visibility.
	 */
	public int lecturasSinProcesar = 0;

	// Maquinas en Proceso
	ArrayList<MaquinaEnProgreso> maquinasEnProgreso = new ArrayList<MaquinaEnProgreso>();

    /**
     * Fetched from the static field on MainActivity on each use rather than created here, so all
     * fragments share one instance.
     */
    MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;

	LecturasMaquinaDataSource lecturasMaquinaDataSource;

	/**
	 * Stays null until setListener is called. onSwitch and both finishing buttons call it
	 * directly, so it must be set before they run. The swipe handler hands it on to each fragment
	 * it creates.
	 */
	public CurrentRuteFragmentListener listener = null;

	public void setListener(CurrentRuteFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSwitch(Integer pos) {
		Log.d("test", "onSwitch Progress");
		listener.onSwitch(pos);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_current_rute_progress, container, false);

			((MainActivity) getActivity()).setTitle("RUTA ACTUAL");
			((MainActivity) getActivity()).getActionBar().setSubtitle("Máquinas en progreso");
			((MainActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
			((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
			((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((MainActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
			((MainActivity) getActivity()).getSupportActionBar().setLogo(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));

			list = (ListView) rootView.findViewById(R.id.listview);
			txtFicherosSinID = (TextView) rootView.findViewById(R.id.txtFicherosSinID);

			// The link to readings without an ID is shown only when the activity's static list is
			// non-null and holds at least one entry.
			if ((MainActivity.maquinasSinID != null) && (MainActivity.maquinasSinID.size() > 0)) {
				txtFicherosSinID.setVisibility(View.VISIBLE);
			} else {
				txtFicherosSinID.setVisibility(View.GONE);
			}

			txtFicherosSinID.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

			    	// Opens the readings-without-ID screen with "segmento" set to 2 in the main
			    	// frame container, adding it to the back stack so Back returns here.
			    	LecturasSinIDFragment fragment = new LecturasSinIDFragment();
			    	FragmentManager fragmentManager = getFragmentManager();
			    	Bundle args = new Bundle();
			    	args.putInt("segmento", 2);
					fragment.setArguments(args);
			    	fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack( "tag" ).commit();

				}
			});

			SharedPreferences settings = ((MainActivity) getActivity()).getPreferences(Context.MODE_PRIVATE);
			// Falls back to 0 when no user has been stored.
			Long userId = settings.getLong("idReponedor", 0);

			// Must run before the adapter is built, because it replaces maquinasEnProgreso with a
			// new filtered list, and the adapter is given that list.
			leerMaquinasEnProgresoDeDB();

			Cell_Machine_Progress adapter = new Cell_Machine_Progress(getActivity().getApplicationContext(), getFragmentManager(), maquinasEnProgreso, userId);
			list.setAdapter(adapter);

			// Click sobre el listView    
			list.setClickable(true);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				}
			});

			// These buttons are looked up in the activity's layout, not in rootView, because the
			// segmented control lives outside this fragment.
			RadioButton segmented1 = (RadioButton) getActivity().findViewById(R.id.segmentedButton1);
			RadioButton segmented2 = (RadioButton) getActivity().findViewById(R.id.segmentedButton2);
			RadioButton segmented3 = (RadioButton) getActivity().findViewById(R.id.segmentedButton3);

			// Marks the second segment, the in-progress tab, as selected and gives it the filled
			// colours, while the other two get the outlined style.
			segmented1.setChecked(false);
			segmented2.setChecked(true);
			segmented3.setChecked(false);

			segmented1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			segmented1.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
			segmented1.setTextColor(Color.parseColor("#00A2B1"));
			segmented2.setBackgroundColor(Color.parseColor("#00A2B1"));
			segmented2.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
			segmented2.setTextColor(Color.parseColor("#FFFFFF"));
			segmented3.setBackgroundColor(Color.parseColor("#FFFFFF"));
			segmented3.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
			segmented3.setTextColor(Color.parseColor("#00A2B1"));

			lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource;
			// Converts the Long user id to Integer through its string form. An id outside int
			// range would make Integer.valueOf throw NumberFormatException.
			ArrayList<LecturaMaquina> lecturasPendientes = lecturasMaquinaDataSource.obtenerTodasLecturasNoProcesadas(Integer.valueOf(String.valueOf(userId)));
			lecturasSinProcesar = lecturasPendientes.size();

			Button finalizarButton = (Button) rootView.findViewById(R.id.finalizarButton);

			// The button shows only when at least one machine remains and there are unprocessed
			// readings, for example 1 gives "1 alerta" and 3 gives "3 alertas". Otherwise it is
			// hidden.
			if (maquinasEnProgreso.size() > 0) {

				if (lecturasSinProcesar > 0) {
					if (lecturasSinProcesar == 1) {
						finalizarButton.setText(lecturasSinProcesar + " alerta");
					} else {
						finalizarButton.setText(lecturasSinProcesar + " alertas");
					}
				} else {
					finalizarButton.setVisibility(View.GONE);
				}
			} else {
				finalizarButton.setVisibility(View.GONE);
			}

			// Both image buttons share this fragment's onClick, which tells them apart by view ID.
			ImageButton buttonFinalizarTodas = (ImageButton) rootView.findViewById(R.id.finalizarTodasButton);
			buttonFinalizarTodas.setOnClickListener(this);
        
			ImageButton productosButton = (ImageButton) rootView.findViewById(R.id.productosButton);
			productosButton.setOnClickListener(this);

			// Gesture detection
			final GestureDetector gesture = new GestureDetector(getActivity(),
					new GestureDetector.SimpleOnGestureListener() {

						// Returning true claims the gesture from its first touch, so the detector
						// keeps receiving the events it needs to report a fling.
						@Override
						public boolean onDown(MotionEvent e) {
							return true;
						}

						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
											   float velocityX, float velocityY) {
							Log.i("Test", "onFling has been called!");
							// Distances are in pixels and the velocity threshold is in pixels per
							// second.
							final int SWIPE_MIN_DISTANCE = 120;
							final int SWIPE_MAX_OFF_PATH = 250;
							final int SWIPE_THRESHOLD_VELOCITY = 200;
							try {
								// A swipe that drifts more than 250 px vertically is ignored. For
								// example, moving from x=400 to x=250 covers 150 px, which exceeds
								// 120, so with enough speed it counts as right-to-left.
								if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
									return false;
								if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
										&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
									Log.i("Test", "Right to Left");

									// Right-to-left moves one tab forward: tab 1 goes to progress
									// (2) and tab 2 goes to ended (3). On tab 3 nothing happens.
									if (((MainActivity) getActivity()).segmentedActivated == 1) {
										// Right 1
										ProgressFragment fragment = new ProgressFragment();
										fragment.setListener(listener);
										FragmentManager fragmentManager = getFragmentManager();
										fragmentManager.beginTransaction().replace(R.id.frame_container_segmented, fragment).addToBackStack("tag").commit();
										((MainActivity) getActivity()).segmentedActivated = 2;
									} else if (((MainActivity) getActivity()).segmentedActivated == 2) {
										// Right 2
										EndedFragment fragment = new EndedFragment();
										fragment.setListener(listener);
										FragmentManager fragmentManager = getFragmentManager();
										fragmentManager.beginTransaction().replace(R.id.frame_container_segmented, fragment).addToBackStack("tag").commit();
										((MainActivity) getActivity()).segmentedActivated = 3;
									}
								} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
										&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
									Log.i("Test", "Left to Right");

									// Left-to-right moves one tab back: tab 3 goes to progress and
									// tab 2 goes to pending (1). The pending transaction is the
									// only one not added to the back stack.
									if (((MainActivity) getActivity()).segmentedActivated == 3) {
										// Left 3
										ProgressFragment fragment = new ProgressFragment();
										fragment.setListener(listener);
										FragmentManager fragmentManager = getFragmentManager();
										fragmentManager.beginTransaction().replace(R.id.frame_container_segmented, fragment).addToBackStack("tag").commit();
										((MainActivity) getActivity()).segmentedActivated = 2;
									} else if (((MainActivity) getActivity()).segmentedActivated == 2) {
										// Left 2
										PendingFragment fragment = new PendingFragment();
										fragment.setListener(listener);
										FragmentManager fragmentManager = getFragmentManager();
										fragmentManager.beginTransaction().replace(R.id.frame_container_segmented, fragment).commit();
										((MainActivity) getActivity()).segmentedActivated = 1;
									}
								}
							} catch (Exception e) {
								// nothing
							}
							// Any exception inside the swipe handling is swallowed, and the return
							// value always comes from the superclass.
							return super.onFling(e1, e2, velocityX, velocityY);
						}
					});
			// Touches on the root view are passed to the detector, and its result tells the system
			// whether the event was consumed.
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gesture.onTouchEvent(event);
				}
			});

		}
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {

		Log.v("test", "onClick");
		// The product button opens the required-products screen in the main container, while both
		// finishing buttons run the same two steps.
		switch (v.getId()) {
		case R.id.productosButton:
			RequiredProductsFragment rf_pr = new RequiredProductsFragment();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, rf_pr).addToBackStack( "tag" ).commit();
			break;
        case R.id.finalizarTodasButton:

        	// The route's machines are marked finished first, and only then does the listener
        	// switch to position 3.
        	finalizarProductos();

        	// Cambiamos al fragmento de "Finalizadas"
			listener.onSwitch(3);

        	break;
        // Takes the same path as the finish-all button.
        case R.id.botonMonedas:
        	finalizarProductos();
        	// Cambiamos al fragmento de "Finalizadas"
			listener.onSwitch(3);
			break;
        default:
            break;
		}
	}

	/**
	 * The saved route defaults to -1 when missing, and the list is requested with 0 as the first
	 * argument. An explicit Iterator is used so that finished machines can be removed while the
	 * list is being traversed.
	 */
	private void leerMaquinasEnProgresoDeDB() {

        maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource;

		SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        Integer currentRute	= settings.getInt("lastRute", -1);
		Long userId	= settings.getLong("idReponedor", 0);

        // Obtenemos maquinas en proceso
		maquinasEnProgreso = maquinasEnProgresoDataSource.getMaquinasEnProgreso(0, currentRute);

		// Recorremos todas las máquinas para ver qué lecturas tienen (si las tienen)
		Iterator<MaquinaEnProgreso> iterator = maquinasEnProgreso.iterator();
		while (iterator.hasNext()) {
			MaquinaEnProgreso MQP = iterator.next();
			ArrayList<LecturaMaquina> lecturas = leerLecturasDeDB(MQP.getIdMaquina(), userId);
			boolean todasProcesadas = todasLecturasProcesadas(lecturas);
			if (todasProcesadas) {
				// The machine is finalized in storage before it is removed from the list, so it
				// disappears from both places.
				maquinasEnProgresoDataSource.finalizarMaquina(MQP.getIdMaquina());
				iterator.remove();
			}
		}

	}

	/**
	 * Returns false for an empty list, so a machine with no unsent readings stays in progress. It
	 * also returns false as soon as any reading has an empty bag code, for example codes ["A1",
	 * ""] give false and ["A1", "B2"] give true.
	 */
	private boolean todasLecturasProcesadas(ArrayList<LecturaMaquina> lecturasMaquinas) {

		boolean todasProcesadas = false;

		if (lecturasMaquinas.size() > 0) {
			todasProcesadas = true;
		}

		for (LecturaMaquina LM : lecturasMaquinas) {
			if (LM.getCodigoBolsa().equals("")) {
				todasProcesadas = false;
				break;
			}
		}

		return todasProcesadas;

	}

	/**
	 * Refreshes the shared data-source field, then returns the unsent readings for one machine and
	 * user.
	 */
	private ArrayList<LecturaMaquina> leerLecturasDeDB(long idMaquina, long userId) {

		lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource;
		return lecturasMaquinaDataSource.obtenerLecturasNoEnviadasMaquina(idMaquina, userId);
	}

	private void finalizarProductos() {
		// A missing route key yields 0 here, whereas leerMaquinasEnProgresoDeDB uses -1.
		Integer currentRute = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("lastRute", 0);
		maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource;
        maquinasEnProgresoDataSource.ponerTodosFinalizados(currentRute);
	}

}
