/*
 * Tests the QR configuration screen. The company QR from the back-end rule configures the app,
 * which then opens on the login and skips the QR screen on later launches. A QR with other fields
 * is refused.
 */
package com.syrotix.bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackEndRule;

@RunWith(RobolectricTestRunner.class)
public class ConfigurarQRTest {

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    @Before
    public void setUp() throws Exception {
        AppHarness.freshInstall();
    }

    @Test
    public void theCompanyQrConfiguresTheAppWhichThenOpensOnTheLogin() {
        MainActivity main = AppHarness.configure(backEnd);

        assertNotNull(main.findViewById(R.id.drawer_layout));
        assertNotNull(main.findViewById(R.id.botonEntrar));
        // The web-service URL and company id come from the scanned QR.
        assertEquals(backEnd.url(), Globals.URL_WS);
        assertEquals(1, Globals.CompanyId);

        // Started again, the stored configuration is read and the QR screen is skipped.
        Globals.URL_WS_JSUITE = "";
        // URL_WS_JSUITE was just cleared, so finding it equal to the back-end URL again shows the
        // launch reloaded the stored configuration without starting another activity.
        MainActivity again = AppHarness.launch();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(backEnd.url(), Globals.URL_WS_JSUITE);
    }

    @Test
    public void aQrWithTheWrongFieldsIsRefusedAndTheScreenStays() {
        LecturaQR qr = AppHarness.follow(AppHarness.launch(), LecturaQR.class);
        // This is Base64 of three bar-separated fields that do not match the expected QR. Only the
        // toast appears, and the screen neither finishes nor starts anything.
        String otro = Base64.encodeToString("http://x|1|k3y".getBytes(), Base64.NO_WRAP);

        AppHarness.scan(qr, qr.findViewById(R.id.botonLeerQR), otro);

        assertEquals("Código QR no compatible con J-VEMO", ShadowToast.getTextOfLatestToast());
        assertFalse(qr.isFinishing());
        assertNull(shadowOf(qr).getNextStartedActivity());
    }
}
