/*
 * Starts the app under Robolectric and prints the test server's address, the channel tag, whether
 * pay was registered, and the action started by a Lua photo request.
 */
package com.tallavex.raiders;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.WeltaZo.GameInterface;
import com.weldatra.paysdk.bean.MCPayModel;

import org.junit.Test;

/** The README's start command: the stand-in server, then the app under Robolectric; prints what started. */
public class LaunchApp extends AppTestBase {
    @Test
    public void start() {
        System.out.println("stand-in server on " + server.url());
        System.out.println("fishApplication: channel from the manifest = " + UtilsSys.getInstance().readAppQuDaoTag());
        System.out.println("SDK initialised: pay registered = " + (MCPayModel.getOnPayCall() != null));
        GameInterface.openPhoto();
        // openPhoto reaches the activity's Handler, so the main looper must run before the started
        // picker can be read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Lua bridge ready: GameInterface.openPhoto started "
                + shadowOf(activity).getNextStartedActivity().getAction());
    }
}
