/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by any reachable
 * registry): writes a SOAP 1.1 request in the .NET style (the method element's namespace as the
 * default one, no xsi:type) and reads the reply's Body into bodyIn.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Hashtable;

/**
 * Serializes a request SoapObject into SOAP 1.1 text and turns a parsed reply's Body into objects;
 * the version argument and the implicitTypes and dotNet flags are never read, so, unlike ksoap2,
 * setting dotNet to false still gives the .NET style.
 */
public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean implicitTypes;
    public boolean dotNet;
    /** After a call: a SoapFault, or the SoapObject of the Body's first element. */
    public Object bodyIn;
    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** The request envelope as text. */
    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\"><v:Body>");
        xml.append('<').append(bodyOut.getName()).append(" xmlns=\"").append(bodyOut.getNamespace()).append("\">");
        writeProperties(xml, bodyOut);
        xml.append("</").append(bodyOut.getName()).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            writeElement(xml, object.getPropertyName(i), object.getProperty(i));
        }
    }

    private void writeElement(StringBuilder xml, String name, Object value) {
        if (value == null) {
            xml.append('<').append(name).append(" i:nil=\"true\"/>");
            return;
        }
        xml.append('<').append(name).append('>');
        if (value instanceof SoapObject) {
            writeProperties(xml, (SoapObject) value);
        } else if (value instanceof KvmSerializable) {
            KvmSerializable kvm = (KvmSerializable) value;
            for (int i = 0; i < kvm.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                // Only the name the object fills in is used; any type or namespace it sets in the
                // PropertyInfo is ignored.
                kvm.getPropertyInfo(i, new Hashtable(), info);
                writeElement(xml, info.name, kvm.getProperty(i));
            }
        } else {
            xml.append(escape(value.toString()));
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Reads the Body of a parsed reply envelope into bodyIn. */
    public void parseBody(Element envelope) {
        Element body = firstChildElement(envelope, "Body");
        Element first = body == null ? null : firstChildElement(body, null);
        if (first == null) {
            bodyIn = null;
        } else if ("Fault".equals(first.getLocalName())) {
            Element code = firstChildElement(first, "faultcode");
            Element string = firstChildElement(first, "faultstring");
            bodyIn = new SoapFault(code == null ? null : code.getTextContent(),
                    string == null ? null : string.getTextContent());
        } else {
            bodyIn = read(first);
        }
    }

    /**
     * An element with child elements, or an empty one, is a SoapObject; a leaf with text a
     * SoapPrimitive; xsi:nil="true" is null.
     */
    private static Object read(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        boolean hasElements = false;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                hasElements = true;
                object.addProperty(child.getLocalName(), read((Element) child));
            }
        }
        String text = element.getTextContent();
        if (!hasElements && !text.isEmpty()) {
            return new SoapPrimitive(element.getLocalName(), text);
        }
        return object;
    }

    private static Element firstChildElement(Element parent, String localName) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(child.getLocalName()))) {
                return (Element) child;
            }
        }
        return null;
    }
}
