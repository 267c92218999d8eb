/*
 * Holds one selection of a vending machine as a plain mutable bean. It carries identifiers that
 * link it to a machine and a product, the product name, two prices, and stock, waste and expiry
 * counters. Every field is read and written only through its getter and setter, with no
 * validation, so any value, including negative or null ones, is stored as given.
 */
package com.syrotix.model;

public class SeleccionMaquina {


    private String nombreProducto;
    private String idSeleccion;
    private long idMaquina;
    private long id;
    private long idProducto;
    private float precio;
    /**
     * Last stock, last total and state are boxed Integer, so they start as null and can stay null,
     * unlike the int and float counters, which start at 0; unboxing a null from their getters into
     * an int throws NullPointerException.
     */
    private Integer ultimoStock;
    private Integer ultimoTotal;
    private Integer estado;
    private int cantidadMermas;
    private int cantidadCaducados;
    /**
     * Movement quantity is a float while waste and expiry counts are int, so fractional movements
     * are kept but fractional counts are not.
     */
    private float cantidadMovimiento;
    private float precioTarjeta;


    /**
     * Leaves strings and boxed Integers null and every primitive at 0, so callers must set the
     * identifiers themselves.
     */
    public SeleccionMaquina() {
    }


    public float getPrecioTarjeta() {
        return precioTarjeta;
    }

    public void setPrecioTarjeta(float precioTarjeta) {
        this.precioTarjeta = precioTarjeta;
    }

    public int getCantidadMermas() {
        return cantidadMermas;
    }

    public void setCantidadMermas(int cantidadMermas) {
        this.cantidadMermas = cantidadMermas;
    }

    public int getCantidadCaducados() {
        return cantidadCaducados;
    }

    public void setCantidadCaducados(int cantidadCaducados) {
        this.cantidadCaducados = cantidadCaducados;
    }

    public float getCantidadMovimiento() {
        return cantidadMovimiento;
    }

    public void setCantidadMovimiento(float cantidadMovimiento) {
        this.cantidadMovimiento = cantidadMovimiento;
    }

    public String getNombreProducto() {
        return nombreProducto;
    }

    public void setNombreProducto(String nombreProducto) {
        this.nombreProducto = nombreProducto;
    }

    public String getIdSeleccion() {
        return idSeleccion;
    }

    public void setIdSeleccion(String idSeleccion) {
        this.idSeleccion = idSeleccion;
    }

    public long getIdMaquina() {
        return idMaquina;
    }

    public void setIdMaquina(long idMaquina) {
        this.idMaquina = idMaquina;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdProducto() {
        return idProducto;
    }

    public void setIdProducto(long idProducto) {
        this.idProducto = idProducto;
    }

    public float getPrecio() {
        return precio;
    }

    public void setPrecio(float precio) {
        this.precio = precio;
    }

    public Integer getUltimoStock() {
        return ultimoStock;
    }

    public void setUltimoStock(Integer ultimoStock) {
        this.ultimoStock = ultimoStock;
    }

    public Integer getUltimoTotal() {
        return ultimoTotal;
    }

    public void setUltimoTotal(Integer ultimoTotal) {
        this.ultimoTotal = ultimoTotal;
    }

    public Integer getEstado() {
        return estado;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }


    @Override
    public String toString() {
        return "";
    }


}
