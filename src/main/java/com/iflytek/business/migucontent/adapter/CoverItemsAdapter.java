/*
 * Shows a list of CoverItem entries in a RecyclerView, each row with the item name and a cover
 * image loaded by Picasso. Binding stores the row's item as its view tag, and the click listener
 * made once per row reads that tag, so clicks report the item currently bound to a recycled view.
 */
package com.iflytek.business.migucontent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.business.migucontent.bean.CoverItem;
import com.iflytek.business.migucontent.view.OnItemClickListener;
import com.iflytek.ggread.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CoverItemsAdapter extends RecyclerView.Adapter<CoverItemsAdapter.ViewHolder> {

	private LayoutInflater mInflater;

	private OnItemClickListener<CoverItem> mOnItemClickListener;
	private List<CoverItem> mDatas;
	Context context = null;

	public CoverItemsAdapter(Context context, List<CoverItem> datats) {
		mInflater = LayoutInflater.from(context);
		// The list is kept as passed, not copied, so its current contents drive getItemCount and
		// binding.
		mDatas = datats;
		this.context = context;
	}

	public void setOnItemClickListener(OnItemClickListener<CoverItem> onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.bookstore_item_cover, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);

		viewHolder.mImg = (ImageView) view.findViewById(R.id.item_cycler_img);
		viewHolder.mTxt = (TextView) view.findViewById(R.id.item_text);

		// The listener is attached once per created view and reads the tag at click time, not the
		// position at creation.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, (CoverItem) view.getTag());
				}
			}
		});

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		viewHolder.mTxt.setText(mDatas.get(position).getItemName());
		if (!TextUtils.isEmpty(mDatas.get(position).getItemCoverUrl())) {
			Picasso.with(context)
			.load(mDatas.get(position).getItemCoverUrl())
			.placeholder(R.drawable.default_cover)
			.into(viewHolder.mImg);
		} else {
			// Cancelling stops a pending load for an earlier item from later replacing the default
			// cover on this recycled view.
			Picasso.with(context).cancelRequest(viewHolder.mImg);
			viewHolder.mImg.setImageResource(R.drawable.default_cover);
		}
		// This tag is what the click listener passes to onItemClick.
		viewHolder.itemView.setTag(mDatas.get(position));
	}
	
	/**
	 * Its view fields are filled in onCreateViewHolder, not in this constructor.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{
		ImageView mImg;
		TextView mTxt;

		public ViewHolder(View view) {
			super(view);
		}
	}
}
