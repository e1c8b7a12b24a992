/*
 * Gives each test a fresh app: a StandInServer with its own temp directory, system properties that
 * point the SDK and platform at it, reset static SDK state, and an AppActivity driven through
 * setup. Helpers let tests click, find views inside a dialog, and wait while background threads
 * post results to the main looper.
 */
package com.tallavex.raiders;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tallavex.stub.StandInServer;
import com.weldatra.paysdk.bean.SdkManager;
import com.weldatra.paysdk.bean.SdkStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the stand-in server, points the settings at it, and starts the app as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected File files;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() throws IOException {
        files = Files.createTempDirectory("update").toFile();
        server = new StandInServer(new File("stubs/server/accounts.txt"), files);
        // Constants.sdkServer reads this property, so every SDK request goes to the test server.
        System.setProperty("weldatra.sdk.server", server.url());
        System.setProperty("raiders.platform.server", server.url());
        // These statics outlive any one activity, so they are reset before each test: no user, no
        // flags and an empty Lua call log.
        SdkStatus.antiAddictionEnabled = false;
        SdkStatus.offline = false;
        SdkManager.getInstance().setUser(null);
        Cocos2dxLuaJavaBridge.CALLS.clear();
        // setup drives the activity from create through resume, so onCreate has set the static
        // instance before any test calls AppActivity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() throws IOException {
        // the SDK keeps its login dialog across activities: close it, as a process end would
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        server.close();
    }

    /** Clicks and lets the main looper run what the click posted (an AlertDialog's buttons post). */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of that type under root, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A pre-order walk by child index, so in the login dialog the account field comes before
        // the password field.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Runs the main looper, where background work posts its results, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds; the 10 ms sleep lets background threads make progress
        // between looper runs.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
