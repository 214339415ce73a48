/*
 * Binds the store's top tab strip in a HorizontalSlideTabOfStoreTop, where each row is a text
 * label. The selected tab shows the store_top_sel background with orange text; the others show a
 * white background with black text. The selection is stored twice: by name for painting and touch
 * feedback, and by index. Only the click handler updates both at once. Clicks report the index to
 * ObveLiaMainActivity.topChannelButtonClicked and always switch. updateView repaints from an index
 * without changing either stored value.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.ggread.R;

import java.util.List;

public class ChannelAdapterOfStoreTop extends BaseAdapter {
	private List<ObveLiaChannelData> channels;

	private LayoutInflater inflater;
	private Context _context;
	private String currentSelectedChannelName;
	private HorizontalSlideTabOfStoreTop _horizontalSlideTabOfStoreTop;
	/**
	 * Starts at 0 while the name starts null, so the two disagree until a click or the setters
	 * align them.
	 */
	private int mCurrentSelectedIndex = 0;
	
	
	
	public ChannelAdapterOfStoreTop(List<ObveLiaChannelData> _channels, Context context,HorizontalSlideTabOfStoreTop horizontalSlideTabOfStoreTop){
		channels = _channels;
		inflater = LayoutInflater.from(context);
		

		_context = context;		
		_horizontalSlideTabOfStoreTop = horizontalSlideTabOfStoreTop;
		
	}
	
	public String getCurrentSelectedChannelName() {
		return currentSelectedChannelName;
	}

	public void setCurrentSelectedChannelName(String currentSelectedChannelName) {
		this.currentSelectedChannelName = currentSelectedChannelName;
	}

	public void ResetChannels(List<ObveLiaChannelData> _channels){
		channels = _channels;
	}

	public int getCount() {
		return ( channels != null ) ? channels.size() : 0;
	}

	public Object getItem(int position) {
		return channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public int getCurrentSelectedIndex() {
		return mCurrentSelectedIndex;
	}

	public void setCurrentSelectedIndex(int currentSelectedIndex) {
		mCurrentSelectedIndex = currentSelectedIndex;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.slidetabitem, null);
		}
		final int nowIndex = position;

		// Loaded on every getView call and captured by both listeners of this row.
		final Drawable selectedBg = _context.getResources().getDrawable(R.drawable.store_top_sel);
		
		TextView channlNameView = (TextView)view.findViewById(R.id.channlNameView);
		channlNameView.setTextColor(Color.WHITE);
		channlNameView.setGravity(Gravity.CENTER);
		final String channelName = channels.get(position).getChannelName();
		channlNameView.setText(channelName);
		// A null stored name never matches, so every tab is drawn unselected.
		if (channelName.equalsIgnoreCase(currentSelectedChannelName)) {
			channlNameView.setBackgroundDrawable(selectedBg);
			channlNameView.setTextColor(Color.parseColor("#FD9827"));
		} else {
			channlNameView.setTextColor(Color.parseColor("#000000"));
			channlNameView.setBackgroundColor(Color.WHITE);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//当点击的时候把所框架所有的字体改成黑色，背景改成白色
				for (int i = 0;i < getCount();i++) {
					View tempView = _horizontalSlideTabOfStoreTop.getChildAt(i);//通过主面板的索引通过ChildAt获取未隐藏的元素
					// This handler reaches the label as child 1 of a LinearLayout row, unlike the
					// others, which use findViewById; the slidetabitem layout must keep that
					// structure.
					TextView tempTextView = (TextView) ((LinearLayout)tempView).getChildAt(1);
					tempTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					tempTextView.setTextColor(Color.parseColor("#000000"));
				}
			
		        TextView tv = (TextView)v.findViewById(R.id.channlNameView);//1.找到当前栏目			        
		        ObveLiaMainActivity activity = (ObveLiaMainActivity)_context;
		        // Unlike the bottom bar, the activity returns no answer here, so every click
		        // becomes the new selection.
		        activity.topChannelButtonClicked(nowIndex);
		        mCurrentSelectedIndex = nowIndex;
		        //修改当前要选中的栏目的背景样式
		        tv.setBackgroundColor(Color.parseColor("#000000"));
		        tv.setBackgroundDrawable(selectedBg);
		        tv.setTextColor(Color.parseColor("#FD9827"));
		        currentSelectedChannelName = channelName;
			}
		});
		view.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				TextView channelNameView;

				
					channelNameView = (TextView)touchedView.findViewById(R.id.channlNameView);
					String tempChannelName = channelNameView.getText().toString();
					
					// Touching the current tab skips the preview, so its highlight stays as it is.
					if (!tempChannelName.equalsIgnoreCase(currentSelectedChannelName)) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){  
							for (int i = 0;i < getCount();i++) {
								View tempView = _horizontalSlideTabOfStoreTop.getChildAt(i);	
								TextView tempTextView = (TextView)tempView.findViewById(R.id.channlNameView);
								tempTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
								tempTextView.setTextColor(Color.parseColor("#000000"));								
								if (tempChannelName.equalsIgnoreCase(tempTextView.getText().toString())) {
									tempTextView.setBackgroundDrawable(selectedBg);
									tempTextView.setTextColor(Color.parseColor("#FD9827"));
								}								
							}
							
					    }else if(event.getAction()==MotionEvent.ACTION_CANCEL){
					    	// On a cancelled gesture, every tab is reset and the stored name's tab
					    	// is highlighted again.
					    	for (int i = 0;i < getCount();i++) {
								View tempView = _horizontalSlideTabOfStoreTop.getChildAt(i);
								TextView tempChannelNameView = (TextView)tempView.findViewById(R.id.channlNameView);
								tempChannelNameView.setBackgroundColor(Color.parseColor("#FFFFFF"));
								tempChannelNameView.setTextColor(Color.parseColor("#000000"));
								String tempBtnName = tempChannelNameView.getText().toString();									
								if (tempBtnName.equalsIgnoreCase(currentSelectedChannelName)) {
									tempChannelNameView.setBackgroundDrawable(selectedBg);
									tempChannelNameView.setTextColor(Color.parseColor("#FD9827"));									
								} 	
							}
					}}					

					
				return false;//此处必须返回false，否则OnClickListener获取不到监听  
			}  
			
        });		
				
		return view;
	}
	
	/**
	 * Highlights the tab whose label matches channels[updateChannelIndex]; for example, with names
	 * A, B, C, updateView(2) highlights C. A null or empty list returns at once. The index is not
	 * range-checked, and the stored name and index are left unchanged.
	 */
	public void updateView(int updateChannelIndex ) {
		if ((channels == null) || (channels.size() <= 0))
			return;
		
		final String toUpdateChannelName = channels.get(updateChannelIndex).getChannelName();
		for (int i = 0;i < getCount();i++) {
			View tempView = this._horizontalSlideTabOfStoreTop.getChildAt(i);
			TextView tempTextView = (TextView)tempView.findViewById(R.id.channlNameView);		
			tempTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tempTextView.setTextColor(Color.parseColor("#000000"));				
			if (toUpdateChannelName.equalsIgnoreCase(tempTextView.getText().toString())) {
				
				// This uses the drawable resource directly, because the per-row selectedBg from
				// getView is not available here.
				tempTextView.setBackgroundResource(R.drawable.store_top_sel);
				tempTextView.setTextColor(Color.parseColor("#FD9827"));
			}
		}		
	}

}
