/*
 * Starts an SDK payment through MCApiFactory and maps its string result code to a PayCallBack call
 * and a toast. init must be called first to store the AppActivity and the listener. pay records
 * the native callback id in a static field, which the asynchronous result handler reads later, so
 * a newer pay call replaces it. getHostIpAddress formats the current Wi-Fi address as dotted
 * decimal.
 */
package com.tallavex.raiders;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.WeltaZo.GameData;
import com.weldatra.open.MCApiFactory;
import com.weldatra.pay.ZYSDKPayIF;

public class PayUtils {

    public  AppActivity gameActivity;

    private static int nativeLUACallBack=0;
    private static PayCallBack listenerCallBack;
    private static PayUtils instance = null;

    public static PayUtils getInstance()
    {
        if(instance==null) instance = new PayUtils();
        return instance;
    }
    public void init(Activity activity,PayCallBack pPayCallBack)
    {
        gameActivity= (AppActivity) activity;
        listenerCallBack = pPayCallBack;
    }

    public void pay(GameData obj, String ChId,int payCallBack)
    {
        nativeLUACallBack=payCallBack;
        String extInfo="";
        String appName=UtilsSys.getInstance().getAppName();
        String packageName=UtilsSys.getInstance().getPackageName();
        extInfo+=(appName+"&"+packageName);
        // The order string sent to the SDK is userId and shopId joined by a comma, e.g. 7 and 42
        // give "7,42".
        MCApiFactory.getMCApi().pay2(gameActivity,obj.userId+","+obj.shopId, obj.price,
                obj.name, new ZYSDKPayIF() {
                    @Override
                    public void onPayResult(String result) {

                        // The SDK reports a numeric string: 1 success, -1 failure, 0 cancel.
                        int resultInt = Integer.parseInt(result);
                        switch(resultInt)
                        {
                            case 1:
                            {
                                // Only success reaches the listener; failure and cancel only show
                                // a toast.
                                listenerCallBack.paySuccess("success",nativeLUACallBack);
                                Toast.makeText(gameActivity, "支付成功", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case -1:
                            {
                                Toast.makeText(gameActivity, "支付失败", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 0:
                            {
                                Toast.makeText(gameActivity, "支付取消", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            default:
                                break;
                        }

                    }
                });
    }

    public String getHostIpAddress()
    {
        WifiManager wifiMgr = (WifiManager) gameActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        return ( ip & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF) + "." +
                ((ip >>>= 8) & 0xFF) ;

    }
}
