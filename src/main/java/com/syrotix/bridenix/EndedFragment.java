/*
 * Shows the finished-machines segment. It loads machine-in-progress records for the stored route,
 * lists them with Cell_Machine_Ended, and opens ListadoFragment for a tapped machine. While
 * building the view it sets the action bar, marks the third segment button as active, and counts
 * unsent readings for the stored user; that count labels the count button or hides it. The image
 * button sends finished readings through MainActivity, and horizontal swipes swap sibling segment
 * fragments directly. onSwitch forwards segment requests through listener, and the adapter is
 * given the same listener.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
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

import com.syrotix.DAO.LecturasMaquinaDataSource;
import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.model.LecturaMaquina;
import com.syrotix.model.MaquinaEnProgreso;

import java.util.ArrayList;

public class EndedFragment extends Fragment implements View.OnClickListener, CurrentRuteFragmentListener {
    public ListView list;
    ProgressDialog progress;
    private FragmentManager fragmentManager;
    private ArrayList<MaquinaEnProgreso> maquinasEnProgreso = new ArrayList<>();
    /**
     * The host sets this through setListener before the fragment is shown. onSwitch and the swipe
     * handler pass it on, and onSwitch throws if it is still null.
     */
    public CurrentRuteFragmentListener listener = null;
    /**
     * Count of unsent readings, taken when the view is built. onClick relies on it, and nothing
     * else in this class updates it.
     */
    public int lecturasCompletasPendientes = 0;
    MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
    LecturasMaquinaDataSource lecturasMaquinaDataSource;

    public void setListener(CurrentRuteFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the requested segment unchanged to the host's listener.
     */
    @Override
    public void onSwitch(Integer pos) {

        Log.d("test", "onSwitch Ended");
        listener.onSwitch(pos);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getActivity()).setTitle("RUTA ACTUAL");

        ((MainActivity) getActivity()).getActionBar().setSubtitle("Máquinas finalizadas");
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        View rootView = inflater.inflate(R.layout.activity_current_rute_ended, container, false);
        list = (ListView) rootView.findViewById(R.id.listview);

        // This must run before the adapter is built, because it replaces maquinasEnProgreso with a
        // new list. If the order were reversed, the adapter would hold the initial empty list
        // while item clicks index the loaded one.
        this.leerMaquinasEnProgresoFinalizadasDeDB();

        SharedPreferences settings = this.getActivity().getPreferences(Context.MODE_PRIVATE);

        // 0 when nothing is stored.
        Long userId = settings.getLong("idReponedor", 0);


        // The adapter receives the same list object that the click handler indexes, so row
        // positions map directly onto maquinasEnProgreso entries.
        final Cell_Machine_Ended adapter = new Cell_Machine_Ended(this.getActivity().getApplicationContext(), this.getFragmentManager(), this.listener, maquinasEnProgreso, userId);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fragmentManager = getFragmentManager();
                Bundle bundle = new Bundle();
                // Opens the machine's detail in the outer frame_container, not the segment
                // container. It passes the machine id, the record id, the comment and segment 3,
                // and the transaction goes on the back stack under "tag".
                MaquinaEnProgreso maquinaEnProgreso = maquinasEnProgreso.get(position);
                ListadoFragment listadoFragment = new ListadoFragment();

                bundle.putLong("idMaquina", maquinaEnProgreso.getIdMaquina());
                bundle.putInt("segmento", 3);
                bundle.putLong("idMaquinaEnProgreso", maquinaEnProgreso.getId());
                bundle.putString("comentario", maquinaEnProgreso.getComentario());

                listadoFragment.setArguments(bundle);

                Fragment fragment = listadoFragment;
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("tag").commit();
            }
        });

        // The segment buttons are looked up on the activity because they are outside this
        // fragment's view. Segment 3 is checked and gets the #00A2B1 background with white text,
        // and the other two get the reverse.
        RadioButton radioButton1 = (RadioButton) getActivity().findViewById(R.id.segmentedButton1);
        RadioButton radioButton2 = (RadioButton) getActivity().findViewById(R.id.segmentedButton2);
        RadioButton radioButton3 = (RadioButton) getActivity().findViewById(R.id.segmentedButton3);

        radioButton1.setChecked(false);
        radioButton2.setChecked(false);
        radioButton3.setChecked(true);
        radioButton3.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        radioButton3.setBackgroundColor(Color.parseColor("#00A2B1"));
        radioButton3.setTextColor(Color.parseColor("#FFFFFF"));
        radioButton2.setBackgroundColor(Color.parseColor("#FFFFFF"));
        radioButton2.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        radioButton2.setTextColor(Color.parseColor("#00A2B1"));
        radioButton1.setBackgroundColor(Color.parseColor("#FFFFFF"));
        radioButton1.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        radioButton1.setTextColor(Color.parseColor("#00A2B1"));

        lecturasMaquinaDataSource = MainActivity.lecturasMaquinaDataSource;
        // The stored user id becomes an Integer through its decimal string, so an id beyond the
        // int range, such as 3000000000, throws NumberFormatException. With no stored id the query
        // uses 0.
        ArrayList<LecturaMaquina> lecturasPendientes = lecturasMaquinaDataSource.obtenerTodasLecturasNoEnviadas(Integer.valueOf(String.valueOf(userId)));
        lecturasCompletasPendientes = lecturasPendientes.size();


        ImageButton btnEnviarFinalizadas = (ImageButton) rootView.findViewById(R.id.enviarFinalizadasServidor);
        Button recargadosButton = (Button) rootView.findViewById(R.id.enviarServidor);

        // The count button is hidden when no finished machines are loaded or no readings are
        // pending. Otherwise it shows the count with singular or plural wording: 1 gives "1
        // lectura" and 3 gives "3 lecturas".
        if (maquinasEnProgreso.size() <= 0 || lecturasCompletasPendientes <= 0) {
            recargadosButton.setVisibility(ImageButton.GONE);
        } else {
            if (lecturasCompletasPendientes > 0) {
                if (lecturasCompletasPendientes == 1) {
                    recargadosButton.setText(String.format("%d lectura", lecturasCompletasPendientes));
                } else {
                    recargadosButton.setText(String.format("%d lecturas", lecturasCompletasPendientes));
                }

            }

        }
        // Only the image button is wired to onClick.
        btnEnviarFinalizadas.setOnClickListener(this);


        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {

                        Log.i("Test", "onFling has been called!");
                        final int SWIPE_MIN_DISTANCE = 120;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;

                        try {
                            // Uses the same thresholds as CurrentRuteFragment: more than 250 px of
                            // vertical travel cancels, and a swipe counts only with over 120 px of
                            // horizontal travel at over 200 px/s. Here the sibling fragment is
                            // built and committed directly without a tag, and segmentedActivated
                            // is updated after the commit. A right-to-left swipe from segment 3
                            // and a left-to-right swipe from segment 1 change nothing.
                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;

                            // right to left swipe
                            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.i("Test", "Right to Left");

                                //cambiar seccion. aumentar.

                                if (((MainActivity) getActivity()).segmentedActivated == 1) {
                                    ProgressFragment fragment = new ProgressFragment();
                                    fragment.setListener(listener);
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                    fragmentTransaction.replace(R.id.frame_container_segmented, fragment).addToBackStack("tag").commit();
                                    ((MainActivity) getActivity()).segmentedActivated = 2;

                                } else if (((MainActivity) getActivity()).segmentedActivated == 2) {
                                    // From segment 2, a right-to-left swipe builds a fresh
                                    // EndedFragment and hands it this fragment's listener, so the
                                    // chain back to the host is kept.
                                    EndedFragment fragment = new EndedFragment();
                                    fragment.setListener(listener);
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                    fragmentTransaction.replace(R.id.frame_container_segmented, fragment).addToBackStack("tag").commit();
                                    ((MainActivity) getActivity()).segmentedActivated = 3;

                                }

                            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.i("Test", "Left to Right");
                                //cambiar segmento. restar.
                                if (((MainActivity) getActivity()).segmentedActivated == 3) {
                                    ProgressFragment fragment = new ProgressFragment();
                                    fragment.setListener(listener);
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();

                                    fragmentTransaction.replace(R.id.frame_container_segmented, fragment).addToBackStack("tag").commit();
                                    ((MainActivity) getActivity()).segmentedActivated = 2;

                                } else if (((MainActivity) getActivity()).segmentedActivated == 2) {
                                    PendingFragment fragment = new PendingFragment();
                                    fragment.setListener(listener);
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                    fragmentTransaction.replace(R.id.frame_container_segmented, fragment).addToBackStack("tag").commit();
                                    ((MainActivity) getActivity()).segmentedActivated = 1;

                                }

                            }

                        } catch (Exception e) {
                            // nothing
                        }
                        // Every swipe that passes the vertical check returns the default result,
                        // false, whether or not a segment changed.
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });

        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector consumes the down event through onDown, which keeps the rest of the
                // gesture coming to this root view.
                return gesture.onTouchEvent(event);
            }

        });

        return rootView;
    }

    /**
     * Only the send button is handled. With pending readings it asks MainActivity to send finished
     * readings with argument 0; otherwise it shows an error message. The decision uses the count
     * taken in onCreateView.
     */
    @Override
    public void onClick(View view) {
        Log.v("test", "onClick");

        switch (view.getId()) {

            case R.id.enviarFinalizadasServidor:
                if (lecturasCompletasPendientes > 0) {
                    ((MainActivity) this.getActivity()).enviarFinalizadasAlServidor(0);
                } else {
                    ((MainActivity) this.getActivity()).mostrarMensajeError("No hay lecturas completas para enviar");
                }
                break;


        }

    }


    /**
     * Reads the route id saved under lastRute, or -1 when none is stored. It then loads records
     * from the shared data source held by MainActivity, passing 1 as the first argument, and the
     * result replaces maquinasEnProgreso.
     */
    private void leerMaquinasEnProgresoFinalizadasDeDB() {
        maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource;

        SharedPreferences settings = this.getActivity().getPreferences(Context.MODE_PRIVATE);
        Integer currentRute = settings.getInt("lastRute", -1);

        maquinasEnProgreso = maquinasEnProgresoDataSource.getMaquinasEnProgreso(1, currentRute);
    }


}
