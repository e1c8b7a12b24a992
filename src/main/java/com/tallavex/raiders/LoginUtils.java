/*
 * Wraps a login SDK reached through MCApiFactory and passes its results to a LoginCallBack. init
 * must run first: it stores the activity and listener, then configures and starts the SDK. login
 * records the native callback id and starts the SDK login, whose result arrives asynchronously in
 * loginCallback. checkLogin is a separate path that POSTs the manifest appid to a server and
 * reports uid and username through the same listener. The listener and callback id are static and
 * shared, so a later login call replaces the id used by whichever result arrives next.
 */
package com.tallavex.raiders;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldatra.open.GPUserResult;
import com.weldatra.open.IGPUserObsv;
import com.weldatra.open.MCApiFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    public  AppActivity gameActivity;

    /**
     * Callback id handed back to native code; set by login and read by both success paths.
     */
    private static int nativeLUACallBack=0;
    private static LoginCallBack listenerCallBack;
    private static LoginUtils instance = null;


    /**
     * Lazily creates the single shared instance on first call.
     */
    public static LoginUtils getInstance()
    {
        if(instance==null) instance = new LoginUtils();
        return instance;
    }

    /**
     * Must run before login or checkLogin, which both use gameActivity; the cast throws
     * ClassCastException if activity is not an AppActivity.
     */
    public void init(Activity activity,LoginCallBack pLoginCallBack)
    {
        gameActivity = (AppActivity)activity;
        listenerCallBack = pLoginCallBack;
        MCApiFactory.getMCApi().setParams(gameActivity,
                "Bg0CEBsQDAscXA==");
        // setParams is applied before init on the SDK.
        MCApiFactory.getMCApi().init(gameActivity,false);
    }

    public void login(int loginIndex,int nativeCallBack)
    {
        nativeLUACallBack = nativeCallBack;
        MCApiFactory.getMCApi().startlogin(gameActivity,loginCallback);
    }

    public void checkLogin()
    {
        // The server base URL comes from the system property raiders.platform.server, falling back
        // to the default given here.
        StringRequest postRequest = new StringRequest(Request.Method.POST, System.getProperty("raiders.platform.server", "https://api.platform.example") + "/yxlogin.php",	//向服务端请求uid,username
                new Response.Listener<String>() {	//请求成功
                    @Override
                    public void onResponse(String response) {
                        Log.e("sdk", " checklogin  "+response);
                        try {
                                // Expects a top-level userInfo object; the reported id is uid and
                                // username joined directly, e.g. uid "12" and username "bob" give
                                // "12bob", and the token argument is the literal "token".
                                JSONObject userInfo = new JSONObject(response).getJSONObject("userInfo");	//返回uid/username
                                listenerCallBack.LoginSuccess(userInfo.getString("uid")+userInfo.getString("username"), nativeLUACallBack,"token");
                            }
                        catch(JSONException e){	//返回的不能解析成json
                            e.printStackTrace();
                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged, with no listener call.
                Log.e("sdk", "checklogin error  "+error.getLocalizedMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mParameter = new HashMap<String, String>();	//通过getAppMetaData从manifest meta-data获取appid值
                // appid is null if the meta-data key is missing, since getAppMetaData returns null
                // then.
                String appid=getAppMetaData(gameActivity, "YYJIA_PLUGIN_APPID");
                mParameter.put("appid",appid);
                return mParameter;
            }
        };
        gameActivity.executeHttp(postRequest);
    }
    /**
     * Returns the value's string form, or null when the package lookup fails or the key is absent,
     * because get then returns null and toString throws into the catch.
     */
    public static final String getAppMetaData(Context ctx, String key) { //根据名称获取manifest meta-data值
        String resultData = null;
        try {
            ApplicationInfo applicationInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            resultData = applicationInfo.metaData.get(key).toString();
        } catch (Exception e) {
            Log.e("sdk", "Can not find "+key+" meta");
            return null;
        }
        return resultData;
    }

    private IGPUserObsv loginCallback = new IGPUserObsv() {
        @Override
        public void onFinish(GPUserResult result) {
            // Error code 1 means success, -1 failure, and any other code is ignored.
            switch (result.getmErrCode())
            {
                case 1:
                {
                    String uid = result.getAccountNo();
                    String token = result.getToken();
                    result.getAccount();
                    // The id passed on is the account number with "zyxd" appended, e.g. "1001"
                    // becomes "1001zyxd", together with the SDK token.
                    listenerCallBack.LoginSuccess(uid+"zyxd",nativeLUACallBack,token);
                    break;
                }
                case -1 :
                {
                    // Failure is only logged; the listener is not notified.
                    Log.w("devtag--","登录失败");
                    break;
                }
                default :
                    break;
            }

        }
    };

}
