/*
 * Builds and sends the server request that creates a payment order, and returns the server's JSON
 * reply. The parameters combine the device identifier, the caller's user, game, app, product and
 * price values, and channel and product IDs read from the app's manifest metadata. ParamUtils
 * encodes them, and they are posted to the SDK server.
 */
package com.weldatra.pay.order;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weldatra.net.NetUtils;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.utils.Constants;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.ParamUtils;
import com.weldatra.paysdk.utils.StreamUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequester {

	private Context context ;
	
	private NetUtils netUtils;
	
	private PayRequester(Context context) {
		this.context = context;
		netUtils = NetUtils.getInstance();
	}
	
	private static PayRequester instance; 
	
	/**
	 * Synchronized lazy singleton; the context from the first call is kept, and any context passed
	 * later is ignored.
	 */
	public static synchronized PayRequester getInstance(Context context) {
		if(instance == null){
			instance = new PayRequester(context);
		}
		return instance;
	}
	
	private String channelId;
	private String channelName;
	
	/**
	 * Uses the telephony device ID when it can be read; if that is null or the phone-state
	 * permission is missing, falls back to Settings.Secure.ANDROID_ID.
	 */
	public static String getDeviceId(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// 无读取手机状态权限：改用 ANDROID_ID
		}
		return deviceId == null ? Settings.Secure.getString(context.getApplicationContext().getContentResolver(),  
                Settings.Secure.ANDROID_ID) : deviceId;
	}
	
	public JSONObject requestPayOrder(String userId,String extend,String price,String propsInfo,String gameId,String appId){
        // The channel values are reread from metadata on every request and stored in fields only
        // for this call.
        channelId = MCApiFactory.getAppMetaData(context, "ZY_CHANNEL_ID");
        channelName = MCApiFactory.getAppMetaData(context, "ZY_CHANNEL_NAME");
        
		Map<String,String> params = new HashMap<String, String>();
		params.put("a", getDeviceId(context));
		params.put("b", getDeviceId(context));
		params.put("c", userId);
		params.put("d", channelId);
		params.put("e", channelName);
		params.put("game_id", gameId);
		params.put("g", appId);
		Logger.info("InitDao", "------"+appId);
		params.put("h", propsInfo);
		params.put("i", price);
		Logger.info("InitDao", "--------"+price);
		params.put("j", MCApiFactory.getAppMetaData(context, "ZY_PRODUCT_ID"));
        Logger.info("InitDao", "------"+ Constants.SDK_VERSION);
		params.put("type", "1");
		params.put("extend",extend);
		String param = ParamUtils.encode(params);
	    Logger.info("InitDao", "-------param:"+param);

	    JSONObject js = null;
		try {
			// The reply bytes are decoded with the platform default charset. Only a JSON parse
			// failure is caught, which leaves js null, and PayHelper reports that as a busy
			// server.
			String info = new String(StreamUtils.readAll(netUtils.post(Constants.sdkServer() + "/sdk.php?s=/pay/index.html", param)));
            Logger.info("InitDao", "返回参数----------"+info);
			js = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js;
	}
	
}
