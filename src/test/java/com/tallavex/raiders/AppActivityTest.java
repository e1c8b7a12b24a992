/*
 * Checks what startup leaves in place and that declining an update answers Lua.
 */
package com.tallavex.raiders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.WeltaZo.GameInterface;
import com.weldatra.paysdk.bean.MCPayModel;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppActivityTest extends AppTestBase {
    @Test
    public void startsWithChannelSdkAndLuaBridge() {
        assertEquals("1001", UtilsSys.getInstance().readAppQuDaoTag());
        assertNotNull(MCPayModel.getOnPayCall());

        // 7 is the Lua callback id; pressing the negative button is expected to call it with 0 and
        // then release it, in that order.
        GameInterface.showUpdateDialog(server.url() + "/update/", 7);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(Arrays.asList("call 7 0", "release 7"), Cocos2dxLuaJavaBridge.CALLS);
    }
}
