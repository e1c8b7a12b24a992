/*
 * Hosts the game and links Lua to the login and pay helpers. Static methods, reached through the
 * engine's bridge, use instance to run the helpers on the UI thread. The helpers answer through
 * the callback methods, which call the Lua function named by callBackId and then release it. A
 * Handler given to GameInterface turns message codes into a gallery pick, a camera capture or an
 * update check. onCreate must run before any static method.
 */
package com.tallavex.raiders;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.WeltaZo.GameData;
import com.WeltaZo.GameInterface;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weldatra.open.MCHBaseActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 游戏主activity：Lua通过引擎的桥调用这里的静态方法和GameInterface
 */
public class AppActivity extends MCHBaseActivity implements LoginCallBack, PayCallBack {
    /**
     * Set only in onCreate; the static entry points reach the activity through it, so the activity
     * must be created first.
     */
    private static AppActivity instance;
    private RequestQueue requestQueue;

    /**
     * Built on the main thread, so its messages run there; msg.what 1 and 2 double as the request
     * code of startActivityForResult, so each result comes back under the same number.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {    //相册
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, msg.what);
                    break;
                }
                case 2:      //相机
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), msg.what);
                    break;
                case 3:      //版本更新
                    new UpdateManager(AppActivity.this).checkUpdateInfo("发现新版本，是否立即更新？", true, 0, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
        GameInterface.init(handler);
        LoginUtils.getInstance().init(this, this);
        PayUtils.getInstance().init(this, this);
    }

    public void executeHttp(Request<?> request) {
        requestQueue.add(request);
    }

    public static void login(final int loginIndex, final int callBackId) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginUtils.getInstance().login(loginIndex, callBackId);
            }
        });
    }

    public static void checkLogin() {
        LoginUtils.getInstance().checkLogin();
    }

    public static void pay(int shopIndex, String price, String userId, final int callBackId) {
        // GameData is filled before anything is posted, so a shopIndex outside GameData's tables
        // throws on the caller's thread and no pay starts.
        final GameData data = new GameData();
        data.name = GameData.SHOP_MESSAGE[shopIndex];
        data.shopId = GameData.SHOP_ID[shopIndex];
        data.price = price;
        data.userId = userId;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayUtils.getInstance().pay(data, UtilsSys.getInstance().readAppQuDaoTag(), callBackId);
            }
        });
    }

    /**
     * Calls and then releases the Lua function, so each callBackId is answered once; the tests log
     * this as a call entry followed by a release entry.
     */
    private void callLua(int callBackId, String value) {
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBackId, value);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(callBackId);
    }

    @Override
    public void LoginSuccess(String info, int callBackId, String token) {
        // Joins info and token with a comma, so info 10001 and token abc reach Lua as 10001,abc.
        callLua(callBackId, info + "," + token);
    }

    @Override
    public void paySuccess(String info, int callBackId) {
        callLua(callBackId, info);
    }

    @Override
    public void payCancel(int callBackId) {
        callLua(callBackId, "cancel");
    }

    @Override
    public void payFailed(String info, int callBackId) {
        callLua(callBackId, info);
    }
}
