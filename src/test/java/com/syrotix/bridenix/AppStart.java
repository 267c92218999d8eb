package com.syrotix.bridenix;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackEndRule;

/**
 * Starts the app as Android would, against the back-end stand-in, and prints what each screen
 * shows. The host's part: the barcode scanner answers with the QR text given as -Dqr (by default
 * the company QR of the stand-in).
 *
 *   mvn -B -q test -Dtest=AppStart [-Dqr=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    @Test
    public void start() throws Exception {
        AppHarness.freshInstall();
        System.out.println("Back-end stand-in on " + backEnd.url());
        MainActivity main = AppHarness.launch();
        LecturaQR qr = AppHarness.follow(main, LecturaQR.class);
        show(qr);
        String text = System.getProperty("qr", backEnd.qrText());
        System.out.println("Scanner answers: " + text);
        AppHarness.scan(qr, qr.findViewById(R.id.botonLeerQR), text);
        // A QR the app accepts finishes this screen and starts MainActivity; a refused one leaves
        // it open showing its message, so which screen to print depends on the outcome.
        if (qr.isFinishing()) {
            show(AppHarness.follow(qr, MainActivity.class));
        } else {
            show(qr);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
        for (String line : AppHarness.texts(activity.getWindow().getDecorView())) {
            // Views with empty text are skipped so only what the screen shows is printed.
            if (!line.isEmpty()) System.out.println("   " + line);
        }
    }
}
