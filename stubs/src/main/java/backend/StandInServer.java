/*
 * Stand-in for the app's SOAP back end (the IServWebVendingTrack and ServicePublic services at
 * URL_WS and URL_WS_JSUITE), which can't be had here. It serves the operations the app calls on
 * one local HTTP endpoint, answers them from the data file stubs/backend-data.json and from the
 * request, and keeps what it receives (audit files, GPS points, external data). Like the real
 * service it checks the company id and the SHA-1 signature of every call; it judges no licence.
 *
 *   java -cp <classpath> backend.StandInServer [port] [data file]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

    /** The data file's shape. */
    public static class Data {
        public Company company;
        public List<User> users;
        public List<Route> routes;
        public List<Location> locations;
        public List<Machine> machines;
        public List<Product> products;
        public List<MachineType> machineTypes;
    }

    public static class Company { public int id; public String signKey; public String name; }

    public static class User { public long id; public String login; public String password; public String name; public String surname; }

    public static class Route { public int code; public String name; public long userId; public List<Integer> machines; }

    public static class Location { public long code; public String name; public String address; public String city; public String province; public long postalCode; public String gps; }

    public static class Machine {
        public long code; public long serial; public String site; public String location; public String pcName;
        public String address; public int postalCode; public long typeId; public String typeName;
        public long subtypeId; public String subtypeName; public int channels; public String installed;
        public long locationCode; public List<Selection> selections;
    }

    public static class Selection { public String id; public int product; }

    public static class Product { public int code; public String name; public double price; }

    public static class MachineType { public long id; public String name; }

    /** An audit file received through UploadAuditFile, with the metadata sent beside it. */
    public static class Audit {
        public final int number;
        public final byte[] content;
        public final Map<String, String> metadata;

        Audit(int number, byte[] content, Map<String, String> metadata) {
            this.number = number;
            this.content = content;
            this.metadata = metadata;
        }
    }

    private final Data data;
    private final HttpServer server;
    public final List<Audit> audits = new ArrayList<Audit>();
    public final List<JsonObject> gpsPoints = new ArrayList<JsonObject>();
    public final List<JsonObject> externalData = new ArrayList<JsonObject>();

    public StandInServer(Data data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static Data load(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/backend-data.json";
        StandInServer standIn = new StandInServer(load(file), port);
        standIn.start();
        System.out.println("Back-end stand-in on http://127.0.0.1:" + standIn.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(in);
            Element operation = firstElement(firstElement(request.getDocumentElement(), "Body"), null);
            Map<String, String> params = new HashMap<String, String>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) params.put(n.getLocalName(), n.getTextContent());
            }
            String name = operation.getLocalName();
            reply = "<" + name + "Response xmlns=\"http://tempuri.org/\">" + answer(name, params) + "</" + name + "Response>";
        } catch (Fault fault) {
            status = 500;
            reply = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(fault.getMessage()) + "</faultstring></s:Fault>";
        } catch (Exception e) {
            status = 500;
            reply = "<s:Fault><faultcode>s:Server</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></s:Fault>";
        }
        byte[] body = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + reply
                + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    /** The content of the operation's response element. */
    private String answer(String operation, Map<String, String> p) throws Exception {
        switch (operation) {
            case "SetExternalData":
                return "<SetExternalDataResult>" + setExternalData(p.get("pSignature"), p.get("pExternalData")) + "</SetExternalDataResult>";
            case "SetGPSPoints":
                return "<SetGPSPointsResult>" + setGPSPoints(p.get("pSignature"), p.get("pGPSPoints")) + "</SetGPSPointsResult>";
            case "GetMachines":
                checkCompany(p, "");
                return "<GetMachinesResult>" + machines() + "</GetMachinesResult>";
            default:
        }
        String xmlData = p.get("XMLData");
        String result;
        switch (operation) {
            case "CheckUserLogin":
                checkCompany(p, xmlData);
                result = checkUserLogin(xmlData);
                break;
            case "GetXMLUserRoutes":
                checkCompany(p, xmlData);
                result = userRoutes(Long.parseLong(tag(xmlData, "userId")));
                break;
            case "GetXMLUserMachinesInfo":
                checkCompany(p, xmlData);
                result = machinesInfo(ids(tag(xmlData, "machines")));
                break;
            case "GetXMLMachinesLocationInfo":
                checkCompany(p, xmlData);
                result = locationInfo(ids(tag(xmlData, "machines")));
                break;
            case "GetXMLProducts":
                checkCompany(p, "");
                result = products();
                break;
            case "GetXMLMachinesTypes":
                checkCompany(p, xmlData);
                result = machineTypes();
                break;
            case "UploadAuditFile":
                checkCompany(p, p.get("fileName"));
                result = uploadAuditFile(p.get("f"), p.get("fileName"));
                break;
            default:
                throw new Fault("Operación desconocida: " + operation);
        }
        return "<" + operation + "Result>" + escape(result) + "</" + operation + "Result>";
    }

    private void checkCompany(Map<String, String> p, String payload) throws Fault {
        if (!String.valueOf(data.company.id).equals(p.get("companyId"))) {
            throw new Fault("Empresa desconocida");
        }
        if (!sha1(data.company.id + (payload == null ? "" : payload) + data.company.signKey).equals(p.get("signature"))) {
            throw new Fault("Firma no válida");
        }
    }

    private static String response(String description, String content) {
        return "<response><result><code>0</code><description>" + description + "</description></result>"
                + (content == null ? "" : "<content>" + content + "</content>") + "</response>";
    }

    private String checkUserLogin(String xmlData) {
        String login = tag(xmlData, "login");
        for (User user : data.users) {
            if (user.login.equals(login) && sha1(user.password).equals(tag(xmlData, "password"))) {
                return "<LOGIN><CODIGO>0</CODIGO><MSG>Bienvenido " + user.name + "</MSG><USUARIO><ID>" + user.id
                        + "</ID><NOMBRE>" + user.name + "</NOMBRE><APELLIDOS>" + user.surname + "</APELLIDOS><ID_EMPRESA>"
                        + data.company.id + "</ID_EMPRESA><NOMBRE_EMPRESA>" + data.company.name
                        + "</NOMBRE_EMPRESA><URL_WS></URL_WS></USUARIO></LOGIN>";
            }
        }
        return "<LOGIN><CODIGO>1</CODIGO><MSG>Usuario o contraseña incorrectos</MSG></LOGIN>";
    }

    private String userRoutes(long userId) {
        StringBuilder routes = new StringBuilder();
        int count = 0;
        for (Route route : data.routes) {
            if (route.userId != userId) continue;
            count++;
            routes.append("<route code=\"").append(route.code).append("\" name=\"").append(route.name).append("\"><machines>");
            for (int code : route.machines) routes.append("<machine code=\"").append(code).append("\"/>");
            routes.append("</machines></route>");
        }
        return response(count + " rutas", "<routes>" + routes + "</routes>");
    }

    private String machinesInfo(Set<Long> ids) {
        StringBuilder content = new StringBuilder();
        for (Machine m : data.machines) {
            if (!ids.contains(m.code)) continue;
            content.append("<machine a_id=\"").append(m.code).append("\" b_site=\"").append(m.site)
                    .append("\" c_loc=\"").append(m.location).append("\" d_pc=\"").append(m.pcName)
                    .append("\" e_type=\"").append(m.typeName).append("\" f_typeId=\"").append(m.typeId).append("\">");
            for (Selection s : m.selections) {
                Product product = product(s.product);
                content.append("<selection a_sel=\"").append(s.id).append("\" b_prod=\"").append(s.product)
                        .append("\" c_price=\"").append(price(product)).append("\" d_name=\"")
                        .append(product == null ? "" : product.name).append("\"/>");
            }
            content.append("</machine>");
        }
        return response(ids.size() + " máquinas pedidas", content.toString());
    }

    private String locationInfo(Set<Long> ids) {
        StringBuilder machines = new StringBuilder();
        Set<Long> locationCodes = new LinkedHashSet<Long>();
        for (Machine m : data.machines) {
            if (!ids.contains(m.code)) continue;
            locationCodes.add(m.locationCode);
            machines.append("<machine code=\"").append(m.code).append("\" locationCode=\"").append(m.locationCode)
                    .append("\"><serial>").append(m.serial).append("</serial><type code=\"").append(m.typeId)
                    .append("\" name=\"").append(m.typeName).append("\"/><subtype code=\"").append(m.subtypeId)
                    .append("\" name=\"").append(m.subtypeName).append("\"/><channels>").append(m.channels)
                    .append("</channels><installed>").append(m.installed).append("</installed></machine>");
        }
        StringBuilder locations = new StringBuilder();
        for (Location l : data.locations) {
            if (!locationCodes.contains(l.code)) continue;
            locations.append("<location code=\"").append(l.code).append("\"><name>").append(l.name).append("</name><address>")
                    .append(l.address).append("</address><city>").append(l.city).append("</city><province>")
                    .append(l.province).append("</province><postalCode>").append(l.postalCode)
                    .append("</postalCode><gps>").append(l.gps).append("</gps></location>");
        }
        return response(locationCodes.size() + " ubicaciones",
                "<machines>" + machines + "</machines><locations>" + locations + "</locations>");
    }

    private String machines() {
        StringBuilder xml = new StringBuilder("<Description>" + data.machines.size() + " máquinas</Description><Machines>");
        for (Machine m : data.machines) {
            xml.append("<Machine><Address>").append(escape(m.address)).append("</Address><Code>").append(m.code)
                    .append("</Code><CodeSpecified>true</CodeSpecified><Location>").append(escape(m.site))
                    .append("</Location><PostalCode>").append(m.postalCode)
                    .append("</PostalCode><PostalCodeSpecified>true</PostalCodeSpecified><SerialNumber>").append(m.serial)
                    .append("</SerialNumber><SerialNumberSpecified>true</SerialNumberSpecified><Type>")
                    .append(escape(m.typeName)).append("</Type></Machine>");
        }
        return xml.append("</Machines><Result>0</Result><ResultSpecified>true</ResultSpecified>").toString();
    }

    private String products() {
        StringBuilder content = new StringBuilder();
        for (Product p : data.products) {
            content.append("<product code=\"").append(p.code).append("\" price=\"").append(price(p)).append("\">")
                    .append(p.name).append("</product>");
        }
        return response(data.products.size() + " productos", content.toString());
    }

    private String machineTypes() {
        StringBuilder content = new StringBuilder();
        for (MachineType t : data.machineTypes) {
            content.append("<type code=\"").append(t.id).append("\" name=\"").append(t.name).append("\"/>");
        }
        return response(data.machineTypes.size() + " tipos", content.toString());
    }

    private synchronized String uploadAuditFile(String base64, String metadataXml) {
        byte[] content = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        Map<String, String> metadata = new LinkedHashMap<String, String>();
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(metadataXml);
        while (m.find()) metadata.putIfAbsent(m.group(1), m.group(2));
        if (content.length == 0) {
            return "<response><result><code>2</code><description>Fichero vacío</description></result></response>";
        }
        Audit audit = new Audit(audits.size() + 1, content, metadata);
        audits.add(audit);
        return response("guardado #" + audit.number + ", " + content.length + " bytes, máquina " + clean(metadata.get("machine")), null);
    }

    private synchronized String setExternalData(String signature, String json) {
        if (!sha1(json + data.company.signKey).equals(signature)) {
            return message(2, "Firma no válida");
        }
        JsonObject external = new Gson().fromJson(json, JsonObject.class);
        JsonElement company = external.getAsJsonObject("Head").get("CompanyIdentifier");
        if (company == null || company.getAsInt() != data.company.id) {
            return message(2, "Empresa desconocida");
        }
        externalData.add(external);
        return message(1, "guardadas " + size(external, "Machines") + " máquinas y " + size(external, "Locations") + " ubicaciones");
    }

    private synchronized String setGPSPoints(String signature, String json) {
        if (!sha1(json + data.company.signKey).equals(signature)) {
            return message(2, "Firma no válida");
        }
        JsonObject points = new Gson().fromJson(json, JsonObject.class);
        JsonElement employee = points.getAsJsonObject("Head").get("EmployeeIdentifier");
        JsonArray list = points.getAsJsonArray("GPSPoints");
        for (JsonElement point : list) {
            JsonObject stored = point.getAsJsonObject().deepCopy();
            stored.add("EmployeeIdentifier", employee);
            gpsPoints.add(stored);
        }
        return message(1, list.size() + " puntos guardados");
    }

    private static int size(JsonObject object, String member) {
        JsonArray array = object.getAsJsonArray(member);
        return array == null ? 0 : array.size();
    }

    private static String message(int typeId, String detail) {
        return "<MsjResult><Detail>" + escape(detail) + "</Detail><TypeId>" + typeId + "</TypeId></MsjResult>";
    }

    private Product product(int code) {
        for (Product p : data.products) if (p.code == code) return p;
        return null;
    }

    private static String price(Product product) {
        return product == null ? "0" : String.format(Locale.ROOT, "%.2f", product.price).replace('.', ',');
    }

    private static Set<Long> ids(String list) {
        Set<Long> ids = new LinkedHashSet<Long>();
        for (String id : list.split(",")) if (!id.trim().isEmpty()) ids.add(Long.valueOf(id.trim()));
        return ids;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml == null ? "" : xml);
        return m.find() ? m.group(1) : "";
    }

    /** Received text reflected in a reply, without the characters the app's parsers can't take. */
    private static String clean(String text) {
        return text == null ? "" : text.replaceAll("[&<>\"]", "");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Falta el elemento " + localName);
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
