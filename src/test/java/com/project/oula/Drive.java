package com.project.oula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.evtevia.view.util.SystemUtil;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.http.VolleyTool;

import server.Store;

/** What a user and the device do around the app in the tests: allow permissions, type, click, read the screen, wait for the server. */
public final class Drive {

    private Drive() {
    }

    /** The user allows every permission the app asks for. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(app).grantPermissions(permissions);
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main thread until the condition holds (answers from the server arrive on it). */
    public static void await(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Types into the field with this id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the screen to start the next one (after the server answered), and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        final org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(from);
        await(new Condition() {
            @Override
            public boolean holds() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** What the text view with this id shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Every text a dialog shows, one a line. */
    public static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Every text under this view, one a line. */
    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Waits for a toast and gives its text. */
    public static String toast() throws InterruptedException {
        await(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Waits until this toast has been shown. */
    public static void awaitToast(final String text) throws InterruptedException {
        await(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The address the screen's web container loaded last. */
    public static String loaded(Activity screen) {
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.mWebContainer)).getChildAt(0);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /** The browser: the page at this address; with a form, the answer to posting it there. */
    public static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The browser fills the page's form with these name/value pairs (beside its hidden ones), submits it and gives the answer's text. */
    public static String submit(String pageUrl, String... fields) throws Exception {
        String html = http(pageUrl, null);
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find());
        StringBuilder body = new StringBuilder();
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            String value = hidden.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            body.append(hidden.group(1)).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
        }
        for (int i = 0; i < fields.length; i += 2) {
            assertTrue(fields[i], html.contains("name=\"" + fields[i] + "\""));
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        return http(new URL(new URL(pageUrl), action.group(1)).toString(), body.toString()).replaceAll("<[^>]*>", " ");
    }

    /** The last SMS code the server sent to this phone: what the user reads on the phone. */
    public static String sms(String phone) {
        synchronized (Store.get()) {
            String code = null;
            for (Store.Sms sms : Store.get().sms.values()) {
                if (sms.phone.equals(phone)) {
                    code = sms.code;
                }
            }
            return code;
        }
    }

    /** A user the server already knows, registered from this device. */
    public static void signUp(String phone, String password) {
        String device = SystemUtil.getIMEI(RuntimeEnvironment.getApplication());
        synchronized (Store.get()) {
            Store.get().register(phone, Store.md5(password), device.length() > 5 ? device : "000000000000000", "");
        }
    }

    /** Logs in from the launcher's login button and opens the home tabs it leads to. */
    public static MainActivity logIn(String phone, String password) throws InterruptedException {
        allowTabs();
        return next(logInFromTheLauncher(phone, password), MainActivity.class);
    }

    /** The launcher's login button, then the phone and password typed and 登录 tapped: the login screen. */
    public static LoginActivity logInFromTheLauncher(String phone, String password) throws InterruptedException {
        CarouselActivity carousel = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        click(carousel, R.id.mBut_login);
        LoginActivity login = next(carousel, LoginActivity.class);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.bt_login);
        return login;
    }

    private static int phones = (int) (System.nanoTime() % 100000);

    /** A phone number no user has yet. */
    public static String newPhone() {
        return "139" + String.format("%08d", 10000000 + (phones++ % 90000000));
    }

    /**
     * Lets MainActivity (a TabActivity) start its tab screens: on SDK 35 LocalActivityManager's
     * ActivityThread.startActivityNow first asks the SDK-sandbox check, which calls a package manager
     * method Robolectric does not serve. The check's flag is turned off, as on a device without SDK sandbox.
     */
    private static void allowTabs() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /**
     * Clicks a bottom tab of the home screen and gives the screen that tab shows. Robolectric's TabHost
     * only records the chosen tab, so its content is started as TabHost's intent strategy does: through
     * the tab activity's LocalActivityManager, under the tab's tag (a tab shown before is resumed).
     */
    public static Activity tab(MainActivity main, int id) {
        allowTabs();
        click(main, id);
        TabHost.TabSpec spec = Shadows.shadowOf(main.getTabHost()).getCurrentTabSpec();
        main.getLocalActivityManager().startActivity(spec.getTag(), Shadows.shadowOf(spec).getContentAsIntent());
        ShadowLooper.idleMainLooper();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Waits until every request the app sent has been answered and handled. A test must not end
     * with an answer on its way: the main looper is cleared between tests, the answer is lost, and
     * Volley then holds every later request to that address behind it.
     */
    public static void settle() throws InterruptedException {
        final Set<?> current = ReflectionHelpers.getField(
                VolleyTool.getInstance(RuntimeEnvironment.getApplication()).getmRequestQueue(), "mCurrentRequests");
        await(() -> {
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }
}
