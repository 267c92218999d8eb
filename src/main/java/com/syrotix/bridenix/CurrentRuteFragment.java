/*
 * Hosts a three-segment control whose choice swaps a child fragment (pending, progress or ended)
 * into frame_container_segmented. The chosen segment lives in MainActivity.segmentedActivated,
 * which the child fragments also read and write, and activarSegmento stores it and performs the
 * swap. A change can come from three places: radio-button changes through onCheckedChanged,
 * horizontal swipes on the root view, and child fragments calling onSwitch on the shared listener.
 * A separate SAX routine fills maquinas from a machines XML stream.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syrotix.XmlParsers.MaquinasXMLHandler;
import com.syrotix.model.Maquina;
import com.syrotix.model.SeleccionMaquina;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CurrentRuteFragment extends Fragment implements
        RadioGroup.OnCheckedChangeListener {


    /**
     * parseMaquinasXML replaces this list wholesale with the handler's list. It stays as it was if
     * parsing fails before that assignment.
     */
    ArrayList<Maquina> maquinas = new ArrayList<Maquina>();
    private ProgressDialog progress;
    ArrayList<SeleccionMaquina> seleccionMaquina = new ArrayList<SeleccionMaquina>();


    public CurrentRuteFragment() {
    }

    /**
     * One listener instance is handed to every child fragment that activarSegmento creates. A
     * child's onSwitch call therefore comes back to this fragment's radio buttons and segment
     * swap.
     */
    CurrentRuteListener listener = new CurrentRuteListener();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_current_rute, container, false);

        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    // Returning true for the down event makes gesture.onTouchEvent report the
                    // touch as consumed. The root view then keeps receiving the move and up events
                    // that the fling is detected from.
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

                        // Any exception is swallowed, for example a null first event or a host
                        // activity that is not MainActivity, and the fling falls through to the
                        // default result.
                        try {
                            // A swipe with more than 250 px of vertical travel is ignored.
                            // Otherwise it needs over 120 px of horizontal travel and over 200
                            // px/s of horizontal speed. Example: x moving from 500 to 300 at 800
                            // px/s is right to left and moves segment 1 to 2, or 2 to 3; at
                            // segment 3 nothing changes.
                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;

                            // right to left swipe
                            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.i("Test", "Right to Left");
                                //cambiar seccion. aumentar.

                                if (((MainActivity) getActivity()).segmentedActivated == 1) {

                                    ((MainActivity) getActivity()).segmentedActivated = 2;
                                    activarSegmento(((MainActivity) getActivity()).segmentedActivated);

                                } else if (((MainActivity) getActivity()).segmentedActivated == 2) {

                                    ((MainActivity) getActivity()).segmentedActivated = 3;
                                    activarSegmento(((MainActivity) getActivity()).segmentedActivated);
                                }


                            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.i("Test", "Left to Right");
                                //cambiar segmento. restar.
                                if (((MainActivity) getActivity()).segmentedActivated == 3) {

                                    ((MainActivity) getActivity()).segmentedActivated = 2;
                                    activarSegmento(((MainActivity) getActivity()).segmentedActivated);

                                } else if (((MainActivity) getActivity()).segmentedActivated == 2) {

                                    ((MainActivity) getActivity()).segmentedActivated = 1;
                                    activarSegmento(((MainActivity) getActivity()).segmentedActivated);

                                }

                            }

                        } catch (Exception e) {
                            // nothing
                        }
                        // The SimpleOnGestureListener default is false, so the fling is reported
                        // as unhandled even after a segment change.
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });

        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }

        });

        SegmentedGroup segmented = (SegmentedGroup) rootView
                .findViewById(R.id.segmented);
        segmented.setOnCheckedChangeListener(this);

        // Each time the view is created, the segment last stored in MainActivity is shown again,
        // so returning to this screen restores the previous segment.
        activarSegmento(((MainActivity) getActivity()).segmentedActivated);

        return rootView;

    }

    /**
     * Stores the segment in MainActivity, builds a new child fragment wired to the shared
     * listener, and replaces frame_container_segmented with it under a tag naming its class. Any
     * value other than 1, 2 or 3 falls back to segment 1, so 0 shows PendingFragment. Every call
     * creates a fresh fragment and adds a back-stack entry, even when the same segment is chosen
     * again.
     */
    public void activarSegmento(int segmentoPosicion) {

        FragmentManager fm;
        Fragment fragment = null;
        String tag = "";

        switch (segmentoPosicion) {
            case 1:

                ((MainActivity) getActivity()).segmentedActivated = 1;
                PendingFragment pendingFragment = new PendingFragment();
                pendingFragment.setListener(listener);
                tag = "PendingFragment";
                fragment = pendingFragment;

                break;
            case 2:

                ((MainActivity) getActivity()).segmentedActivated = 2;
                ProgressFragment progressFragment = new ProgressFragment();
                progressFragment.setListener(listener);
                tag = "ProgressFragment";
                fragment = progressFragment;

                break;
            case 3:

                ((MainActivity) getActivity()).segmentedActivated = 3;
                EndedFragment endedFragment = new EndedFragment();
                endedFragment.setListener(listener);
                tag = "EndedFragment";
                fragment = endedFragment;

                break;
            default:

                ((MainActivity) getActivity()).segmentedActivated = 1;
                PendingFragment pendingFragment2 = new PendingFragment();
                pendingFragment2.setListener(listener);
                tag = "PendingFragment";
                fragment = pendingFragment2;

        }


        if (fragment != null) {
            fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container_segmented, fragment, tag).addToBackStack(tag).commit();
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // A segment is activated only when its button reports checked. Ids other than the three
        // segment buttons are ignored.
        switch (checkedId) {
            case R.id.segmentedButton1:
                RadioButton radioButton1 = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.segmentedButton1);
                if (radioButton1.isChecked()) {

                    activarSegmento(1);

                }
                break;
            case R.id.segmentedButton2:
                RadioButton radioButton2 = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.segmentedButton2);
                if (radioButton2.isChecked()) {

                    activarSegmento(2);

                }
                break;
            case R.id.segmentedButton3:
                RadioButton radioButton3 = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.segmentedButton3);
                if (radioButton3.isChecked()) {

                    activarSegmento(3);

                }
                break;

        }

    }


    /*
    Método que permite obtener los objetos máquina desde el fichero XML de máquinas
     */
    private void parseMaquinasXML(InputStream file) {

        // Builds a SAX reader and lets MaquinasXMLHandler collect machines while the stream is
        // parsed, then takes the handler's list. Any parser or IO error is logged and leaves
        // maquinas unchanged.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MaquinasXMLHandler saxHandler = new MaquinasXMLHandler();
            xr.setContentHandler(saxHandler);

            xr.parse(new InputSource(file));
            maquinas = saxHandler.getMaquinas();

            Log.d("maquinas", String
                    .valueOf(maquinas.size()));

        } catch (Exception e) {
            Log.w("Error", e);
        }
    }


    /**
     * Bridges child requests to this fragment: it checks exactly the requested button, unchecks
     * the other two, then activates that segment. Values other than 1, 2 or 3 do nothing, and a
     * null pos throws when the switch unboxes it.
     */
    private final class CurrentRuteListener implements
            CurrentRuteFragmentListener {

        @Override
        public void onSwitch(Integer pos) {

            Log.d("test", "onSwitch CurrentRute");

            RadioButton radioButton1 = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.segmentedButton1);
            RadioButton radioButton2 = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.segmentedButton2);
            RadioButton radioButton3 = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.segmentedButton3);

            switch (pos) {
                case 1:
                    radioButton1.setChecked(true);
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    activarSegmento(1);
                    break;
                case 2:
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(true);
                    radioButton3.setChecked(false);
                    activarSegmento(2);
                    break;
                case 3:
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(true);
                    activarSegmento(3);
                    break;
            }
        }
    }
}
