package com.syrotix.bridenix;

import android.content.Context;

import com.syrotix.model.SeleccionMaquina;

import java.util.ArrayList;

/**
 * Inventory rows: the stock counted in each selection, kept as inventory movements.
 */
public class Cell_Product_Inventario extends Cell_Product_StockInicial {

    public Cell_Product_Inventario(Context context, ArrayList<SeleccionMaquina> values) {
        super(context, values);
    }

    /**
     * Only the movement type differs; the rest of the row comes from Cell_Product_StockInicial.
     */
    @Override
    protected String tipoMovimiento() {
        return getContext().getResources().getString(R.string.tipoMovimientoInventario);
    }
}
