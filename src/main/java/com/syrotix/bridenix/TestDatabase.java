/*
 * Lists the inventory comments from the database and lets two buttons add a random sample comment
 * or delete the first one, keeping the database and the list adapter in step. The data source is
 * opened when the view is created, reopened in onResume and closed in onPause, so clicks depend on
 * the fragment being resumed.
 */
package com.syrotix.bridenix;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.syrotix.DAO.ComentariosDataSource;
import com.syrotix.model.Comentario;

import java.util.List;
import java.util.Random;

public class TestDatabase extends ListFragment implements View.OnClickListener{

	  private ComentariosDataSource datasource;
	  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	  View rootView = inflater.inflate(R.layout.comment, container, false);
	  
	    datasource = new ComentariosDataSource(getActivity().getApplicationContext());
	    datasource.open();

	    List<Comentario> values = datasource.getAllComentariosInventarios();

	    Button addButton = (Button) rootView.findViewById(R.id.add);
	    addButton.setOnClickListener(this);
	    Button deleteButton = (Button) rootView.findViewById(R.id.delete);
	    deleteButton.setOnClickListener(this);

	    // Use the ArrayAdapter to show the
	    // elements in a ListView
	    ArrayAdapter<Comentario> adapter = new ArrayAdapter<Comentario>(getActivity().getApplicationContext(),
	        android.R.layout.simple_list_item_1, values);
	    setListAdapter(adapter);

	    return rootView;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	  public void onClick(View view) {
	    @SuppressWarnings("rawtypes")
		ArrayAdapter<Comentario> adapter = (ArrayAdapter) getListAdapter();
	    Comentario comentario = null;
	    switch (view.getId()) {
	    case R.id.add:
	      // nextInt(3) yields 0, 1 or 2, and that index picks the text and is also passed to the
	      // data source; for example, 1 stores "Very nice" with 1.
	      String[] comments = new String[] { "Cool", "Very nice", "Hate it" };
	      int nextInt = new Random().nextInt(3);
	      // save the new comment to the database
	      comentario = datasource.createComentarioInventario(nextInt, comments[nextInt]);
	      adapter.add(comentario);
	      break;
	    case R.id.delete:
	      // Deletes only when the list is not empty, and always removes item 0, the first row
	      // shown; with an empty list the button does nothing.
	      if (getListAdapter().getCount() > 0) {
	    	  comentario = (Comentario) getListAdapter().getItem(0);
	        datasource.deleteComentarioInventario(comentario);
	        adapter.remove(comentario);
	      }
	      break;
	    }
	    adapter.notifyDataSetChanged();
	  }

	  @Override
	  public void onResume() {
	    // Reopened here because onPause closes it; on the first resume it was already opened in
	    // onCreateView.
	    datasource.open();
	    super.onResume();
	  }

	  @Override
	  public void onPause() {
	    datasource.close();
	    super.onPause();
	  }
	
}
