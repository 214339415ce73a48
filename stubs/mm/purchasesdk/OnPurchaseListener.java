/*
 * Stand-in for the carrier billing SDK: the callbacks of an order.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onBillingFinish(String code, HashMap result);

    void onInitFinish(String code);

    void onQueryFinish(String code, HashMap result);

    void onUnsubscribeFinish(String code);
}
