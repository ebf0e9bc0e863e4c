package b.a.a.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's pay order: a JSON object with the keys uid, cost, orderId, productId, cpUserInfo,
 * productName, createTime and extra (a JSON object that holds "sign").
 */
public class PayOrder {

	public String uid;
	public String cost;
	public String orderId;
	public String productId;
	public String cpUserInfo;
	public String productName;
	public long createTime;
	public String extra;

	/**
	 * Throws JSONException when payinfo is not a JSON object or lacks a key other than cpUserInfo
	 * and extra.
	 */
	public static PayOrder parse(String payinfo) throws JSONException {
		JSONObject jo = new JSONObject(payinfo);
		PayOrder pm = new PayOrder();
		pm.uid = jo.getString("uid");
		pm.cost = jo.getString("cost");
		pm.orderId = jo.getString("orderId");
		pm.productId = jo.getString("productId");
		pm.cpUserInfo = jo.optString("cpUserInfo");
		pm.productName = jo.getString("productName");
		pm.createTime = jo.getLong("createTime");
		pm.extra = jo.optString("extra");
		return pm;
	}
}
