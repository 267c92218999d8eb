package com.syrotix.bridenix;

import android.content.Context;

import com.syrotix.model.SeleccionMaquina;

import java.util.ArrayList;

/**
 * Refill sheet rows: the stock entry of each selection, kept as refill movements.
 */
public class Cell_Product_Recarga extends Cell_Product_StockInicial {

    /**
     * Overrides nothing, so tipoMovimiento() is that of Cell_Product_StockInicial.
     */
    public Cell_Product_Recarga(Context context, ArrayList<SeleccionMaquina> values) {
        super(context, values);
    }
}
