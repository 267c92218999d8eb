/*
 * Builds a list of Maquina objects from SAX events of a machines reply, each machine with its
 * SeleccionMaquina slots, and also keeps the reply's status code and message. A MAQUINA start
 * creates a fresh machine and selection list, and a SELECCION start creates a fresh selection.
 * Leaf tags fill whichever of the two is current. The end of SELECCION adds the selection to the
 * list, and the end of MAQUINA attaches that list and appends the machine to the result. Text is
 * gathered between startElement and endElement as in the other handlers.
 */
package com.syrotix.XmlParsers;

import com.syrotix.model.Maquina;
import com.syrotix.model.SeleccionMaquina;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MaquinasXMLHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	Boolean currentElement = false;
	Integer status = 0;
	String statusMsg = "";
	String currentValue = "";
	Maquina item = null;
	/**
	 * Starts non-null, so selection tags seen before any SELECCION start write into this object
	 * instead of failing.
	 */
	SeleccionMaquina seleccionMaquina = new SeleccionMaquina();
	/**
	 * Points at the list of the most recently started MAQUINA. getSelecciones returns that list,
	 * and setSelecciones replaces the list that later SELECCION ends append to.
	 */
	ArrayList<SeleccionMaquina> selecciones;

	// ===========================================================
	// Result lists
	// ===========================================================
	private ArrayList<Maquina> itemsList = new ArrayList<Maquina>();

	// ===========================================================
	// Getter & setter methods
	// ===========================================================
	public ArrayList<SeleccionMaquina> getSelecciones() {
		return selecciones;
	}

	public void setSelecciones(ArrayList<SeleccionMaquina> selecciones) {
		this.selecciones = selecciones;
	}

	public ArrayList<Maquina> getMaquinas() {
		return itemsList;
	}
	
	public String getStatusMsg() {
		return statusMsg;
	}
	
	public Integer getStatus() {
		return status;
	}
	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		currentValue = "";

		if(localName.equals("MAQUINA")){
			// A new list is made per machine, so selections never carry over from the previous
			// MAQUINA.
			selecciones = new ArrayList<SeleccionMaquina>();
			item = new Maquina();
		} else if (localName.equals("SELECCION")){
			seleccionMaquina = new SeleccionMaquina();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		currentElement = false;

		if (localName.equalsIgnoreCase("CODIGO")) {
			status = Integer.parseInt(currentValue);
		} else if (localName.equalsIgnoreCase("MSG")) {
			statusMsg = currentValue;
		} else if (localName.equalsIgnoreCase("ID")) {
			// Machine tags need a MAQUINA start before them; otherwise item is still null.
			item.setId(Long.parseLong(currentValue));
		} else if (localName.equalsIgnoreCase("NOMBRE")) {
			item.setTipo(currentValue);
		} else if (localName.equalsIgnoreCase("TIPO")) {
			item.setTipo(currentValue);
		} else if (localName.equalsIgnoreCase("LOCALIZACION")) {
			item.setLocalizacion(currentValue);
		} else if (localName.equalsIgnoreCase("EMPLAZAMIENTO")) {
			item.setEmplazamiento(currentValue);
		} else if (localName.equalsIgnoreCase("NOMBRE_PC")) {
			item.setNombrePC(currentValue);
		} else if (localName.equalsIgnoreCase("TLF_PC")) {
			item.setTelefonoPC(currentValue);
		} else if (localName.equalsIgnoreCase("ID_SELECCION")) {
			seleccionMaquina.setIdSeleccion(currentValue);
		} else if (localName.equalsIgnoreCase("ID_PRODUCTO")) {
			seleccionMaquina.setIdProducto(Long.parseLong(currentValue));
		} else if (localName.equalsIgnoreCase("STOCK")) {
			seleccionMaquina.setUltimoStock(Integer.parseInt(currentValue));
		} else if (localName.equalsIgnoreCase("VENTAS_TOTALES")) {
			seleccionMaquina.setUltimoTotal(Integer.parseInt(currentValue));
		} else if (localName.equalsIgnoreCase("PRECIO")){
			// Float.parseFloat expects a dot as the decimal separator, so "1.50" gives 1.5.
			seleccionMaquina.setPrecio(Float.parseFloat(currentValue));
		} else if (localName.equalsIgnoreCase("SELECCION")) {
			selecciones.add(seleccionMaquina);
		} else if (localName.equalsIgnoreCase("MAQUINA")) {
			item.setSelecciones(selecciones);
			itemsList.add(item);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement){
			currentValue = currentValue + new String(ch, start, length);
		}
	}

}
