/*
 * Binds voice hosts to avatar views, each showing the host's name and an image looked up by name
 * among the app's drawables. Which avatars can be tapped depends on whether the book playing
 * service has started: before that, every row but the first is enabled; after it, only the first.
 * Hosts using a cloud engine also need a network connection for their avatar to be enabled.
 */
package com.iflytek.ggread.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.media.BookPlayService;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.util.common.IflyHelper;

import java.util.List;

public class DialViewAdapter extends ArrayAdapter<Host> {
    private Context mContext;
    private List<Host> mData;

    public DialViewAdapter(Context context, List<Host> data){
        // The layout and text view ids satisfy the ArrayAdapter constructor, but getView below
        // inflates and fills rows itself.
        super(context, R.layout.gugu_host_avatar, R.id.host_name, data);
        this.mContext = context;
        this.mData=data;
    }

    @Override
    public boolean hasStableIds() {
        return super.hasStableIds();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.gugu_host_avatar, null);
        }
        Host host = mData.get(position);
        ImageView iv1 = (ImageView) convertView.findViewById(R.id.host_avatar);
        TextView tv2 = (TextView) convertView.findViewById(R.id.host_name);

        // The host's avatar string is taken as a drawable resource name in the app package, and
        // its resource id is resolved at run time.
        int drawableId = mContext.getResources().getIdentifier(host.getAvatar(), "drawable", IflyHelper.getPackageName());
        Drawable drawable;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            drawable  = mContext.getResources().getDrawable(drawableId, mContext.getTheme());
        }else{
            drawable  = mContext.getResources().getDrawable(drawableId);
        }
        iv1.setImageDrawable(drawable);
        boolean isAvailable=true;
        if("cloud".equals(host.getEngineType())){
            isAvailable=IflyHelper.isConnectNetwork(mContext);
        }
        tv2.setText(host.getName());

        // Example: with the service started and a cloud host at position 0 but no network, row 0
        // stays enabled while its avatar is disabled and still selected; before the start,
        // selection follows equality with ListenBookService.host.
        if(!BookPlayService.isStarted()) {
            convertView.setEnabled(position != 0);
            iv1.setEnabled(isAvailable && position!=0);
            iv1.setSelected(host.equals(ListenBookService.host));
        }else{
            convertView.setEnabled(position == 0);
            iv1.setEnabled(isAvailable && position==0);
            iv1.setSelected(position==0);
        }
        return convertView;
    }
}
