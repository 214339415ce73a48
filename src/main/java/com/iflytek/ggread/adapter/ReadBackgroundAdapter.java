/*
 * Shows reading background choices as icons, one per entry, using the selected or the normal icon
 * depending on whether the row matches the stored selection. An icon string starting with
 * R.drawable names an app drawable, which displayImage resolves to a resource id.
 */
package com.iflytek.ggread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.bean.ReadBackground;
import com.iflytek.util.common.IflyHelper;

import java.util.List;

public class ReadBackgroundAdapter extends BaseAdapter {

    private List<ReadBackground> mBackgrounds;
    private LayoutInflater mInflater;
    /**
     * Minus one matches no position, so every row starts with its normal icon.
     */
    private int mSelection = -1;
    private Context mContext;

    public ReadBackgroundAdapter(Context context, List<ReadBackground> backgrounds) {
        this.mContext = context;
        this.mBackgrounds = backgrounds;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only stores the index; icons change when the list view next calls getView, for example after
     * notifyDataSetChanged.
     */
    public void setSelection(int select){
        this.mSelection = select;
    }

    @Override
    public int getCount() {
        return mBackgrounds.size();
    }

    @Override
    public Object getItem(int position) {
        return mBackgrounds.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReadBackground background = mBackgrounds.get(position);
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.gugu_read_background_item, null);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        String uri;
        if (position == mSelection) {
            uri = background.getSelectedIcon();
        } else {
            uri = background.getNormalIcon();
        }
        displayImage(icon, uri);
        return view;
    }

    /**
     * Example: "R.drawable.bg_white" loses its prefix to give bg_white, whose id is looked up in
     * the app package; imgUrl must not be null because startsWith is called on it.
     */
    private void displayImage(ImageView imageView, String imgUrl) {
        if (imgUrl.startsWith("R.drawable")) {
            String drawableName = imgUrl.replace("R.drawable.", "");
            int drawableId = mContext.getResources().getIdentifier(drawableName, "drawable", IflyHelper.getPackageName());
            imageView.setImageResource(drawableId);
        } else if (imgUrl.startsWith("http")) {
            //TODO:显示网络图片
        } else if (imgUrl.startsWith("file")) {
            //TODO:显示本地图片
        }
    }


}
