/*
 * Collects a login reply from SAX parse events: a status code, a status message and, when a
 * USUARIO element appears, a Usuario filled from its child elements. startElement clears a text
 * buffer, characters appends to it, and endElement routes the buffered text by tag name into
 * status, statusMsg or user. The getters read the results once parsing ends.
 */
package com.syrotix.XmlParsers;

import com.syrotix.model.Usuario;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginXMLHandler extends DefaultHandler {
	
	// ===========================================================
	// Fields
	// ===========================================================
	Boolean currentElement = false;
	Integer status = 0;
	String statusMsg = "";
	String currentValue = "";
	Usuario user = null;

	// ===========================================================
	// Getter & setter methods
	// ===========================================================
	public Usuario getUser() {
		return user;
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
		// Clearing the buffer here and appending in characters collects text that SAX may deliver
		// in several chunks. Text arriving after an end tag is ignored, because currentElement is
		// then false.
		currentValue = "";
		
		// This comparison is case-sensitive, while endElement ignores case, so only an exact
		// USUARIO tag creates the user.
		if(localName.equals("USUARIO")){
			//no hay un objeto de usuario que pueda contener el xml
			user = new Usuario();
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		currentElement = false;
		
		if (localName.equalsIgnoreCase("CODIGO")) {
			// The text "1" gives status 1. Text that is not an integer throws
			// NumberFormatException out of the parse.
			status = Integer.parseInt(currentValue);
		} else if (localName.equalsIgnoreCase("MSG")) {
			statusMsg = currentValue;
		} else if (localName.equalsIgnoreCase("ID")) {
			// This tag and those below it write into user, so a USUARIO start must come earlier in
			// the document or user is still null.
			user.setId(Long.parseLong(currentValue));
		} else if (localName.equalsIgnoreCase("NOMBRE")){
			user.setNombre(currentValue);
		} else if (localName.equalsIgnoreCase("APELLIDOS")){
			user.setApellidos(currentValue);
		} else if (localName.equalsIgnoreCase("ID_EMPRESA")){
			user.setIdEmpresa(Long.parseLong(currentValue));
		} else if (localName.equalsIgnoreCase("NOMBRE_EMPRESA")){
			user.setEmpresa(currentValue);
		} else if (localName.equalsIgnoreCase("URL_WS")){
			user.setUrl_ws(currentValue);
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
