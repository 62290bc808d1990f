package com.project.oula;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.evtevia.view.util.SystemUtil;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.http.VolleyTool;

import server.Store;

/** What a user and the device do around the app in the tests: allow permissions, wait for the server. */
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
        for (int i = 0; i < 1000; i++) {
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

    /** Logs in on the login screen and opens the home tabs it leads to. */
    public static MainActivity logIn(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.bt_login);
        return next(login, MainActivity.class);
    }

    private static int phones = (int) (System.nanoTime() % 100000);

    /** A phone number no user has yet. */
    public static String newPhone() {
        return "139" + String.format("%08d", 10000000 + (phones++ % 90000000));
    }

    /**
     * Lets MainActivity (a TabActivity) start its tab screens as on a device. Robolectric's ActivityThread has
     * no system context, and ActivityThread.startActivityNow (LocalActivityManager) asks it through the package
     * manager whether the screen belongs to the SDK sandbox, which Robolectric's package manager can't answer.
     */
    private static void allowTabs() {
        if (ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mSystemContext") != null) {
            return;
        }
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        PackageManager pm = base.getPackageManager();
        final Object real = ReflectionHelpers.getField(pm, "mPM");
        Object pmWithSandbox = Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[]{IPackageManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getSdkSandboxPackageName")) {
                        return "com.android.sdksandbox";
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        ReflectionHelpers.setField(pm, "mPM", pmWithSandbox);
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", base);
    }

    /**
     * Clicks a tab button of the home screen and gives the screen that tab shows. Robolectric's TabHost only
     * records the tab chosen (ShadowTabHost), so this starts the tab's screen in the LocalActivityManager as
     * TabHost does on a device.
     */
    public static Activity tab(MainActivity main, int button) {
        allowTabs();
        click(main, button);
        TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(main.getTabHost())).getCurrentTabSpec();
        Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
        main.getLocalActivityManager().startActivity(spec.getTag(), intent);
        ShadowLooper.idleMainLooper();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Waits until the app's shared request queue has answered every request; call after a test. Robolectric drops
     * the main thread's pending answers between tests, and the queue (static, kept between tests) would hold back
     * every later request to an address whose request never finished.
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
