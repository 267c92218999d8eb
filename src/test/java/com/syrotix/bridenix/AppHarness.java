package com.syrotix.bridenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syrotix.SQLite.MySQLiteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import backend.BackEndRule;

/**
 * Helpers for running the app as Android starts it: a fresh database, the barcode-scanner app as
 * a host, and waiting for the app's background work.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** A fresh install: no database and no configuration in memory. */
    public static void freshInstall() throws Exception {
        // Clearing the singleton makes the app open a new database on the current application.
        Field instance = MySQLiteHelper.class.getDeclaredField("objMySQLiteHelper");
        instance.setAccessible(true);
        instance.set(null, null);
        // These statics outlive a single test in the same process, so they are cleared for the app
        // to start unconfigured.
        Globals.URL_WS = "";
        Globals.URL_WS_JSUITE = "";
        Globals.CompanyId = 0;
        Globals.Clavedefirma = "";
        Globals.LicenciaJVemo = "";
        // MainActivity's statics also persist between tests and are reset here.
        MainActivity.ajustesUsuario = null;
        MainActivity.maquinasSinID = null;
        MainActivity.mLastLocation = null;
        // Every device has an Android id.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The barcode scanner is another app; here it is installed and answers what the test gives.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        ActivityInfo info = new ActivityInfo();
        info.packageName = scanner.getPackageName();
        info.name = scanner.getClassName();
        // With the activity and its SCAN intent filter registered, the scanner intent resolves to
        // an installed activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner,
                new IntentFilter("com.google.zxing.client.android.SCAN") {{ addCategory(Intent.CATEGORY_DEFAULT); }});
    }

    /** Launches the app's launcher activity. */
    public static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the activity that the given one asked Android to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        // With no configuration MainActivity asks for the QR screen twice; one is followed.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        return controller.setup().get();
    }

    /** Configures a fresh install by scanning the company QR code; returns the MainActivity it opens. */
    public static MainActivity configure(BackEndRule backEnd) {
        MainActivity first = launch();
        LecturaQR qr = follow(first, LecturaQR.class);
        scan(qr, qr.findViewById(R.id.botonLeerQR), backEnd.qrText());
        return follow(qr, MainActivity.class);
    }

    /** A fresh install configured by its QR, logged in as ana, with her first route (Centro) open. */
    public static MainActivity rutaAbierta(BackEndRule backEnd) throws Exception {
        freshInstall();
        MainActivity main = configure(backEnd);
        logIn(main, "ana", "ana123");
        android.widget.ListView rutas = (android.widget.ListView) main.findViewById(R.id.listview);
        // Position 0 is the first route in the list.
        rutas.performItemClick(rutas.getChildAt(0), 0, 0);
        idle();
        return main;
    }

    /** Logs in through the login screen that the given activity shows. */
    public static void logIn(MainActivity main, String user, String password) {
        ((android.widget.EditText) main.findViewById(R.id.editTextUsuario)).setText(user);
        ((android.widget.EditText) main.findViewById(R.id.editTextContrasena)).setText(password);
        main.findViewById(R.id.botonEntrar).performClick();
        idle();
    }

    /** The texts of the rows the list shows. */
    public static List<String> rows(android.widget.ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no recycled view, so all of the adapter's rows are read, even
            // those not laid out on screen.
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** Taps the side-menu option with the given screen code. */
    public static void menu(MainActivity main, Globals.E_MENU_PRINCIPAL option) {
        android.widget.ListView drawer = (android.widget.ListView) main.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // The option is matched by screen code, not position, so reordering the menu does not
            // change which option is tapped.
            if (((com.syrotix.slidingmenu.model.NavDrawerItem) drawer.getAdapter().getItem(i)).getTarget() == option.getCode()) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu option " + option);
    }

    /** Taps the view that opens the scanner, and has the scanner answer with the text. */
    public static void scan(Activity activity, View button, String text) {
        button.performClick();
        answerScan(activity, text);
    }

    /** The scanner that the activity, or one of its screens, started answers with the text. */
    public static void answerScan(Activity activity, String text) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !"com.google.zxing.client.android.SCAN".equals(request.intent.getAction())) {
            throw new AssertionError("the scanner was not started");
        }
        // Removes the same start from the plain started list, so a later follow() does not find
        // the scanner first.
        shadowOf(activity).getNextStartedActivity();
        // The scanner's reply: RESULT_OK with the scanned text and the QR_CODE format as extras.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        idle();
    }

    /** Waits for the app's AsyncTasks and threads, then runs what they posted to the main thread. */
    public static void idle() {
        // The cast gives access to the task and completed counts of AsyncTask's pool.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // At most 400 rounds of 25 ms, roughly 10 seconds of sleeping, before failing.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Equal task and completed counts mean no AsyncTask is queued or running.
            boolean idle = pool.getTaskCount() == pool.getCompletedTaskCount() && !otherThreadsRunning()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            // Quiet three times in a row: work handed from one thread to the next is not missed.
            quiet = idle ? quiet + 1 : 0;
            if (quiet == 3) {
                return;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On timeout, the threads still running are listed with their stacks, to show what did not
        // finish.
        StringBuilder threads = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().startsWith("Thread-")) threads.append(e.getKey()).append(java.util.Arrays.toString(e.getValue())).append('\n');
        }
        throw new AssertionError("the app's background work did not finish: " + pool + "\n" + threads);
    }

    private static boolean otherThreadsRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // Threads left with the default "Thread-N" name are taken to be the app's own.
            if (thread.isAlive() && name.startsWith("Thread-")) return true;
            // The app's scheduled tasks run on pool threads, which wait between runs.
            if (name.startsWith("pool-") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** Every text shown in the view tree. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only visible TextViews are collected; buttons and edit fields count, since they are
        // TextViews.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // An empty field with a hint is shown as "[hint]", so empty fields can still be told
            // apart.
            texts.add(text.getText().length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : text.getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
