/*
 * Stand-in for the carrier billing SDK. There is no billing here: every order is answered as
 * not paid.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public final class Purchase {
    public static final String NOT_PAID = "BILLING_NOT_PAID";
    private static final Purchase instance = new Purchase();

    private Purchase() {
    }

    public static Purchase getInstance() {
        return instance;
    }

    public String order(Context context, String payCode, int count, String tradeId,
            boolean showDialog, OnPurchaseListener listener) {
        HashMap<String, String> result = new HashMap<>();
        result.put("OrderId", tradeId);
        result.put("Paycode", payCode);
        listener.onBillingFinish(NOT_PAID, result);
        return tradeId;
    }
}
