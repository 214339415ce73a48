/*
 * Drives sign-in, the Mine tab, logout, chapter purchase and phone-bill payment end to end against
 * the StandIn server. The admin paths are used to read what the server texted or recorded. Each
 * test starts signed out, launched through Screens, which ends every started activity afterwards.
 * Every wait goes through StandIn.await, so the main looper keeps running while replies arrive.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.pay.activity.PayConfirmActivity;
import com.iflytek.pay.activity.PhoneInputActivity;
import com.iflytek.pay.beans.OpenPayBean;
import com.iflytek.ggread.Screens;
import com.iflytek.ggread.StandIn;
import com.iflytek.util.setting.IflySetting;
import com.iflytek.view.adapter.RechargeItemAdapter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Sign-in by SMS code, Mine's balance and VIP text, logout, and buying a chapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {
    /**
     * The number codes are asked for, and the key used with the admin sms path to read what the
     * server texted.
     */
    private static final String PHONE = "13800000000";
    @Rule
    public final Screens screens = new Screens();
    private GuGuMainActivity main;

    @Before
    public void startTheAppSignedOut() {
        StandIn.start();
        // These static fields can still hold an earlier test's user, so they are cleared before
        // launch to make the app start with no one signed in.
        SystemInfo.pluginUserlID = null;
        SystemInfo.userAccount = null;
        main = screens.startTheApp();
    }

    /** Asks for a code and signs in with the given one, or with the one the server sent. */
    private GuGuLoginActivity signIn(String code) {
        GuGuLoginActivity login = screens.start(GuGuLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edt_phone_num)).setText(PHONE);
        // The stored text is read before the click, so the wait below ends only on a new text, not
        // on an older code kept for this phone.
        String before = StandIn.admin("sms?phone=" + PHONE);
        login.findViewById(R.id.btn_get_code).performClick();
        StandIn.await(() -> !StandIn.admin("sms?phone=" + PHONE).equals(before));
        // The code is the first four characters of the text, so the server's message must start
        // with it.
        String sent = StandIn.admin("sms?phone=" + PHONE).substring(0, 4);
        ((EditText) login.findViewById(R.id.edt_code)).setText(code == null ? sent : code);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signingInWithTheSentCodeStoresTheUserAndAWrongCodeDoesNot() {
        // 0000 is the wrong code unless the text stored for the phone is exactly 0000, in which
        // case 1111 is used.
        GuGuLoginActivity wrong = signIn("0000".equals(StandIn.admin("sms?phone=" + PHONE)) ? "1111" : "0000");
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SystemInfo.isLogin());
        // The login screen staying open shows that the rejected code did not end the sign-in flow.
        assertFalse(wrong.isFinishing());

        GuGuLoginActivity right = signIn(null);
        StandIn.await(right::isFinishing);
        assertTrue(SystemInfo.isLogin());
        assertEquals(PHONE, SystemInfo.userAccount);
        // The signed-in id must be both held in SystemInfo and saved in IflySetting under
        // pluginUserlID.
        assertEquals(SystemInfo.pluginUserlID, IflySetting.getInstance().getString("pluginUserlID"));
    }

    @Test
    public void mineShowsTheBalanceAndVipTextAfterSigningIn() {
        // Opening tab4 first puts Mine on screen before the sign-in, and its balance text is then
        // awaited on main.
        main.findViewById(R.id.tab4).performClick();
        GuGuLoginActivity login = signIn(null);
        StandIn.await(login::isFinishing);
        StandIn.await(() -> ((TextView) main.findViewById(R.id.tv_balance_migu)).getText().length() > 0);
        // The expected text is the balance_migu resource formatted with 1f, so the shown balance
        // must equal one.
        assertEquals(main.getString(R.string.balance_migu, 1f), ((TextView) main.findViewById(R.id.tv_balance_migu)).getText().toString());
        StandIn.await(() -> main.getString(R.string.open_vip_service).contentEquals(((TextView) main.findViewById(R.id.service_time_vip)).getText()));
    }

    @Test
    public void loggingOutClearsTheUser() {
        StandIn.await(signIn(null)::isFinishing);
        GuGuUserAccountActivity account = screens.start(GuGuUserAccountActivity.class, null);
        account.findViewById(R.id.tv_exit).performClick();
        // Logout asks for confirmation in a dialog, and its leftBtn is the button that confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        assertFalse(SystemInfo.isLogin());
        assertNull(IflySetting.getInstance().getString("pluginUserlID"));
    }

    @Test
    public void buyingAChapterMakesAnOrderThatStaysUnpaid() throws Exception {
        main.findViewById(R.id.tab4).performClick();
        StandIn.await(signIn(null)::isFinishing);
        StandIn.await(() -> ((TextView) main.findViewById(R.id.tv_balance_migu)).getText().length() > 0);

        // The static start only records an intent on main; the next line builds that activity
        // through screens, so it is ended after the test.
        GuGuBookReadActivity.start(main, "1001", 4, false, 0, "from_bookshelf");
        GuGuBookReadActivity reader = screens.start(GuGuBookReadActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        final Intent[] purchase = new Intent[1];
        // The reader opens the purchase sheet by itself, so only its next started intent is
        // awaited.
        StandIn.await(() -> (purchase[0] = Shadows.shadowOf(reader).getNextStartedActivity()) != null);
        assertEquals(GuGuPurchaseActivity.class.getName(), purchase[0].getComponent().getClassName());

        GuGuPurchaseActivity sheet = screens.start(GuGuPurchaseActivity.class, purchase[0]);
        // The server's order count is read before the click, so exactly one new order can be
        // checked for.
        int before = new JSONArray(StandIn.admin("orders")).length();
        sheet.findViewById(R.id.btn_buy_one).performClick();
        // The wait needs a showing dialog that has a leftBtn, so an earlier dialog without that
        // button does not end it.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn) != null
                && ShadowDialog.getLatestDialog().isShowing());
        JSONArray orders = new JSONArray(StandIn.admin("orders"));
        assertEquals(before + 1, orders.length());
        // The newest order is the last element of the server's list, and it must still be unpaid
        // before anything is confirmed.
        assertEquals("unpaid", orders.getJSONObject(orders.length() - 1).getString("state"));

        // Confirming in the dialog leads to the order_confirm_failed toast, and the sheet stays
        // open.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        StandIn.await(() -> main.getString(R.string.order_confirm_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void aPhoneBillPaymentTextsACodeAndTheBillStaysUnpaid() {
        // Signed in, Mine gets the pay platform's token that the bill is paid with.
        main.findViewById(R.id.tab4).performClick();
        GuGuLoginActivity login = signIn(null);
        StandIn.await(login::isFinishing);
        // TextUtils.isEmpty is true for null as well, so both a missing and an empty ser_token
        // count as not yet arrived.
        StandIn.await(() -> !TextUtils.isEmpty(PreferenceUtils.getInstance().getString("ser_token")));
        String phone = "13900000002";
        OpenPayBean bill = new OpenPayBean();
        // The price goes into the bean as 500, and the intent extra carries it again as the string
        // "500".
        bill.setPrice(500);
        bill.setCpCode("cp_code_1");
        bill.setUserId("u1");
        PhoneInputActivity input = screens.start(PhoneInputActivity.class, new Intent(main, PhoneInputActivity.class)
                .putExtra("openPayBean", bill).putExtra("com.iflytek.read.PAY_PRICE", "500"));
        ((EditText) input.findViewById(R.id.account_id_input)).setText(phone);
        String before = StandIn.admin("sms?phone=" + phone);
        input.findViewById(R.id.pay_page_next_btn).performClick();
        PayConfirmActivity confirm = screens.start(PayConfirmActivity.class, Shadows.shadowOf(input).getNextStartedActivity());
        // Both the new text and a non-null orderNo, read by reflection, must be present before the
        // code is delivered.
        StandIn.await(() -> !StandIn.admin("sms?phone=" + phone).equals(before)
                && ReflectionHelpers.getField(confirm, "orderNo") != null);

        // The texted code fills the code field.
        String sms = StandIn.admin("sms?phone=" + phone);
        // The text comes in as a broadcast from this sender number, and the confirm screen is
        // expected to read the code from it into its field.
        receiveSms("10658421", sms);
        EditText code = (EditText) confirm.findViewById(R.id.verify_code_input);
        // Six characters mark the field as filled; this pay code is longer than the four-character
        // login code.
        StandIn.await(() -> code.getText().length() == 6);
        // The code must sit in the text between a full-width colon and a full-width comma, which
        // places it there and nowhere else.
        assertTrue(sms.contains("：" + code.getText() + "，"));
        confirm.findViewById(R.id.pay_page_confirm_btn).performClick();
        StandIn.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());

        // Started with a price alone, the bill is asked for by CP code 0000 and texts a code too.
        PhoneInputActivity.start(main, "5");
        PhoneInputActivity alone = screens.start(PhoneInputActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        ((EditText) alone.findViewById(R.id.account_id_input)).setText(phone);
        String sent = StandIn.admin("sms?phone=" + phone);
        alone.findViewById(R.id.pay_page_next_btn).performClick();
        PayConfirmActivity priced = screens.start(PayConfirmActivity.class, Shadows.shadowOf(alone).getNextStartedActivity());
        // The price 5 given to start reaches the confirm button's label.
        assertEquals("确认支付 5 元", ((TextView) priced.findViewById(R.id.pay_page_confirm_btn)).getText().toString());
        // Only the arrival of a fresh text is awaited; no code is entered for this bill.
        StandIn.await(() -> !StandIn.admin("sms?phone=" + phone).equals(sent));
    }

    @Test
    public void aRechargeButtonShowsItsPrice() {
        // The adapter's third item, built with no convertView or parent, is read as a TextView and
        // must show 5元.
        assertEquals("5元", ((TextView) new RechargeItemAdapter(main).getView(2, null, null)).getText().toString());
    }

    /** A text arriving as Android hands it on: an SMS_RECEIVED broadcast with its PDU, in UCS-2. */
    private static void receiveSms(String from, String body) {
        // UCS-2 is two big-endian bytes per character, and UTF_16BE writes no byte-order mark, so
        // the bytes can go straight into the user data.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: 8 for 10658421.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed in swapped pairs, low nibble first: 10658421 becomes 0x01, 0x56, 0x48,
        // 0x12, and an odd last digit gets 0xF as its high nibble.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0, 0, 0x23}, 0, 7); // time stamp
        // For UCS-2 the user data length counts octets, so 20 characters give 40.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        // The pdus extra holds one PDU per message part, and the format extra tells
        // SmsMessage.createFromPdu to parse them as 3GPP.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
    }
}
