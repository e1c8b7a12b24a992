/*
 * Drives SDK login the way Lua starts it, against the test server's accounts. It covers a
 * successful login answering Lua, a wrong password keeping the dialog open, and the
 * remembered-account dropdown and its delete button. It also covers the platform login check, the
 * anti-addiction dialog and the offline announcement.
 */
package com.tallavex.raiders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldatra.paysdk.bean.SdkStatus;
import com.zalvarex.org.raiders.R;
import com.weldatra.paysdk.db.HistoryDatabase;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    /** The Lua side starts the SDK login; the player types into the dialog and presses 登录. */
    private Dialog login(String account, String password) {
        // Callback id 11 is what later answers are checked against.
        AppActivity.login(0, 11);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // views returns fields in layout order, so index 0 is the account and index 1 the
        // password.
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        click(button(dialog, "登录"));
        return dialog;
    }

    private static Button button(Dialog dialog, String text) {
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void loggedIn(String account, String password) {
        Dialog dialog = login(account, password);
        // Success shows as the dialog closing, which onAnswer does only for a status of 1.
        waitFor(() -> !dialog.isShowing());
    }

    private PopupWindow openHistory() {
        click(button(ShadowDialog.getLatestDialog(), "▼"));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void sdkLoginReachesLua() {
        loggedIn("hero01", "pass01");
        // Two entries: the call carrying info and token, then the release.
        waitFor(() -> Cocos2dxLuaJavaBridge.CALLS.size() == 2);
        // The regex expects info, a comma, then a 36-character token, the shape LoginSuccess
        // builds.
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.get(0).matches("call 11 10001zyxd,[0-9a-f-]{36}"));
        assertEquals("release 11", Cocos2dxLuaJavaBridge.CALLS.get(1));
        assertFalse(SdkStatus.antiAddictionEnabled);
    }

    @Test
    public void wrongPasswordKeepsDialogOpenAndLoginAgainDismissesIt() {
        Dialog dialog = login("hero01", "wrong");
        List<TextView> texts = views(dialog.getWindow().getDecorView(), TextView.class);
        // The server's msg appears in the tip view while the dialog stays open.
        waitFor(() -> texts.stream().anyMatch(t -> t.getText().toString().equals("密码错误")));
        assertTrue(dialog.isShowing());
        waitFor(() -> ShadowLog.getLogsForTag("devtag--").stream().anyMatch(l -> l.msg.equals("登录失败")));
        // A failed login leaves Lua unanswered.
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());

        // A new login request is expected to close the dialog left over from the failed one.
        AppActivity.login(0, 12);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rememberedAccountsNewestFirstChosenAndDeleted() {
        loggedIn("hero01", "pass01");
        loggedIn("young03", "pass03");
        AppActivity.login(0, 11);
        ListView list = (ListView) openHistory().getContentView();
        // The list puts the newest record first, the reverse of the database's _id order.
        assertEquals("young03", list.getAdapter().getItem(0));
        assertEquals("hero01", list.getAdapter().getItem(1));

        // Choosing position 1 fills both fields with hero01 and its saved password.
        list.performItemClick(null, 1, 1);
        List<EditText> fields = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("hero01", fields.get(0).getText().toString());
        assertEquals("pass01", fields.get(1).getText().toString());

        list = (ListView) openHistory().getContentView();
        // Deleting the first row, young03, removes it from the list and from the database, leaving
        // only hero01.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.ib_delete));
        assertEquals(1, list.getAdapter().getCount());
        HistoryDatabase database = new HistoryDatabase(activity);
        database.open();
        assertNull(database.findByNumber("young03"));
        assertEquals("hero01", database.queryAll().get(0).number);
        database.close();
    }

    @Test
    public void noHistoryOpensNothing() {
        AppActivity.login(0, 11);
        // With nothing saved, pressing the button opens no popup.
        assertNull(openHistory());
    }

    @Test
    public void platformCheckAnswersLastSdkAccount() {
        loggedIn("young02", "pass02");
        AppActivity.checkLogin();
        // The expected string reuses callback id 11 from the earlier login call.
        waitFor(() -> Cocos2dxLuaJavaBridge.CALLS.contains("call 11 10002young02,token"));
    }

    @Test
    public void platformAnswerWithoutUserInfoReachesNothing() {
        AppActivity.checkLogin();
        // With no earlier login the check reply is only logged, and Lua gets no call.
        waitFor(() -> ShadowLog.getLogsForTag("sdk").stream().anyMatch(l -> l.msg.contains("checklogin")));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
    }

    @Test
    public void antiAddictionShowsServersMessageWhenPlayMustStop() {
        loggedIn("young02", "pass02");
        // young02's login reply turns the anti-addiction flag on.
        assertTrue(SdkStatus.antiAddictionEnabled);
        // Pausing and resuming is how this test triggers the anti-addiction query.
        controller.pause().resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("请下线休息"));
    }

    @Test
    public void antiAddictionServerUnreachableAnnouncesOffline() throws Exception {
        loggedIn("young02", "pass02");
        // Closing the server makes the query fail, which sets SdkStatus.offline.
        server.close();
        controller.pause().resume();
        waitFor(() -> SdkStatus.offline);

        // A home-key close-dialogs broadcast is expected to announce the offline state in a toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.offline_announce)));
        controller.pause().stop().destroy();
        // Two announcements in total are expected by the time the activity is destroyed.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
