/*
 * Static bridge that lets game script code ask the host, through the Handler passed to init, to
 * pick a photo, open the camera or show an update dialog; each request is a Message that the
 * handler tells apart by its what value.
 */
package com.WeltaZo;

import android.os.Handler;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GameInterface
{	
	private static Handler mHandler;
	private static int apkUpdateCallback = 0;	
	/**
	 * Must run before any request method, because they all call obtainMessage on mHandler.
	 */
	public static void init(Handler handler) 
	{
		mHandler = handler;
	} 	
	public static void openPhoto() 
	{
		Message msg = mHandler.obtainMessage();		
		msg.what = 1;
		msg.sendToTarget();			
	}	
	public static void openCamera() 
	{
		Message msg = mHandler.obtainMessage();		
		msg.what = 2;
		msg.sendToTarget();			
	}	
	public static void showUpdateDialog(String url,int callback){
		apkUpdateCallback = callback;
    	Message msg = mHandler.obtainMessage();		
		msg.what = 3;
		msg.obj = url;
		msg.sendToTarget();
    }
	public static void versionUpdateCallback(int flag){
		
		// Zero means no Lua callback is pending. The stored handle is called once with the flag as
		// text, then released and reset, so repeated calls do nothing.
		if (apkUpdateCallback!=0){
	    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(apkUpdateCallback, String.valueOf(flag));
	    	Cocos2dxLuaJavaBridge.releaseLuaFunction(apkUpdateCallback);
	    	apkUpdateCallback = 0;
		}
    }
    
}
