/*
 * Lists a user's orders, one row per order with product name, status, order date and an "OID:"
 * label. The status text is colored by its value. Tapping a row opens WebViewActivity with a
 * details page path built from the order id. The list given to the constructor is kept and changed
 * in place by addItem, deleteItem and clear, each of which notifies the RecyclerView.
 */
package com.zalvora.opengrocery.RecyclerViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvora.opengrocery.DataModels.OrdersModel;
import com.zalvora.opengrocery.R;
import com.zalvora.opengrocery.WebViewActivity;

import java.util.ArrayList;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.DataObjectHolder> {


    private static String LOG_TAG = "OrdersAdapter";
    private static MyClickListener myClickListener;
    /**
     * Held by reference from the constructor, so changes here show in the caller's list too.
     */
    private ArrayList<OrdersModel> mDataset;
    private Context context;
    ViewGroup parentt;
    ArrayList<Integer> priceList;
    TextView cart;
    View sview;


    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView orderIdTxt;
        TextView productNameTxt;
        TextView orderDateText;
        TextView statusTxt;
        LinearLayout ll;
        DataObjectHolder holder;
        View view;

        /**
         * Each row's views are looked up once here; binding only sets their text and color.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);
            orderIdTxt = (TextView) itemView.findViewById(R.id.orderIdTxt);
            orderDateText = (TextView) itemView.findViewById(R.id.orderDateTxt);
            productNameTxt = (TextView) itemView.findViewById(R.id.productNameTxt);
            statusTxt=(TextView)itemView.findViewById(R.id.orderStatusTxt);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            Log.i(LOG_TAG, "Adding Listener");
            this.view = itemView;
        }

        @Override
        public void onClick(View v) {

        }
    }

    public void setOnItemClickListener(OrdersAdapter.MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public OrdersAdapter(Context context,
                           ArrayList<OrdersModel> myDataset){
        this.mDataset = myDataset;
        this.context = context;
    }

    @Override
    public OrdersAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_list_item, parent, false);
        parentt = parent;
        final OrdersAdapter.DataObjectHolder dataObjectHolder = new OrdersAdapter.DataObjectHolder(view);
        sview = view;

        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final OrdersAdapter.DataObjectHolder holder, final int position) {
        holder.productNameTxt.setText(mDataset.get(position).getDisplay_name());
        holder.statusTxt.setText(mDataset.get(position).getStatus());
        holder.orderDateText.setText(mDataset.get(position).getOrdered_on());
        // The id gets the "OID:" prefix, which is the same label the details screen receives as
        // its subtitle.
        holder.orderIdTxt.setText("OID:"+mDataset.get(position).getOid());
        // Status is matched after lowercasing, so "Shipped" and "shipped" both match. Placed shows
        // gray, shipped and processing blue, failed red, and any other status black.
        if(mDataset.get(position).getStatus().toLowerCase().equals("placed")){
            holder.statusTxt.setTextColor(Color.GRAY);
        }
        else if(mDataset.get(position).getStatus().toLowerCase().equals("shipped")){
            holder.statusTxt.setTextColor(Color.BLUE);
        }
        else if(mDataset.get(position).getStatus().toLowerCase().equals("failed")){
            holder.statusTxt.setTextColor(Color.RED);
        }
        else if(mDataset.get(position).getStatus().toLowerCase().equals("processing")){
            holder.statusTxt.setTextColor(Color.BLUE);
        }
        else {
            // This reset is needed because holders are reused; without it, a recycled row would
            // keep a previous order's color.
            holder.statusTxt.setTextColor(Color.BLACK);
        }

        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // where the row is now, not at its bind
                if (position == RecyclerView.NO_POSITION) return;

                // The subtitle repeats the row's id label. The url extra is a path with the order
                // id as its oid query value, and it is passed on as built here.
                Intent intent=new Intent(context, WebViewActivity.class);intent.putExtra("subtitle","OID:"+mDataset.get(position).getOid());
                intent.putExtra("title","Order Details");
                intent.putExtra("url","getOrderDetails.php?oid="+mDataset.get(position).getOid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Inserts at index, shifting later rows down, and announces only that insertion.
     */
    public void addItem(OrdersModel dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * After the removal notice, notifyDataSetChanged also rebinds each visible row, so colors and
     * click targets follow the new positions.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }

    /**
     * Removing from index 0 len times empties the list; one range notice covers all removed rows,
     * and an empty list sends none.
     */
    public void clear(){
        int len=mDataset.size();
        if(len>0){
            for (int x=0;x<len;x++){
                mDataset.remove(0);
            }
            notifyItemRangeRemoved(0, len);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }


}
