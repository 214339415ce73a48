/*
 * Shows a bottom sheet for choosing the reading voice and the TTS speed. initHost turns each Host
 * from HostModel into an avatar view in header_ll, tagged with its list position. A click
 * broadcasts the chosen host, and refreshHost then redraws every avatar's enabled and selected
 * state. While BookPlayService runs, only the first avatar is enabled and selected, and the speed
 * bar is fixed at 60 and disabled. Releasing the seek bar broadcasts the new speed. hostList order
 * must match header_ll child order, because refreshHost looks one up by the index of the other.
 */
package com.iflytek.ggread.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.media.BookPlayService;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.model.HostModel;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.IflyHelper;

import java.util.List;

public class HostSettingDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private LinearLayout header_ll;
    private Context context;
    private List<Host> hostList;
    private TextView speedRateView;
    private GuGuBook guGuBook;

    public HostSettingDialog(Context context, GuGuBook guGuBook) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.host_layout);
        this.context = context;
        this.guGuBook = guGuBook;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        header_ll = (LinearLayout) findViewById(R.id.header_ll);
        hostList = new HostModel().getHosts();

        findViewById(R.id.btn_close).setOnClickListener(this);
        speedRateView = (TextView) findViewById(R.id.speed_rate);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setMax(100);
        // The bar runs 0 to 100 and the shown rate is speed / 50. So 50 shows 1.0 and 100 shows
        // 2.0.
        seekBar.setProgress(TTSHelper.getInstance(getContext()).getSpeed());
        seekBar.setOnSeekBarChangeListener(this);
        // During audio playback the TTS speed does not apply, so the bar is locked.
        if (BookPlayService.isStarted()) {
            seekBar.setProgress(60);
            seekBar.setEnabled(false);
            speedRateView.setText(R.string.speed_rate_1);
        } else {
            seekBar.setEnabled(true);
            int speed = TTSHelper.getInstance(context).getSpeed();
            float speedRate = speed * 1.0f / 50.0f;
            speedRateView.setText(context.getString(R.string.speed_rate, speedRate));
        }

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (CommonUtils.getScreenWidth(context));
        window.setAttributes(p);

        initHost(hostList);
    }

    public void initHost(final List<Host> hostList) {
        for (int i = 0; i < hostList.size(); i++) {
            final View view = LayoutInflater.from(context).inflate(R.layout.gugu_host_avatar, null);
            Host host = hostList.get(i);
            ImageView avatarView = (ImageView) view.findViewById(R.id.host_avatar);
            TextView nameView = (TextView) view.findViewById(R.id.host_name);

            // Looks up the avatar drawable by the name the host gives, in this app's package.
            int id = context.getResources().getIdentifier(host.getAvatar(), "drawable", IflyHelper.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                avatarView.setImageDrawable(context.getResources().getDrawable(id, context.getTheme()));
            } else {
                avatarView.setImageDrawable(context.getResources().getDrawable(id));
            }
            avatarView.setImageDrawable(context.getResources().getDrawable(id));

            // Cloud hosts appear disabled while there is no network.
            if ("cloud".equals(host.getEngineType())) {
                avatarView.setEnabled(IflyHelper.isConnectNetwork(context));
            }
            avatarView.setClickable(false);
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set above maps the clicked view back into hostList.
                    final int pos = (int) v.getTag();
                    Host host = hostList.get(pos);
                    // While audio playback runs, a click changes nothing.
                    if (BookPlayService.isStarted()) {
                        if (pos >= 0)
                            return;
                    } else {
                        // Without playback, the first entry opens the update-request dialog
                        // instead of switching voices. It uses type 2 when the book has no audio
                        // chapter index above 0, and 1 otherwise. This needs the context to be a
                        // GuGuBaseActivity.
                        if (pos == 0) {
                            if (guGuBook != null && !TextUtils.isEmpty(guGuBook.getContentID())) {
                                new AudioReminderUpdateDialog((GuGuBaseActivity) HostSettingDialog.this.context, guGuBook.getContentID(), guGuBook.getLatestAudioChapterIndex() <= 0 ? 2 : 1).show();
                            }
                            return;
                        }
                    }

                    // "real" hosts are ignored here. A cloud host while offline only shows a
                    // toast. A cloud host on mobile data warns but still switches.
                    if (!"real".equals(host.getEngineType())) {
                        if (!IflyHelper.isConnectNetwork(HostSettingDialog.this.getContext())
                                && "cloud".equals(host.getEngineType())) {
                            String tip = HostSettingDialog.this.getContext().getString(R.string.tip_online_host_no_network, host.getName());
                            ToastUtil.showToast(tip);
                        } else {
                            if (IflyHelper.isConnectNetwork(HostSettingDialog.this.getContext())
                                    && !IflyHelper.isWifiConnect(HostSettingDialog.this.getContext())
                                    && "cloud".equals(host.getEngineType())) {
                                ToastUtil.showToast(R.string.tip_listen_book_online_host);
                            }

                            // Set before the broadcast so that initHost marks this host as
                            // selected when the dialog is next opened.
                            ListenBookService.host = host;

                            Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST");
                            intent.putExtra("host", host);
                            LocalBroadcastManager.getInstance(HostSettingDialog.this.getContext())
                                    .sendBroadcast(intent);

                            refreshHost(pos);
                        }
                    }
                }
            });
            nameView.setText(host.getName());

            if (BookPlayService.isStarted()) {
                avatarView.setEnabled(i == 0 ? true : false);
                avatarView.setSelected(i == 0 ? true : false);
            } else {
                // The first avatar is never enabled outside playback. Cloud avatars are enabled
                // only with a network.
                avatarView.setEnabled(i != 0 && (!"cloud".equals(host.getEngineType()) || IflyHelper.isConnectNetwork(context)));
                avatarView.setSelected(host.equals(ListenBookService.host) ? true : false);
            }

            header_ll.addView(view);
        }
    }

    /**
     * Marks pos as selected rather than reading ListenBookService.host, and rechecks the network
     * for each entry.
     */
    private void refreshHost(int pos) {
        int count = header_ll.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = header_ll.getChildAt(i);
            ImageView avatarView = (ImageView) view.findViewById(R.id.host_avatar);
            if (BookPlayService.isStarted()) {
                avatarView.setEnabled(i == 0 ? true : false);
                avatarView.setSelected(i == 0 ? true : false);
            } else {
                avatarView.setEnabled(i != 0 && (!"cloud".equals(hostList.get(i).getEngineType()) || IflyHelper.isConnectNetwork(context)));
                avatarView.setSelected(i == pos ? true : false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only btn_close registers this listener, so any call closes the dialog.
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is raised to at least 5. Example: releasing at 3 sends 5 and shows rate 0.1.
        int speed = seekBar.getProgress();
        if (speed <= 5)
            speed = 5;
        Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED");
        intent.putExtra("speed", speed);
        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(intent);

        float speedRate = speed * 1.0f / 50.0f;
        speedRateView.setText(context.getString(R.string.speed_rate, speedRate));
    }
}
