/*
 * Binds the bottom tab bar shown in a HorizontalSlideTab. Each row shows an icon and a channel
 * name. The tab whose label matches currentSelectedChannelName, ignoring case, gets the selected
 * icon and orange text; every other tab gets the plain icon and grey text. The listeners attached
 * in getView repaint all tabs by fetching HorizontalSlideTab children by index, so child i must be
 * the row for channels entry i. A touch-down previews the highlight and a cancel restores it. A
 * click asks ObveLiaMainActivity.channelButtonClicked whether to switch: 0 keeps the old tab, any
 * other value selects the tapped one.
 */
package com.obvelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.ggread.R;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	
	
	public String getCurrentSelectedChannelName() {
		return currentSelectedChannelName;
	}

	public void setCurrentSelectedChannelName(String currentSelectedChannelName) {
		this.currentSelectedChannelName = currentSelectedChannelName;
	}

	/**
	 * Held by reference and swapped by ResetChannels; getCount treats null as an empty list, but
	 * getItem and getView do not.
	 */
	private List<ObveLiaChannelData> channels;

	private LayoutInflater inflater;
	private Context _context;
	/**
	 * The selection is kept by name, not by index, and compared ignoring case; while it is null,
	 * no tab is highlighted.
	 */
	private String currentSelectedChannelName;
	private HorizontalSlideTab _horizontalSlideTab;
	
	public ChannelAdapter(List<ObveLiaChannelData> _channels, Context context,HorizontalSlideTab horizontalSlideTab){
		channels = _channels;
		inflater = LayoutInflater.from(context);
		

		_context = context;		
		_horizontalSlideTab = horizontalSlideTab;
		
	}

	public void ResetChannels(List<ObveLiaChannelData> _channels){
		channels = _channels;
	}

	public int getCount() {
		return ( channels != null ) ? channels.size() : 0;
	}

	public Object getItem(int position) {
		// No null or range check; position must be a valid index into channels.
		return channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Any index outside 0 to 3 falls into the default branch and gets the bookstore icons. That
	 * includes the -1 that the touch handler passes when no label matches.
	 */
	public Drawable getImageByPositionAndStatus(int position, boolean isSelected) {

		Drawable channlIconDrawable = null;
		Resources resources = _context.getResources();

		// Position：0代表书架，1代表书城，2代表搜索，3代表我
		switch (position) {
		case 0:
			if (isSelected) {
				channlIconDrawable = resources.getDrawable(R.drawable.bookshelf_sel);
			} else {
				channlIconDrawable = resources.getDrawable(R.drawable.bookshelf);
			}
			break;
		case 1:
			if (isSelected) {
				channlIconDrawable = resources.getDrawable(R.drawable.bookstore_sel);
			} else {
				channlIconDrawable = resources.getDrawable(R.drawable.bookstore);
			}
			break;
		case 2:
			if (isSelected) {
				channlIconDrawable = resources.getDrawable(R.drawable.search_sel);
			} else {
				channlIconDrawable = resources.getDrawable(R.drawable.search);
			}
			break;
		case 3:
			if (isSelected) {
				channlIconDrawable = resources.getDrawable(R.drawable.mine_sel);
			} else {
				channlIconDrawable = resources.getDrawable(R.drawable.mine);
			}
			break;
		default:
			if (isSelected) {
				channlIconDrawable =  resources.getDrawable(R.drawable.bookstore_sel);
			} else {
				channlIconDrawable = resources.getDrawable(R.drawable.bookstore);
			}
			break;
		}
		
		return channlIconDrawable;
	}
	
	/**
	 * Sets the stored selection and then repaints every tab from it; a null name is ignored. Any
	 * exception is printed and ends the repaint part way, for example when the tab has fewer
	 * children than channels.
	 */
	public void refreshSelectedItemByManual(String selectedName) {
		if (selectedName != null) {
			try {
				currentSelectedChannelName = selectedName;
				for (int i = 0;i < this.getCount();i++) {
					View tempView = _horizontalSlideTab.getChildAt(i);//通过主面板的索引通过ChildAt获取未隐藏的元素
					
					ImageView imgIcon = (ImageView)tempView.findViewById(R.id.img_icon);
					imgIcon.setVisibility(TextView.VISIBLE);
					imgIcon.setImageDrawable(getImageByPositionAndStatus(i, false));
					
					TextView tempTextView = (TextView)tempView.findViewById(R.id.channlNameView);
					tempTextView.setTextColor(Color.parseColor("#6f6f6f"));
					// The match uses the label text shown in the view, not the channels list, so a
					// case-insensitive duplicate name would highlight both tabs.
					if (currentSelectedChannelName.equalsIgnoreCase(tempTextView.getText().toString())) {
						
						imgIcon.setImageDrawable(getImageByPositionAndStatus(i, true));
				
						tempTextView.setTextColor(Color.parseColor("#fd9827"));
						
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Copied into a final local so the listeners created below can capture the position.
		final int nowIndex = position;
		// A recycled view keeps its old listeners until the two set calls below replace them.
		if (view == null) {
			view = inflater.inflate(R.layout.slidetabitem_bottom, null);
		}

		TextView channlNameView = (TextView)view.findViewById(R.id.channlNameView);
		final String channelName = channels.get(position).getChannelName();
		channlNameView.setText(channelName);
		
		ImageView imgIcon = (ImageView)view.findViewById(R.id.img_icon);
		imgIcon.setVisibility(TextView.VISIBLE);
		// equalsIgnoreCase(null) is false, so with no stored selection every row is drawn plain.
		if (channelName.equalsIgnoreCase(currentSelectedChannelName)) {
			imgIcon.setImageDrawable(getImageByPositionAndStatus(position, true));
			channlNameView.setTextColor(Color.parseColor("#fd9827"));
		} else {
			imgIcon.setImageDrawable(getImageByPositionAndStatus(position, false));
			channlNameView.setTextColor(Color.parseColor("#6f6f6f"));
		}
		
		// First clears every tab, then lets the activity decide. The context must be a
		// ObveLiaMainActivity.
		view.setOnClickListener(new View.OnClickListener() {
			
			// The pressed tab is already highlighted by the touch-down handler; this first loop
			// resets every tab before the activity's answer decides which one ends up highlighted.
			@Override
			public void onClick(View v) {
				//当点击的时候把所有栏目改成没选中状态
				for (int i = 0;i < getCount();i++) {
					View tempView = _horizontalSlideTab.getChildAt(i);
					
					ImageView imgIcon = (ImageView)tempView.findViewById(R.id.img_icon);
					imgIcon.setVisibility(TextView.VISIBLE);
					imgIcon.setImageDrawable(getImageByPositionAndStatus(i, false));
					
					TextView tempTextView = (TextView)tempView.findViewById(R.id.channlNameView);
					tempTextView.setTextColor(Color.parseColor("#6f6f6f"));					

				}			
				
				
		        TextView tv = (TextView)v.findViewById(R.id.channlNameView);//1.找到当前栏目			       
		        ObveLiaMainActivity activity = (ObveLiaMainActivity)_context;
		        
		        // The stored name changes only in the else branch below, so a refused switch
		        // (result 0) leaves the old selection to be repainted.
		        int result = activity.channelButtonClicked(channels.get(nowIndex));		     
		        if (result == 0) {
		        	// Stays -1 only if no label matches the stored name; in that case
		        	// currentSelectedView is also null and the method returns below.
		        	int tempIndex = -1;
		        	  //如果不切换，恢复原来选中的栏目
		        	TextView currentSelectedTextView = null;
		        	View currentSelectedView = null;
					for (int i = 0;i < getCount();i++) {
						View tempView = _horizontalSlideTab.getChildAt(i);						
						TextView tempTextView = (TextView)tempView.findViewById(R.id.channlNameView);
						if (tempTextView.getText().toString().equalsIgnoreCase(currentSelectedChannelName)) {
							tempIndex = i;
							currentSelectedTextView = tempTextView;
							currentSelectedView = tempView;
							break;
						}	
					}
					
					// With no match, for example while the selection is still null, every tab
					// stays plain after the reset above.
					if (currentSelectedView == null) return;
					ImageView imgIcon = (ImageView)currentSelectedView.findViewById(R.id.img_icon);
					imgIcon.setVisibility(TextView.VISIBLE);
					imgIcon.setImageDrawable(getImageByPositionAndStatus(tempIndex, true));
					currentSelectedTextView.setTextColor(Color.parseColor("#fd9827"));	
		        } else {
		        	ImageView imgIcon = (ImageView)v.findViewById(R.id.img_icon);
					imgIcon.setVisibility(TextView.VISIBLE);
					imgIcon.setImageDrawable(getImageByPositionAndStatus(nowIndex, true));
		        	// Stored only after the activity accepts the switch, so later touches and
		        	// refreshes compare against the new tab.
		        	currentSelectedChannelName = channelName;
			        tv.setTextColor(Color.parseColor("#fd9827"));			        	
		        }

			}
		});
		// Gives visual feedback during the press, before onClick runs; it does not change the
		// stored selection.
		view.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				TextView channelNameView;

				try {
					channelNameView = (TextView)touchedView.findViewById(R.id.channlNameView);
					String tempChannelName = channelNameView.getText().toString();
					
					// Touching the tab that is already selected changes nothing, so its highlight
					// stays steady.
					if (!tempChannelName.equalsIgnoreCase(currentSelectedChannelName)) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){  
							// Found by matching label text; if no label matches, it stays -1, and
							// the selected icon falls back to the bookstore one.
							int tempIndex = -1;
							for (int i = 0;i < getCount();i++) {
								View tempView = _horizontalSlideTab.getChildAt(i);	
								
								ImageView imgIcon = (ImageView)tempView.findViewById(R.id.img_icon);
								imgIcon.setVisibility(TextView.VISIBLE);
								imgIcon.setImageDrawable(getImageByPositionAndStatus(i, false));
								
								TextView tempTextView = (TextView)tempView.findViewById(R.id.channlNameView);
								tempTextView.setTextColor(Color.parseColor("#6f6f6f"));
								
								if (tempChannelName.equalsIgnoreCase(tempTextView.getText().toString())) {
									tempIndex = i;
								}								
							}
							
							// The touched row gets its selected icon from the index found by name,
							// not from the row's own position.
							ImageView imgIcon = (ImageView)touchedView.findViewById(R.id.img_icon);
							imgIcon.setVisibility(TextView.VISIBLE);
							imgIcon.setImageDrawable(getImageByPositionAndStatus(tempIndex, true));
							
					        channelNameView.setTextColor(Color.parseColor("#fd9827"));
					    }else if(event.getAction()==MotionEvent.ACTION_CANCEL){
					    	// A cancelled gesture, for example when the parent takes over the
					    	// touch to scroll, repaints every tab plain and then highlights the
					    	// stored selection again.
					    	for (int i = 0;i < getCount();i++) {
								View tempView = _horizontalSlideTab.getChildAt(i);
								TextView tempChannelNameView = (TextView)tempView.findViewById(R.id.channlNameView);
								ImageView imgIcon = (ImageView)tempView.findViewById(R.id.img_icon);
								imgIcon.setVisibility(TextView.VISIBLE);
								imgIcon.setImageDrawable(getImageByPositionAndStatus(i, false));
								tempChannelNameView.setTextColor(Color.parseColor("#6f6f6f"));
								String tempBtnName = tempChannelNameView.getText().toString();									
								if (tempBtnName.equalsIgnoreCase(currentSelectedChannelName)) {
									
									// This looks up the same ImageView as imgIcon above, so it
									// replaces the plain icon just set.
									ImageView imgIcon2 = (ImageView)tempView.findViewById(R.id.img_icon);
									imgIcon2.setVisibility(TextView.VISIBLE);
									imgIcon2.setImageDrawable(getImageByPositionAndStatus(i, true));
									//恢复当前选中栏目的高亮状态
									tempChannelNameView.setTextColor(Color.parseColor("#fd9827"));									
								} 	
							}
					}}					

					
				} catch (Exception e) {
					// Any failure, such as a missing child view, is printed; the method still
					// returns false.
					e.printStackTrace();
				}

				return false;//此处必须返回false，否则OnClickListener获取不到监听  
			}  
			
        });		
		
		
		return view;
	}

}
