/*
 * Holds shop lookup tables and a mutable purchase record. The three static arrays are parallel:
 * one index selects a product's display label, its short code and its channel item ID, so all
 * three must keep the same length (20) and order. Each instance carries one order's price, name,
 * count, callback data and IDs as strings.
 */
package com.WeltaZo;

public class GameData
{
	public static String[] SHOP_MESSAGE = {
		"金币",
		"金币",
		"金币",
		"金币",
		"金币",
		"金币",
		"金币",
		"钻石",
		"钻石",
		"钻石",
		"钻石",
		"钻石",
		"首充礼包",
		"贵族礼包",
		"金币",
		"金币",
		"",
		"",
		"",
		"超值礼包"		
	};
	
	private static String[] SHOP_MESSAGE_CODE = {
		"money1",
		"money2",
		"money3",
		"money4",
		"money5",
		"money6",
		"money7",
		"diamond1",
		"diamond2",
		"diamond3",
		"diamond4",
		"diamond5",
		"bag3",
		"bag1",
		"money8",
		"money9",
		"",
		"",
		"",
		"bag2"		
	};
	
	public static String[] SHOP_ID = {
		"34686",
		"34687",
		"34688",
		"34689",
		"34690",
		"34691",
		"34692",
		"34694",
		"34695",
		"34696",
		"34697",
		"34698",
		"34707",
		"34684",
		"34693",
		"money9",
		"",
		"",
		"",
		"34685"		
	};
	public String price = "";  //物品价格
    public String name = "钻石";  //物品名称
    public String count = "1";
    public String transParam = ""; //透传参数
    public String url = ""; //回调地址
    public String channelId = ""; //渠道
    public String userId = ""; //用户ID
    public String mEventId;
    public String shopId = "";  //渠道中的物品ID    
    public String feeId;
}
