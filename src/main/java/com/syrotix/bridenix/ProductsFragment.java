/*
 * Builds the product master screen: it inflates the layout, sets the action-bar subtitle, lists
 * every product that MainActivity's shared productos data source returns when the view is created,
 * and wires a search box and a refresh button to that list and to the activity.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Locale;

/**
 * The product master, searchable by name or code, with a button that downloads it again.
 */
public class ProductsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_products, container, false);
        getActivity().getActionBar().setSubtitle("Maestro de productos");

        ListView list = (ListView) rootView.findViewById(R.id.listview);
        // The list is read once here; the search box below narrows it through this same adapter
        // instance, which is why the variable is final.
        final Cell_Product_Adapter adapter = new Cell_Product_Adapter(getActivity(), MainActivity.productosDataSource.getAllProductos());
        list.setAdapter(adapter);

        final EditText inputSearch = (EditText) rootView.findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and sends the whole box text lowercased in the device
                // locale, so typing "AGUA" passes "agua".
                adapter.filter(inputSearch.getText().toString().toLowerCase(Locale.getDefault()));
            }
        });

        ImageButton botonActualizar = (ImageButton) rootView.findViewById(R.id.botonActualizar);
        botonActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).actualizaMaestroProductos(3);
            }
        });
        return rootView;
    }
}
