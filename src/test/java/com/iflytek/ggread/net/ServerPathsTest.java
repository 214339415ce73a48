/*
 * Calls the app's request paths one by one against StandIn. For most paths it checks both a good
 * reply and the code reported for an unknown item or a refusal. Setup starts StandIn and points
 * the plugin server address at the value held in resources. Callback-based calls are captured by
 * Result, and each test waits on its finished flag before reading value or error. The last test
 * runs four Network tasks at once and collects only their end states.
 */
package com.iflytek.ggread.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.migucontent.bean.MiguBook;
import com.iflytek.business.vipprivilege.bean.AccountInfo;
import com.iflytek.business.vipprivilege.bean.Order;
import com.iflytek.business.vipprivilege.model.AccountModel;
import com.iflytek.business.vipprivilege.model.VipModel;
import com.iflytek.ggread.R;
import com.iflytek.ggread.StandIn;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.model.BookStoreChannelModel;
import com.iflytek.ggread.mvp.presenter.CDNPresenter;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.common.HttpUtil;
import com.obvelia.ObveLiaChannelData;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Each request path of the app against the stand-in server, and the failure each one reports. */
@RunWith(RobolectricTestRunner.class)
public class ServerPathsTest {

    /** Keeps what a callback was given. */
    static class Result<T> extends ActionCallback<T> {
        /**
         * Set by onResponse; stays null when the request fails.
         */
        T value;
        /**
         * Set by onFailure. Tests compare its code, for example "4004" for an unknown book or
         * "402" for a refused payment.
         */
        IflyException error;
        /**
         * Tests wait on this flag before reading value or error.
         */
        boolean finished;

        @Override
        public void onResponse(T response) {
            value = response;
        }

        @Override
        public void onFailure(IflyException e) {
            error = e;
        }

        @Override
        public void onFinish() {
            // The base class's onFinish still runs before the flag is raised.
            super.onFinish();
            finished = true;
        }
    }

    @Before
    public void pointAtStandIn() {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // The address comes from the app's string resource, so the request classes use whatever
        // server that resource names.
        VersionInfo.setSeverAddress(app.getString(R.string.pluginServerAddress), app);
    }

    @Test
    public void theFixedHostsAnswerThroughTheProxySettings() {
        // The presenter's result lands in preferences under "cdn", and the test waits for that
        // exact value.
        new CDNPresenter().cdn();
        StandIn.await(() -> "http://cdn.reader.example/".equals(PreferenceUtils.getInstance().getString("cdn")));

        // The reply body comes back as a string and must match exactly. After this reply,
        // getLXYDBuy must be false.
        String lxyd = HttpUtil.onGet("http://203.0.113.10:8088/receipt/jsp/lxyd_query.jsp?phone=13800000000&pay_code=YOUR_PAY_CODE");
        assertEquals("result=1001&phone=13800000000", lxyd);
        assertFalse(HttpUtil.getLXYDBuy());
    }

    @Test
    public void theLegacyPathBringsTheStoreChannels() {
        final List<ObveLiaChannelData> channels = new ArrayList<>();
        // One-element array so the anonymous listener can flag completion back to the test.
        final boolean[] done = new boolean[1];
        new BookStoreChannelModel().loadChannels(new BookStoreChannelModel.OnLoadBookStoreChannelsListener() {
            @Override
            public void onSuccess(List<ObveLiaChannelData> data) {
                channels.addAll(data);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        StandIn.await(() -> done[0]);
        assertEquals(4, channels.size());
        assertEquals("推荐", channels.get(0).getChannelName());
        // Channel URLs are built on StandIn.BASE, so the fourth channel points at the server's
        // store channel path.
        assertTrue(channels.get(3).getChannelUrl().startsWith(StandIn.BASE + "/store/channel"));
        assertEquals(2, channels.get(1).getChildChannelCount());
    }

    @Test
    public void requestManagerBringsABookAndReportsAnUnknownOne() {
        Result<GuGuBook> book = new Result<>();
        new BookModel().loadBookInfo("1001", GuGuBook.SOURCE_GUGU, book);
        StandIn.await(() -> book.finished);
        assertEquals("山海行", book.value.getContentName());
        assertEquals(4, book.value.getFeeChapterIndex());

        Result<GuGuBook> missing = new Result<>();
        new BookModel().loadBookInfo("9999", GuGuBook.SOURCE_GUGU, missing);
        StandIn.await(() -> missing.finished);
        assertNull(missing.value);
        assertEquals("4004", missing.error.getCode());
    }

    @Test
    public void theContentServerBringsAMiguBookAndReportsAnUnknownOne() {
        Result<MiguBook> book = new Result<>();
        // The fully qualified name separates this content BookModel from the imported mvp
        // BookModel used above.
        new com.iflytek.business.migucontent.model.BookModel().getBookDetail("2001", book);
        StandIn.await(() -> book.finished);
        assertEquals("风起长安", book.value.getName());
        // Price is a float, so it is compared within 0.001.
        assertEquals(2.5f, book.value.getPrice(), 0.001f);

        Result<MiguBook> missing = new Result<>();
        new com.iflytek.business.migucontent.model.BookModel().getBookDetail("9999", missing);
        StandIn.await(() -> missing.finished);
        assertEquals("4004", missing.error.getCode());
    }

    @Test
    public void thePayPlatformUnwrapsItsRepliesAndReportsARefusal() {
        Result<AccountInfo> account = new Result<>();
        new AccountModel().getAccountInfo("token", "u1", account);
        StandIn.await(() -> account.finished);
        assertEquals(-1, account.value.getExpirationTime());
        assertEquals("0", account.value.getBalance());

        Result<Order> confirm = new Result<>();
        new VipModel().doWebPayConfirm("token", "cp_code_1", "v1", "123456", confirm);
        StandIn.await(() -> confirm.finished);
        assertNull(confirm.value);
        assertEquals("402", confirm.error.getCode());
    }

    @Test
    public void requestsStartedTogetherEachCompleteOnTheirOwnClient() {
        // Synchronized because each Network may report to the shared delegate from a thread of its
        // own.
        List<NetworkDelegate.NetworkState> ends = Collections.synchronizedList(new ArrayList<>());
        NetworkDelegate delegate = new NetworkDelegate() {
            @Override
            public void onUpdateState(NetworkState state, int type, Header[] headers, byte[] data, int length, int total) {
            }

            @Override
            public void onLoadNetworkData(NetworkState state, int type, Header[] headers, byte[] data, int length, int total) {
                // RECEIVED_DATA may arrive many times per request, so only the other, final states
                // are kept. Four requests should give four entries.
                if (state != NetworkState.RECEIVED_DATA) {
                    ends.add(state);
                }
            }
        };
        // All four requests share the delegate, but each has its own Network instance.
        for (int i = 0; i < 4; i++) {
            Network network = new Network(RuntimeEnvironment.getApplication());
            network.setDelegate(delegate);
            network.startNetworkTask(StandIn.BASE + "/ajax/book/getcatalog.ajax?contentid=1001", i,
                    Network.MethodType.METHOD_GET, new HashMap<>(), null, false);
        }
        StandIn.await(() -> ends.size() == 4);
        // nCopies builds the expected list of four COMPLETE. Any other end state in the list fails
        // the comparison.
        assertEquals(Collections.nCopies(4, NetworkDelegate.NetworkState.COMPLETE), ends);
    }
}
