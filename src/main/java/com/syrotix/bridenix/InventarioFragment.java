/*
 * Shows the stock-count screen for one machine. onCreateView reads the bundle arguments idMaquina,
 * idMaquinaEnProgreso and comentario. It loads the machine's selections, with their inventory-type
 * movement, through the data source shared by MainActivity, and binds them to a
 * Cell_Product_Inventario list adapter. The selecciones list is shared by the adapter and the
 * reset button, so zeroing quantities is shown after notifyDataSetChanged. The back button returns
 * to a ListadoFragment with segment 2, and the comment button edits the stored comment for the
 * machine. Arguments must be set before the view is created, because getArguments is used without
 * a null check.
 */
package com.syrotix.bridenix;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotix.DAO.MaquinasEnProgresoDataSource;
import com.syrotix.DAO.SeleccionesMaquinaDataSource;
import com.syrotix.model.SeleccionMaquina;

import java.util.ArrayList;

public class InventarioFragment extends Fragment {

	public ListView list;

	/**
	 * Starts empty but is replaced by the list returned in leerSeleccionesDeDB; the adapter is
	 * built after that read, so it and the reset button hold the replaced instance.
	 */
	ArrayList<SeleccionMaquina> selecciones = new ArrayList<SeleccionMaquina>();
	SeleccionesMaquinaDataSource seleccionesMaquinaDataSource;
	MaquinasEnProgresoDataSource maquinasEnProgresoDataSource;
	/**
	 * Copied from the fragment arguments in onCreateView; the back button forwards both ids to
	 * ListadoFragment.
	 */
	public long idMaquinaEnProgreso;
	public long idMaquina;
	/**
	 * Null when the arguments carry no comentario key, in which case the comment dialog opens with
	 * an empty field; pressing OK overwrites it with the typed text.
	 */
	public String comentario;

	private ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.activity_inventariar_maquina, container, false);

		// Iniciamos el dialog:
		progress = new ProgressDialog(getActivity());
		progress.setMessage(getResources().getString(
				R.string.cargandoProductos));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Mostramos el progress
		progress.show();

		((MainActivity) getActivity()).getActionBar().setSubtitle(
				"Inventario de producto");

		// getLong returns 0 for a missing key, so a bundle without idMaquina or
		// idMaquinaEnProgreso makes the read below use id 0 rather than fail.
		idMaquina = this.getArguments().getLong("idMaquina");
		idMaquinaEnProgreso = this.getArguments().getLong(
				"idMaquinaEnProgreso");
		comentario = this.getArguments().getString("comentario");
		Log.d("test", "-" + comentario + "-");
		// The read runs synchronously on the UI thread, so the progress dialog shown above is
		// dismissed again before it can be drawn.
		this.leerSeleccionesDeDB(idMaquina);
		progress.dismiss();

		list = (ListView) rootView.findViewById(R.id.listview);

		// Declared final so the reset listener can call notifyDataSetChanged on it; it receives
		// the same selecciones instance that listener edits.
		final Cell_Product_Inventario adapter = new Cell_Product_Inventario(
				getActivity(), selecciones);

		// The in-progress machine id is handed to the adapter separately from the list of
		// selections.
		adapter.setIdMaquinaEnProgreso(idMaquinaEnProgreso);
		list.setAdapter(adapter);

		list.setClickable(true);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					int position, long arg3) {
			}
		});

		final ImageButton botonVolver = (ImageButton) rootView
				.findViewById(R.id.botonVolver);
		botonVolver.setClickable(true);
		botonVolver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the ListadoFragment arguments: the same two machine ids, segment 2, and
				// an empty comentario rather than the one currently held here.
				Bundle data = new Bundle();
				ListadoFragment listadoFragment = new ListadoFragment();
				// envio parametros
				data.putLong("idMaquina", idMaquina);
				data.putInt("segmento", 2);
				data.putLong("idMaquinaEnProgreso", idMaquinaEnProgreso);
				data.putString("comentario", "");
				listadoFragment.setArguments(data);

				Fragment fragment = listadoFragment;
				if (fragment != null) {
					FragmentManager fragmentManager = getActivity()
							.getFragmentManager();

					// Replacing frame_container's content and adding it to the back stack lets the
					// system back button return to this inventory screen.
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment)
							.addToBackStack("tag").commit();
				}
			}
		});

		final ImageButton botonReiniciarRecarga = (ImageButton) rootView
				.findViewById(R.id.botonReiniciarRecarga);
		botonReiniciarRecarga.setClickable(true);
		botonReiniciarRecarga.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset only changes the in-memory objects through setCantidadMovimiento; the
				// following notifyDataSetChanged redraws the rows with the zeroed quantities.
				for (SeleccionMaquina seleccionMaquina : selecciones) {
					seleccionMaquina.setCantidadMovimiento(0f);
				}
				adapter.notifyDataSetChanged();
			}

		});

		final ImageButton botonComentario = (ImageButton) rootView
				.findViewById(R.id.botonComentario);
		botonComentario.setClickable(true);
		botonComentario.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Its views are found on the dialog, not on rootView, because they belong to the
				// dialog_comentario layout set on it.
				final Dialog dialog = new Dialog(getActivity());

				dialog.setContentView(R.layout.dialog_comentario);
				dialog.setTitle(getActivity().getApplicationContext()
						.getResources().getString(
								R.string.dialogoComentarioTitulo));

				TextView text = (TextView) dialog.findViewById(R.id.text);
				text.setText(getActivity().getApplicationContext()
						.getResources().getString(R.string.dialogoComentarioTexto));

				final EditText comentarioEdit = (EditText) dialog
						.findViewById(R.id.editTextComentario);
				Log.d("test", "-" + comentario + "-");
				// comentario holds the text saved by an earlier OK in this fragment, or else the
				// argument value.
				if (comentario == null) {
					comentarioEdit.setText("");
				} else {
					comentarioEdit.setText(comentario);
				}

				Button dialogButtonOK = (Button) dialog
						.findViewById(R.id.dialogButtonOK);
				dialogButtonOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The field is updated before saving, so reopening the dialog shows the
						// new text; the comment is stored against idMaquina, not
						// idMaquinaEnProgreso. Closing the dialog without OK leaves both the field
						// and the stored value unchanged.
						maquinasEnProgresoDataSource = MainActivity.maquinasEnProgresoDataSource;
						comentario = comentarioEdit.getText().toString();
						maquinasEnProgresoDataSource.actualizarComentario(
								idMaquina, comentario);
						dialog.dismiss();
					}
				});

				dialog.show();

			};
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	/**
	 * Replaces selecciones with the data source's result for the in-progress and machine ids, and
	 * passes the movement type text from the tipoMovimientoInventario string resource. It reads
	 * the idMaquinaEnProgreso field, so that field must be assigned first, as onCreateView does.
	 */
	private void leerSeleccionesDeDB(long idMaquina) {
		seleccionesMaquinaDataSource = MainActivity.seleccionesMaquinaDataSource;
		selecciones = seleccionesMaquinaDataSource
				.getSeleccionesMaquinaYMovimiento(idMaquinaEnProgreso, idMaquina,
						getActivity().getApplicationContext(),
						getActivity().getApplicationContext().getResources()
								.getString(R.string.tipoMovimientoInventario));
	}

}
