package b.a.a.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's pay order: a JSON object with the keys uid, cost, orderId, productId, cpUserInfo,
 * productName, createTime and extra (a JSON object that holds "sign").
 */
public class b_2 {

	public String a_4;
	public String b;
	public String c;
	public String d;
	public String e;
	public String f;
	public long g;
	public String h;

	/**
	 * Throws JSONException when payinfo is not a JSON object or lacks a key other than cpUserInfo
	 * and extra.
	 */
	public static b_2 a(String payinfo) throws JSONException {
		JSONObject jo = new JSONObject(payinfo);
		b_2 pm = new b_2();
		pm.a_4 = jo.getString("uid");
		pm.b = jo.getString("cost");
		pm.c = jo.getString("orderId");
		pm.d = jo.getString("productId");
		pm.e = jo.optString("cpUserInfo");
		pm.f = jo.getString("productName");
		pm.g = jo.getLong("createTime");
		pm.h = jo.optString("extra");
		return pm;
	}
}
