/*
 * Shows a plain list of chapter names in a list view, reusing the audio catalog row layout with
 * its duration and size labels hidden. Rows are recycled through a holder kept in the view's tag,
 * and the list passed in is used directly for counting and lookup.
 */
package com.iflytek.ggread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.bean.Chapter;

import java.util.List;

public class ChapterCatalogAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * May be null, in which case getCount reports no rows and getItem returns null.
     */
    private List<Chapter> chapters;
    private Context context;

    public ChapterCatalogAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chapters != null ? chapters.get(position) : null;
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
            // Same layout as the audio catalog, so the holder still binds the two audio labels
            // even though this adapter only ever hides them.
            convertView = mInflater.inflate(R.layout.audio_catalog_item_layout, null);
            viewHolder.chapterName = (TextView) convertView.findViewById(R.id.chapterName);
            viewHolder.audioChapterMins = (TextView) convertView.findViewById(R.id.audioChapterMins);
            viewHolder.audioChapterMb = (TextView) convertView.findViewById(R.id.audioChapterMb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Chapter chapter = chapters.get(position);
        // Appending an empty string turns the name into text; the audio labels are hidden on every
        // bind, whether the row is new or recycled.
        viewHolder.chapterName.setText(chapter.getChapterName() + "");
        viewHolder.audioChapterMins.setVisibility(View.GONE);
        viewHolder.audioChapterMb.setVisibility(View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView chapterName;
        TextView audioChapterMins;
        TextView audioChapterMb;
    }
}
