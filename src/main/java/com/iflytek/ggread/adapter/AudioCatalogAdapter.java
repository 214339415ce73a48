/*
 * Feeds a list of catalog entries into a list view, drawing every row from one shared item layout.
 * Each entry carries a type: audio entries show the chapter name with its duration and size, and
 * text entries show only the chapter name with the two extra labels hidden. The row whose position
 * equals the index given to the constructor is coloured as the one being read, and all others are
 * black. Rows are recycled through a holder stored as the view's tag.
 */
package com.iflytek.ggread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.bean.AudioCatalogDialogInfo;

import java.util.List;

public class AudioCatalogAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Kept as passed in; a null list makes the adapter report zero rows and getItem return null.
     */
    private List<AudioCatalogDialogInfo> audioCatalogDialogInfos;
    private Context context;
    /**
     * Position of the row drawn in the reading colour, fixed at construction; there is no setter,
     * so a different current chapter needs a new adapter.
     */
    private int readIndex;

    public AudioCatalogAdapter(Context context, List<AudioCatalogDialogInfo> bookAudioChapters, int readIndex) {
        this.context = context;
        audioCatalogDialogInfos = bookAudioChapters;
        this.readIndex = readIndex;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return audioCatalogDialogInfos != null ? audioCatalogDialogInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return audioCatalogDialogInfos != null ? audioCatalogDialogInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.audio_catalog_item_layout, parent, false);
            viewHolder.chapterName = (TextView) convertView.findViewById(R.id.chapterName);
            viewHolder.audioChapterMins = (TextView) convertView.findViewById(R.id.audioChapterMins);
            viewHolder.audioChapterMb = (TextView) convertView.findViewById(R.id.audioChapterMb);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses the holder saved by setTag, so findViewById runs only once per
            // inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AudioCatalogDialogInfo bookAudioChapter = audioCatalogDialogInfos.get(position);
        // Type "1" needs an audio chapter object and type "2" a text chapter; the labels are made
        // visible again here because a recycled row may have had them hidden by the other branch.
        if (bookAudioChapter != null && "1".equals(bookAudioChapter.getType()) && bookAudioChapter.getBookAudioChapter() != null) {
            viewHolder.audioChapterMins.setVisibility(View.VISIBLE);
            viewHolder.audioChapterMb.setVisibility(View.VISIBLE);
            viewHolder.chapterName.setText(bookAudioChapter.getBookAudioChapter().getName() + "");
            viewHolder.audioChapterMins.setText("时间:" + bookAudioChapter.getBookAudioChapter().getDuration());
            viewHolder.audioChapterMb.setText("大小:" + bookAudioChapter.getBookAudioChapter().getSize());
        } else if (bookAudioChapter != null && "2".equals(bookAudioChapter.getType()) && bookAudioChapter.getChapter() != null) {
            viewHolder.chapterName.setText(bookAudioChapter.getChapter().getChapterName() + "");
            viewHolder.audioChapterMins.setVisibility(View.GONE);
            viewHolder.audioChapterMb.setVisibility(View.GONE);
        }

        // Both branches set a colour because a recycled row may still carry the reading colour;
        // with readIndex 2, only position 2 gets catalog_item_state_reading.
        if (readIndex==position){
            viewHolder.chapterName.setTextColor(context.getResources().getColor(R.color.catalog_item_state_reading));
        }else{
            viewHolder.chapterName.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView chapterName;
        TextView audioChapterMins;
        TextView audioChapterMb;
    }
}
