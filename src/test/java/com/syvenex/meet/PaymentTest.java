/*
 * Checks both payment channels. Type 0 sends an Alipay order string through PayTask, whose answer
 * reaches the engine as payResult. Type 1 sends a WeChat JSON request to the WeChat API. PayTask
 * answers unpaid until setPaidForTest(true), and that flag is static, so the paid test restores it
 * in finally to keep later tests unpaid.
 */
package com.syvenex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;

public class PaymentTest extends GameTestBase {
    /**
     * The encoded biz_content carries out_trade_no A1, which PayTask hands back when it pays.
     */
    private static final String ORDER = "app_id=2021&method=alipay.trade.app.pay&biz_content="
            + "%7B%22out_trade_no%22%3A%22A1%22%2C%22total_amount%22%3A%226.00%22%7D&sign=x";

    @Test
    public void unpaidAlipayOrderIsReportedAsFailed() throws Exception {
        start();
        MainActivity.payMoney(ORDER, "A1", 0);
        // waitFor is needed because the answer arrives from a worker thread through the main
        // looper.
        assertTrue(waitFor(() -> engineCalls().contains("payResult(3, \"\", \"ali\")")));
    }

    @Test
    public void paidAlipayOrderHandsTheTradeNumberToTheEngine() throws Exception {
        start();
        PayTask.setPaidForTest(true);
        try {
            MainActivity.payMoney(ORDER, "A1", 0);
            assertTrue(waitFor(() -> engineCalls().contains("payResult(0, \"A1\", \"ali\")")));
        } finally {
            PayTask.setPaidForTest(false);
        }
    }

    @Test
    public void weChatPayRequestGoesToTheWeChatApi() throws Exception {
        start();
        // setUserDeviceID comes first because it registers with WeChat; the refused request still
        // shows that sendReq was reached.
        MainActivity.setUserDeviceID();
        MainActivity.payMoney("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n1\","
                + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}", "W1", 1);
        idle();
        assertTrue(log("MicroMsg.SDK.WXApiImplV10").contains("sendReq failed for wechat app signature check failed"));
        assertEquals("", MainActivity.pendingOrderId);

        // a field missing: no request
        int logged = log("MicroMsg.SDK.WXApiImplV10").size();
        // A request lacking the other fields is dropped before the WeChat API, so that API logs
        // nothing new.
        MainActivity.payMoney("{\"appid\":\"wx1\"}", "W2", 1);
        idle();
        assertEquals(logged, log("MicroMsg.SDK.WXApiImplV10").size());
    }

    @Test
    public void paymentsFollowPayEnabled() throws Exception {
        MainActivity activity = start().get();
        assertTrue(MainActivity.isPayEnable(0));
        activity.payEnabled = false;
        assertFalse(MainActivity.isPayEnable(0));
        MainActivity.payMoney(ORDER, "A1", 0);
        // A fixed sleep stands in for waitFor because the expected outcome is that nothing happens
        // at all.
        Thread.sleep(300);
        idle();
        assertTrue(engineCalls().isEmpty());
    }
}
