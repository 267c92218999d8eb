/*
 * Parses a routes reply from SAX events into Ruta objects, each holding the machines it visits,
 * and also keeps the reply's status code and message. A RUTA start creates a new route and an
 * empty machine list. Each IDMAQUINA end adds a Maquina carrying only that id, and the RUTA end
 * attaches the list and appends the route to rutas.
 */
package com.syrotix.XmlParsers;

import com.syrotix.model.Maquina;
import com.syrotix.model.Ruta;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RutasXMLHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	Boolean currentElement = false;
	Integer status = 0;
	String statusMsg = "";
	String currentValue = "";
	Ruta item = null;
	ArrayList<Maquina> maquinas;

	// ===========================================================
	// Result lists
	// ===========================================================
	private ArrayList<Ruta> rutas = new ArrayList<Ruta>();

	// ===========================================================
	// Getter & setter methods
	// ===========================================================
	public ArrayList<Ruta> getRutas() {
		return rutas;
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

		// Route tags seen before any RUTA start find item and maquinas still null.
		if(localName.equals("RUTA")){
			maquinas = new ArrayList<Maquina>();
			item = new Ruta();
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
			// The route id is parsed as an int while machine ids are parsed as longs. Both throw
			// NumberFormatException on text that is not a number.
			item.setId(Integer.parseInt(currentValue));
		} else if (localName.equalsIgnoreCase("NOMBRE")) {
			item.setNombre(currentValue);
		} else if (localName.equalsIgnoreCase("IDMAQUINA")) {
			// The machine gets nothing but its id here, one Maquina per IDMAQUINA element, kept in
			// document order.
			Maquina maq = new Maquina();
			maq.setId(Long.parseLong(currentValue));
			maquinas.add(maq);
		} else if (localName.equalsIgnoreCase("RUTA")) {
			item.setMaquinas(maquinas);
			rutas.add(item);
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
