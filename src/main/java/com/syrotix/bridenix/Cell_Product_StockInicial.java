/*
 * Shows one row per machine selection with its name, number, price and three count fields, and
 * lets the user enter current or desired stock through a numeric keypad dialog. Touching either
 * count field opens a dialog for that row. Each confirmed amount is written as a movement through
 * MainActivity's movement data source, stored on the row object and saved through the selection
 * data source, and then the dialog moves on to the next row until the list ends. One flag shared
 * by every row keeps only one dialog open at a time. setIdMaquinaEnProgreso should be called
 * before any amount is confirmed, because its value is the first field of every stored movement;
 * tipoMovimiento supplies the movement type and, being protected, can be overridden by a subclass.
 */
package com.syrotix.bridenix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotix.DAO.MovimientosDataSource;
import com.syrotix.model.SeleccionMaquina;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter over a list it shares with its caller: the OK handlers change the same list objects they
 * were given, so the caller sees the updated counts.
 */
public class Cell_Product_StockInicial extends ArrayAdapter<SeleccionMaquina> {
    private final Context context;
    /**
     * Same list that is passed to the ArrayAdapter constructor, so values.set and the row setters
     * change what the adapter draws on the next notifyDataSetChanged.
     */
    private final ArrayList<SeleccionMaquina> values;
    /**
     * Assigned from MainActivity.movimientosDataSource on each OK press that has an amount, just
     * before the movement is created.
     */
    MovimientosDataSource movimientosDataSource;
    private int position = 0;
    /**
     * Points at this adapter so the anonymous OK handlers can ask for a redraw after a row
     * changes.
     */
    private final ArrayAdapter<SeleccionMaquina> adapter;
    /**
     * Passed as the first argument of every movement created; it stays 0, the field default, until
     * setIdMaquinaEnProgreso is called.
     */
    private long idMaquinaEnProgreso;
    /**
     * Shared by both row fields and all rows so that only one keypad dialog is open at a time; it
     * is cleared by the exit button, by confirming the last row, or by cancelling the dialog.
     */
    private boolean dialogoAbierto;
    /**
     * Clears the guard when a keypad dialog is closed with the back key or a touch outside.
     */
    private final DialogInterface.OnCancelListener liberarDialogo = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
            dialogoAbierto = false;
        }
    };

    /**
     * The cell_rute layout given to the superclass is not what rows show, because getView inflates
     * cell_producto_stockinicial itself and never calls the superclass.
     */
    public Cell_Product_StockInicial(Context context, ArrayList<SeleccionMaquina> values) {
        super(context, R.layout.cell_rute, values);
        this.context = context;
        this.values = values;
        this.dialogoAbierto = false;
        this.adapter = this;
    }

    public void setIdMaquinaEnProgreso(long idMaquinaEnProgreso) {
        this.idMaquinaEnProgreso = idMaquinaEnProgreso;
    }

    /**
     * The type of the movements this sheet stores.
     */
    protected String tipoMovimiento() {
        return context.getResources().getString(R.string.tipoMovimientoRecarga);
    }

    /**
     * Holds one row's views. It is stored as the row's tag and captured by the touch listeners,
     * which copy the current text of stockActual or stockDeseado into the dialog.
     */
    static class ViewHolderItem {
        TextView name;
        TextView id;
        TextView precio;
        EditText stockDeseado;
        EditText stockActual;
        EditText stockRepuesto;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so each field starts
        // blank and only values above zero are written into it below.
        View rowView = inflater.inflate(R.layout.cell_producto_stockinicial, parent, false);
        final ViewHolderItem viewHolder = new ViewHolderItem();
        viewHolder.name = (TextView) rowView.findViewById(R.id.labelNombre);
        viewHolder.id = (TextView) rowView.findViewById(R.id.labelID);
        viewHolder.precio = (TextView) rowView.findViewById(R.id.labelPrecio);
        viewHolder.stockDeseado = (EditText) rowView.findViewById(R.id.editTextStockDeseado);
        viewHolder.stockActual = (EditText) rowView.findViewById(R.id.editTextStockActual);
        viewHolder.stockRepuesto = (EditText) rowView.findViewById(R.id.editTextRepuesto);
        rowView.setTag(viewHolder);
        final SeleccionMaquina selMaq = values.get(position);

        // A null entry gives back the blank inflated row, with no values and no touch listeners.
        if (selMaq != null) {
            this.position = position;
            Float sr=selMaq.getCantidadMovimiento();
            // The last entered amount is shown cut to a whole number, e.g. 3.7 shows as 3; zero or
            // less leaves the field blank.
            if(sr>0){
                viewHolder.stockRepuesto.setText(String.valueOf((int)sr.floatValue()));
            }
            // Rows whose product name is the literal DESCONOCIDO are drawn with a red name.
            if (selMaq.getNombreProducto().equals("DESCONOCIDO")) {
                viewHolder.name.setTextColor(Color.RED);
            }
            viewHolder.name.setText(selMaq.getNombreProducto());
            viewHolder.id.setText(String.valueOf(selMaq.getIdSeleccion()));
            // The price is printed as String.valueOf renders it, followed by a space and a euro
            // sign.
            viewHolder.precio.setText(String.valueOf(selMaq.getPrecio()) + " €");

            // Stored desired and current counts are shown only when above zero, so a stored 0
            // looks the same as no value.
            if (selMaq.getUltimoTotal().intValue() > 0) {
                viewHolder.stockDeseado.setText(String.valueOf(selMaq.getUltimoTotal().intValue()));
            }
            if (selMaq.getUltimoStock().intValue() > 0) {
                viewHolder.stockActual.setText(String.valueOf(selMaq.getUltimoStock().intValue()));
            }

            // Touching the current-stock field opens the keypad dialog for this row. The listener
            // runs for every touch event of a gesture, and the shared flag lets only the first of
            // them open a dialog.
            viewHolder.stockActual.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!dialogoAbierto) {
                        // Set before the dialog is built so that the later events of the same
                        // gesture, and touches on any other row or field, do nothing until the
                        // dialog is closed.
                        dialogoAbierto = true;
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_reponer);
                        TextView text = (TextView) dialog.findViewById(R.id.text);
                        text.setText(context.getResources().getString(R.string.labelStockActual));
                        final TextView txtNombreProducto = (TextView) dialog.findViewById(R.id.txtNombreProducto);
                        // The heading names the touched row, e.g. selection 12 shows as Nº 12:
                        // followed by the product name.
                        txtNombreProducto.setText("Nº " + values.get(position).getIdSeleccion() + ": " + values.get(position).getNombreProducto());
                        final EditText repuesto = (EditText) dialog.findViewById(R.id.editTextRepuesto);
                        // The keypad starts from whatever the row field shows, so an empty field
                        // gives an empty keypad.
                        repuesto.setText(viewHolder.stockActual.getText());
                        // REPUESTO BUTTONS
                        Button btn1 = (Button) dialog.findViewById(R.id.btn1);
                        Button btn2 = (Button) dialog.findViewById(R.id.btn2);
                        Button btn3 = (Button) dialog.findViewById(R.id.btn3);
                        Button btn4 = (Button) dialog.findViewById(R.id.btn4);
                        Button btn5 = (Button) dialog.findViewById(R.id.btn5);
                        Button btn6 = (Button) dialog.findViewById(R.id.btn6);
                        Button btn7 = (Button) dialog.findViewById(R.id.btn7);
                        Button btn8 = (Button) dialog.findViewById(R.id.btn8);
                        Button btn9 = (Button) dialog.findViewById(R.id.btn9);
                        Button btn0 = (Button) dialog.findViewById(R.id.btn0);
                        Button btnSup = (Button) dialog.findViewById(R.id.btnSup);
                        Button btnClear = (Button) dialog.findViewById(R.id.btnClear);
                        Button btnMinus = (Button) dialog.findViewById(R.id.btnMinus);
                        Button btnMore = (Button) dialog.findViewById(R.id.btnMore);
                        // Digits 1 to 9 are appended at the end of the text, e.g. 12 followed by 3
                        // gives 123.
                        btn1.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "1");
                            }
                        });
                        btn2.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "2");
                            }
                        });
                        btn3.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "3");
                            }
                        });
                        btn4.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "4");
                            }
                        });
                        btn5.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "5");
                            }
                        });
                        btn6.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "6");
                            }
                        });
                        btn7.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "7");
                            }
                        });
                        btn8.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "8");
                            }
                        });
                        btn9.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "9");
                            }
                        });
                        btn0.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // Zero is appended only after another character, so an empty field
                                // cannot start with 0; reaching exactly 0 takes Minus from 1.
                                if (!repuesto.getText().toString().equals("")) {
                                    repuesto.setText(repuesto.getText().toString() + "0");
                                }
                            }
                        });
                        btnSup.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (!repuesto.getText().toString().equals("")) {
                                    // Deletes the last character, e.g. 123 becomes 12; an empty
                                    // field is left alone.
                                    repuesto.setText(repuesto.getText().toString().substring(0, repuesto.getText().toString().length() - 1));
                                }
                            }
                        });
                        btnClear.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // Empties the field; pressing it on an empty field changes
                                // nothing.
                                if (!repuesto.getText().toString().equals("")) {
                                    repuesto.setText("");
                                }
                            }
                        });
                        btnMinus.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // Decrements only when the value is above zero, so Minus never
                                // makes it negative: 1 becomes 0 and 0 stays 0.
                                if (!repuesto.getText().toString().equals("") && Integer.valueOf(repuesto.getText().toString()) > 0) {
                                    repuesto.setText(String.valueOf(Integer.valueOf(repuesto.getText().toString()) - 1));
                                }
                            }
                        });
                        btnMore.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // Adds one to a non-empty value, e.g. 9 becomes 10; an empty field
                                // stays empty.
                                if (!repuesto.getText().toString().equals("")) {
                                    repuesto.setText(String.valueOf(Integer.valueOf(repuesto.getText().toString()) + 1));
                                }
                            }
                        });

                        // Keep actual counting item.
                        final int[] pos = new int[1];
                        // pos starts at the touched row and moves forward by one on each OK that
                        // succeeds. A one-element array is used because the anonymous listener can
                        // only capture final locals but must change this value.
                        pos[0] = position;
                        Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        dialogButtonOK.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looks up the same keypad field again. An empty field leads to
                                // the toast at the end and nothing is stored.
                                EditText repuesto = (EditText) dialog.findViewById(R.id.editTextRepuesto);
                                if (!repuesto.getText().toString().equals("")) {
                                    movimientosDataSource = MainActivity.movimientosDataSource;
                                    // crear movimiento
                                    try {
                                        // The date is formatted with the pattern from the
                                        // formatoFecha resource, using the device's default locale
                                        // and time zone.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
                                        Date date = new Date();
                                        String fechaString = dateFormat.format(date);
                                        // The movement records the machine in progress, the row's
                                        // machine, product and selection ids, the type from
                                        // tipoMovimiento, the date string and the typed amount
                                        // parsed as a float, e.g. 15 becomes 15.0.
                                        Log.d("test", "Current Date Time : " + fechaString);
                                        // crear movimiento
                                        movimientosDataSource.createMovimiento(idMaquinaEnProgreso, values.get(pos[0]).getIdMaquina(), values.get(pos[0]).getIdProducto(),
                                                values.get(pos[0]).getIdSeleccion(), tipoMovimiento(), fechaString,
                                                Float.parseFloat(repuesto.getText().toString()), 0, 0);
                                        Log.d("test", "Current Date Time : " + fechaString);
                                    } catch (Exception e) {
                                        // A failure while storing the movement is reported, and
                                        // the row stays as it was and the dialog does not move on.
                                        Log.d("Caught Exception: " + e.getMessage(), e.toString());
                                        Toast.makeText(context, "Error al guardar el movimiento", Toast.LENGTH_SHORT).show();
                                        return;
                                    }


                                    //Actualizar repuesto
                                    SeleccionMaquina sel = values.get(pos[0]);
                                    // The row is changed only after the movement was stored. The
                                    // text is read as an Integer for the current stock and as a
                                    // Float for the amount that later fills the row's
                                    // stockRepuesto field.
                                    sel.setUltimoStock(Integer.valueOf(repuesto.getText().toString()));
                                    sel.setCantidadMovimiento(Float.parseFloat(repuesto.getText().toString()));
                                    // Both stock and total are written on every call, so saving
                                    // the current stock also saves the row's existing total again.
                                    MainActivity.seleccionesMaquinaDataSource.actualizarStockSeleccionMaquina(sel.getId(), sel.getUltimoStock(), sel.getUltimoTotal());
                                    // Puts the same object back at its index; the list already
                                    // referred to it.
                                    values.set(pos[0], sel);
                                    // Moves to the next row. With rows 0 to 2 and row 1 touched,
                                    // the first OK saves row 1 and shows row 2; the second saves
                                    // row 2, pos reaches 3 and the dialog closes.
                                    pos[0]++;
                                    if (pos[0] < values.size()) {
                                        txtNombreProducto.setText("Nº " + values.get(pos[0]).getIdSeleccion() + ": " + values.get(pos[0]).getNombreProducto());
                                        // The next row's keypad starts from its stored current
                                        // stock when that is above zero, and empty otherwise.
                                        if (values.get(pos[0]).getUltimoStock().intValue() > 0) {
                                            repuesto.setText(String.valueOf(values.get(pos[0]).getUltimoStock().intValue()));
                                        } else {
                                            repuesto.setText("");
                                        }
                                    } else {
                                        // The flag is cleared before dismiss so that a new touch
                                        // can open a dialog again; dismiss does not call the
                                        // cancel listener, so the flag has to be cleared here.
                                        dialogoAbierto = false;
                                        dialog.dismiss();
                                    }
                                    // Redraws the list so every row shows its new values,
                                    // including the stockRepuesto field filled from the new
                                    // amount.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty keypad stores nothing and leaves the dialog open on
                                    // the same row.
                                    Toast.makeText(context, "No ha introducido ninguna cantidad", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        Button dialogButtonSalir = (Button) dialog.findViewById(R.id.dialogButtonSalir);
                        // if button is clicked, close the custom dialog
                        dialogButtonSalir.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes without storing what is in the keypad; rows already
                                // confirmed in this dialog stay saved.
                                dialogoAbierto = false;
                                dialog.dismiss();
                            }
                        });
                        // The back key or a touch outside cancels the dialog, and liberarDialogo
                        // then clears the flag.
                        dialog.setOnCancelListener(liberarDialogo);
                        dialog.show();

                        // The Handler is created in the touch callback, so it posts to that
                        // thread's looper. About 200 ms after show, a synthetic down and up at
                        // (0,0) are sent to the keypad field, as if the user had tapped it.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long downTime = SystemClock.uptimeMillis();
                                long eventTime = SystemClock.uptimeMillis();
                                float x = 0.0f;
                                float y = 0.0f;
                                int metaState = 0;
                                MotionEvent motionEvent = MotionEvent.obtain(
                                        downTime,
                                        eventTime,
                                        MotionEvent.ACTION_DOWN,
                                        x,
                                        y,
                                        metaState
                                );
                                repuesto.dispatchTouchEvent(motionEvent);
                                motionEvent = MotionEvent.obtain(
                                        downTime,
                                        eventTime,
                                        MotionEvent.ACTION_UP,
                                        x,
                                        y,
                                        metaState
                                );
                                repuesto.dispatchTouchEvent(motionEvent);
                            }
                        }, 200);
                    }
                    // Returning false leaves the touch unconsumed, so the row field still gets its
                    // normal handling of the event.
                    return false;
                }
            });

            // Same flow as the current-stock field, but this dialog edits the desired count: it
            // starts from stockDeseado, stores into ultimoTotal and fills following rows from
            // their stored totals.
            viewHolder.stockDeseado.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!dialogoAbierto) {
                        // Uses the same flag as the current-stock field, so a dialog open from
                        // either field blocks both.
                        dialogoAbierto = true;
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_reponer);
                        dialog.setTitle("Nº " + values.get(position).getIdSeleccion() + ": " + values.get(position).getNombreProducto());
                        TextView text = (TextView) dialog.findViewById(R.id.text);
                        text.setText(context.getResources().getString(R.string.labelStockDeseado));
                        final TextView txtNombreProducto = (TextView) dialog.findViewById(R.id.txtNombreProducto);
                        txtNombreProducto.setText("Nº " + values.get(position).getIdSeleccion() + ": " + values.get(position).getNombreProducto());
                        final EditText repuesto = (EditText) dialog.findViewById(R.id.editTextRepuesto);
                        // The keypad starts from the row's desired-count text, or empty when that
                        // field is blank.
                        repuesto.setText(viewHolder.stockDeseado.getText());
                        //REPUESTO BUTTONS
                        Button btn1 = (Button) dialog.findViewById(R.id.btn1);
                        Button btn2 = (Button) dialog.findViewById(R.id.btn2);
                        Button btn3 = (Button) dialog.findViewById(R.id.btn3);
                        Button btn4 = (Button) dialog.findViewById(R.id.btn4);
                        Button btn5 = (Button) dialog.findViewById(R.id.btn5);
                        Button btn6 = (Button) dialog.findViewById(R.id.btn6);
                        Button btn7 = (Button) dialog.findViewById(R.id.btn7);
                        Button btn8 = (Button) dialog.findViewById(R.id.btn8);
                        Button btn9 = (Button) dialog.findViewById(R.id.btn9);
                        Button btn0 = (Button) dialog.findViewById(R.id.btn0);
                        Button btnSup = (Button) dialog.findViewById(R.id.btnSup);
                        Button btnClear = (Button) dialog.findViewById(R.id.btnClear);
                        Button btnMinus = (Button) dialog.findViewById(R.id.btnMinus);
                        Button btnMore = (Button) dialog.findViewById(R.id.btnMore);

                        btn1.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "1");
                            }
                        });
                        btn2.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "2");
                            }
                        });
                        btn3.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "3");
                            }
                        });
                        btn4.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "4");
                            }
                        });
                        btn5.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "5");
                            }
                        });
                        btn6.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "6");
                            }
                        });
                        btn7.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "7");
                            }
                        });
                        btn8.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "8");
                            }
                        });
                        btn9.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                repuesto.setText(repuesto.getText().toString() + "9");
                            }
                        });
                        btn0.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // As in the other dialog, zero cannot be the first character
                                // typed.
                                if (!repuesto.getText().toString().equals("")) {
                                    repuesto.setText(repuesto.getText() + "0");
                                }
                            }
                        });
                        btnSup.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (!repuesto.getText().toString().equals("")) {
                                    repuesto.setText(repuesto.getText().toString().substring(0, repuesto.getText().toString().length() - 1));
                                }
                            }
                        });
                        btnClear.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (!repuesto.getText().toString().equals("")) {
                                    repuesto.setText("");
                                }
                            }
                        });
                        btnMinus.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // Same rule as the other dialog: Minus stops at 0.
                                if (!repuesto.getText().toString().equals("") && Integer.valueOf(repuesto.getText().toString()) > 0) {
                                    repuesto.setText(String.valueOf(Integer.valueOf(repuesto.getText().toString()) - 1));
                                }
                            }
                        });
                        btnMore.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (!repuesto.getText().toString().equals("")) {
                                    repuesto.setText(String.valueOf(Integer.valueOf(repuesto.getText().toString()) + 1));
                                }
                            }
                        });

                        // Keep actual counting item.
                        final int[] pos = new int[1];
                        // As in the current-stock dialog, pos moves forward one row on each OK
                        // that succeeds.
                        pos[0] = position;
                        Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        dialogButtonOK.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText repuesto = (EditText) dialog.findViewById(R.id.editTextRepuesto);
                                // An empty keypad goes to the toast at the end without storing
                                // anything or moving on.
                                if (!repuesto.getText().toString().equals("")) {
                                    movimientosDataSource = MainActivity.movimientosDataSource;
                                    // crear movimiento
                                    try {
                                        // Date text is built the same way as for current stock,
                                        // from the formatoFecha pattern.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.formatoFecha));
                                        final Date currentDate = new Date();
                                        String currentDateStr = dateFormat.format(currentDate);
                                        Log.d("test", "Current Date Time : " + currentDateStr);
                                        // crear movimiento
                                        movimientosDataSource.createMovimiento(idMaquinaEnProgreso, values.get(pos[0]).getIdMaquina(), values.get(pos[0]).getIdProducto(),
                                                values.get(pos[0]).getIdSeleccion(), tipoMovimiento(), currentDateStr,
                                                Float.parseFloat(repuesto.getText().toString()), 0, 0);
                                        Log.d("test", "Current Date Time : " + currentDateStr);
                                    } catch (Exception e) {
                                        Log.d("Caught Exception: " + e.getMessage(), e.toString());
                                        Toast.makeText(context, "Error al guardar el movimiento", Toast.LENGTH_SHORT).show();
                                        // Returning before the row update means the stored total
                                        // changes only when its movement was written.
                                        return;
                                    }

                                    //Actualizar repuesto
                                    SeleccionMaquina sel = values.get(pos[0]);
                                    // The same movement call with the same type resource is used
                                    // as for current stock; only the stored field differs.
                                    sel.setUltimoTotal(Integer.valueOf(repuesto.getText().toString()));
                                    sel.setCantidadMovimiento(Float.parseFloat(repuesto.getText().toString()));
                                    // Saves the new total together with the row's current stock,
                                    // which is left unchanged.
                                    MainActivity.seleccionesMaquinaDataSource.actualizarStockSeleccionMaquina(sel.getId(), sel.getUltimoStock(), sel.getUltimoTotal());
                                    values.set(pos[0], sel);

                                    // Moves to the next row, or past the end of the list, in which
                                    // case the dialog closes below.
                                    pos[0]++;
                                    if (pos[0] < values.size()) {
                                        txtNombreProducto.setText("Nº " + values.get(pos[0]).getIdSeleccion() + ": " + values.get(pos[0]).getNombreProducto());
                                        // The next row's keypad starts from its stored total when
                                        // that is above zero, and empty otherwise.
                                        if (values.get(pos[0]).getUltimoTotal().intValue() > 0) {
                                            repuesto.setText(String.valueOf(values.get(pos[0]).getUltimoTotal().intValue()));
                                        } else {
                                            repuesto.setText("");
                                        }
                                    } else {
                                        // After the last row is confirmed, the flag is cleared and
                                        // the dialog closed, as in the current-stock dialog.
                                        dialogoAbierto = false;
                                        dialog.dismiss();
                                    }
                                    // Redraws so the edited row shows its new desired count and
                                    // amount.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context, "No ha introducido ninguna cantidad", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        Button dialogButtonSalir = (Button) dialog.findViewById(R.id.dialogButtonSalir);
                        // if button is clicked, close the custom dialog
                        dialogButtonSalir.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing here stores nothing further and lets either field open a
                                // dialog again.
                                dialogoAbierto = false;
                                dialog.dismiss();
                            }
                        });
                        // Cancelling by the back key or a touch outside also clears the shared
                        // flag.
                        dialog.setOnCancelListener(liberarDialogo);
                        dialog.show();

                        // Sends the same delayed synthetic tap to the keypad field as the
                        // current-stock dialog does.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long downTime = SystemClock.uptimeMillis();
                                long eventTime = SystemClock.uptimeMillis();
                                float x = 0.0f;
                                float y = 0.0f;
                                int metaState = 0;
                                MotionEvent motionEvent = MotionEvent.obtain(
                                        downTime,
                                        eventTime,
                                        MotionEvent.ACTION_DOWN,
                                        x,
                                        y,
                                        metaState
                                );
                                repuesto.dispatchTouchEvent(motionEvent);
                                motionEvent = MotionEvent.obtain(
                                        downTime,
                                        eventTime,
                                        MotionEvent.ACTION_UP,
                                        x,
                                        y,
                                        metaState
                                );
                                repuesto.dispatchTouchEvent(motionEvent);
                            }
                        }, 200);
                    }
                    // The event is not consumed, so the desired-count field keeps its default
                    // touch handling.
                    return false;
                }
            });
        }
        // Each call returns a freshly inflated row whose listeners hold this row's position and
        // view holder.
        return rowView;
    }
}
