/*
 * Checks how the game turns its order JSON into the service's pay request, and that an order
 * without a sign never reaches the service.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PayTest extends GameTest {

    /**
     * The order JSON as the engine passes it: cost becomes both the total and the unit price with
     * a buy amount of 1, uid becomes user_uid, and extra.sign becomes sign.
     */
    private static final String ORDER = "{\"uid\":\"u7\",\"cost\":\"6.00\",\"orderId\":\"o-1\",\"productId\":\"p-9\","
            + "\"productName\":\"gems\",\"cpUserInfo\":\"cp\",\"createTime\":1700000000,\"extra\":{\"sign\":\"s1g\"}}";

    @Test
    public void payRequestCarriesTheOrderAndUnpaidAnswerReachesListener() throws Exception {
        start(4008000);

        game.pay(ORDER);

        Bundle pay = waitForRequest("requestPay").bundle;
        assertEquals("o-1", pay.getString("cp_order_id"));
        assertEquals("6.00", pay.getString("total_price"));
        assertEquals("6.00", pay.getString("product_per_price"));
        assertEquals(1, pay.getInt("buy_amount"));
        assertEquals("u7", pay.getString("user_uid"));
        assertEquals("s1g", pay.getString("sign"));
        assertEquals("3170679", pay.getString("appid"));
        assertEquals(game.appkey, pay.getString("appkey"));

        final AtomicInteger code = new AtomicInteger(-100);
        // Feeds the Bundle sent to the service back into payOnline, and the simulated service
        // answers an unpaid order with code 2.
        MzGameCenterPlatform.payOnline(game, pay, new MzPayListener() {
            @Override
            public void onPayResult(int resultCode, Bundle info, String msg) {
                code.set(resultCode);
            }
        });
        assertTrue(phone.until(() -> code.get() != -100, 15000));
        assertEquals(2, code.get());
    }

    @Test
    public void payInfoWithoutSignStartsNoPayment() throws Exception {
        start(4008000);

        // Only the sign is removed. With no sign, no pay request must be sent.
        game.pay(ORDER.replace("\"extra\":{\"sign\":\"s1g\"}", "\"extra\":{}"));
        // Pumping runs any posted work first, so the null below means that no request was made,
        // not merely that none had arrived yet.
        phone.pump();

        assertNull(phone.serviceApp.last("requestPay"));
    }
}
