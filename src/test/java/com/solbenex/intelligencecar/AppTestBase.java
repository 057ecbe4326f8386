package com.solbenex.intelligencecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.utils.SpUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CarServer;

/**
 * Shared ground of the tests: the app's server stand-in (stubs/server) in-process on the port of
 * the build's server.url, reset before each test, and the steps a test takes through the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static CarServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = CarServer.start(URI_PORT);
        }
        server.reset();
    }

    /** Runs what is left on the main looper, ButterKnife's re-enabling of clicks among it. */
    @After
    public void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final int URI_PORT = java.net.URI.create(GlobalContacts.SERVER_URL).getPort();

    /** A form POST straight to the server, as a payment service or a second rider would make it. */
    protected static JSONObject call(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(GlobalContacts.SERVER_URL + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs a phone in at the server and returns its token. */
    protected static String token(String phone) throws Exception {
        call("login/get_verify", "phone", phone);
        return call("login/index", "phone", phone, "code", server.verifyCode(phone))
                .getJSONObject("data").getString("token");
    }

    /** Logs a phone in and saves its token as the login screen does. */
    protected static String login(String phone) throws Exception {
        String token = token(phone);
        SpUtils.putString(RuntimeEnvironment.getApplication(), "token", token);
        return token;
    }

    /** Adds money to the account: a recharge order, confirmed as the payment service would. */
    protected static void fund(String token, int money) throws Exception {
        JSONObject order = call("users/recharge", "token", token, "order_price", "" + money, "status", "3");
        call("pay/notify", "order_sn", order.getJSONObject("data").getString("order_sn"));
    }

    protected static String balance(String token) throws Exception {
        return call("users/wallet", "token", token).getJSONObject("data").getString("money");
    }

    /** The user's tickets of a status, as the server lists them (1 unpaid, 2 sold, 3 history). */
    protected static JSONArray ticketList(String token, String status) throws Exception {
        return call("users/ticket_lists", "token", token, "status", status).getJSONArray("data");
    }

    /** Confirms the app's latest AlertDialog. */
    protected static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The i-th wheel (NumberPicker or DatePicker) of the picker just opened. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T wheel(int i) {
        return (T) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(i);
    }

    /** Sets the wheels of the picker just opened and confirms it. */
    protected static void pick(int... values) {
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheel(i)).setValue(values[i]);
        }
        submitPicker();
    }

    /** Submits the picker just opened with the values its wheels hold. */
    protected static void submitPicker() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers of the server arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits, without running it, until an answer of the server is queued on the main looper. */
    protected static void waitForAnswer() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T launch(Class<T> clz, Intent intent) {
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> clz) {
        return launch(clz, new Intent(RuntimeEnvironment.getApplication(), clz));
    }

    /** The activity that the given one started next, checked to be of the given class, and launched. */
    protected static <T extends Activity> T next(Activity from, Class<T> clz) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(clz.getName(), intent.getComponent().getClassName());
        return launch(clz, intent);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Waits for a list to fill, then taps its row. */
    protected static void tapRow(AdapterView<?> list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
