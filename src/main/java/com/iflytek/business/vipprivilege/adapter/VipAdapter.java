package com.iflytek.business.vipprivilege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.business.vipprivilege.bean.Vip;
import com.iflytek.business.vipprivilege.view.IVipView;
import com.iflytek.ggread.R;

/**
 * One row per VipItem. All reads tolerate a null Vip or a null item list and then show zero rows.
 */
public class VipAdapter extends BaseAdapter {
    private Context context;
    private Vip vipData;
    private IVipView vipViewLisetener;

    private LayoutInflater mInflater;

    public VipAdapter(Context context,IVipView iView,Vip vip) {
        this.context = context;
        this.vipData = vip;
        vipViewLisetener=iView;
        mInflater = LayoutInflater.from(context);
    }

    public Vip getVipData() {
        return vipData;
    }

    /**
     * Does not refresh the list; call notifyDataSetChanged after replacing the data.
     */
    public void setVipData(Vip vipData) {
        this.vipData = vipData;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        if(vipData!= null && vipData.getVipItems()!=null){
            return vipData.getVipItems().size();
        }else{
            return 0;
        }

    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        if(vipData!= null && vipData.getVipItems()!=null){
            return vipData.getVipItems().get(position);
        }else{
            return null;
        }
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable if the item list changes.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder caches view lookups in the row's tag so recycled rows skip findViewById.
        if (convertView == null) { // this a new view we inflate the new layout
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.vip_privilege_item_layout,parent, false);
            holder.vipLevelMsg = (TextView) convertView.findViewById(R.id.vip_level_message);

            holder.vipPrice = (TextView) convertView.findViewById(R.id.vip_price);

            holder.vipPayButton = (Button) convertView.findViewById(R.id.vip_pay);

            convertView.setTag(holder);
           } else { // we've just avoided calling findViewById() on resource every time // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
         }
        Vip.VipItem item=null;
        if(vipData!= null && vipData.getVipItems()!=null){
         item =(Vip.VipItem) vipData.getVipItems().get(position);
        }
        // Copied to a final local because item is reassigned and the click listener must capture
        // it.
        final Vip.VipItem tItem =item;
        if(item !=null){

            holder.vipLevelMsg.setText(item.getVipLevelMsg());

            holder.vipPrice.setText(item.getShowPrice());

            holder.vipPayButton.setText("续费");
            // The listener is reset on every bind so a recycled button reports this row's position
            // and item.
            holder.vipPayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // vipViewLisetener must be non-null by click time; the constructor does not
                    // check it.
                    vipViewLisetener.onVipItemSelected(position,tItem);
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView vipLevelMsg;
        TextView vipPrice;
        Button vipPayButton;
    }
}
