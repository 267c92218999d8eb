package backend;

import com.syrotix.bridenix.Globals;

import org.junit.rules.ExternalResource;

/**
 * Runs the back-end stand-in on a free local port for one test and points the app's settings at
 * it, as the company QR code would.
 */
public class BackEndRule extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system choose a free port, so url() is valid only after start().
        server = new StandInServer(StandInServer.load("stubs/backend-data.json"), 0);
        server.start();
        // The app reads these statics directly, so setting them has the same effect as a scanned
        // configuration.
        Globals.URL_WS = url();
        Globals.URL_WS_JSUITE = url();
        Globals.CompanyId = 1;
        Globals.Clavedefirma = "k3y";
        Globals.LicenciaJVemo = "LIC-1";
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/vt";
    }

    /** The company QR code's text: Base64 of the five fields. */
    public String qrText() {
        // The five fields, separated by '|', are in this order: service URL, company id, signing
        // key, licence, second URL. This matches the Globals set in before().
        String fields = url() + "|1|k3y|LIC-1|" + url();
        return java.util.Base64.getEncoder().encodeToString(fields.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
