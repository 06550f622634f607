/*
 * Shows products in a list, each row with a shortened name, pack text, price, an optional discount
 * and an image. Long names are cut at bind time. The sale label and the struck-out old price
 * appear only when the old price is above zero. Tapping a row starts ProductDeailsActivity with
 * the item's full data at its current position. The list is shared with the constructor's caller,
 * and addItem, deleteItem and clear keep it and the view in step through notifications.
 */
package com.zalvora.opengrocery.RecyclerViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvora.opengrocery.DataModels.ProductModel;
import com.zalvora.opengrocery.ProductDeailsActivity;
import com.zalvora.opengrocery.R;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.DataObjectHolder> {
    private static String LOG_TAG = "ProductAdapter";
    private static MyClickListener myClickListener;
    /**
     * Held by reference from the constructor, not copied, so changes here show in the caller's
     * list.
     */
    private ArrayList<ProductModel> mDataset;
    private Context context;
    ViewGroup parentt;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

        TextView product_type;
        TextView name;
        TextView qty_txt;
        TextView sale_text;
        TextView pricetext;
        TextView product_price_old;
        ImageView product_pic;
        Button addcartbtn;
        LinearLayout ll;
        View view;

        /**
         * Each row's views are looked up once here, so binding a reused row only sets values.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.productName);
            qty_txt = (TextView) itemView.findViewById(R.id.qtyText);
            sale_text= (TextView) itemView.findViewById(R.id.saleText);
            pricetext = (TextView) itemView.findViewById(R.id.productPrice);
            product_price_old= (TextView) itemView.findViewById(R.id.productPriceOld);
            addcartbtn= (Button) itemView.findViewById(R.id.addCartBtn);

            product_pic = (ImageView) itemView.findViewById(R.id.productImage);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            Log.i(LOG_TAG, "Adding Listener");
            this.view = itemView;
        }

        @Override
        public void onClick(View v) {

        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public ProductAdapter(Context context,
                           ArrayList<ProductModel> myDataset){
        this.mDataset = myDataset;
        this.context = context;
    }

    @Override
    public ProductAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item, parent, false);
        parentt = parent;
        final DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        String nameo=mDataset.get(position).getName();
        String finalName;
        // Names over 30 characters become their first 27 plus "...", keeping 30 characters on
        // screen. A 35-character name shows 27 characters then "...", while a name of exactly 30
        // is kept whole.
        if(nameo.length()>30)
            finalName = nameo.substring(0,27)+"...";
        else
            finalName=nameo;
        holder.name.setText(finalName);


        holder.qty_txt.setText(mDataset.get(position).getQty_txt());
        holder.pricetext.setText("\u20B9"+mDataset.get(position).getPrice());


        // The discount is the share of the old price saved: price 60 with old price 80 gives
        // 60*100/80 = 75, so "25% Off".
        if(mDataset.get(position).getOldprice()>0){
            holder.sale_text.setText((100-mDataset.get(position).getPrice()*100/mDataset.get(position).getOldprice())+"% Off");
            // Strike-through is added to the current price view's paint flags and applied to the
            // old price, so it is drawn crossed out.
            holder.product_price_old.setPaintFlags(holder.pricetext.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.product_price_old.setText("\u20B9"+mDataset.get(position).getOldprice());
            holder.sale_text.setVisibility(View.VISIBLE);
            holder.product_price_old.setVisibility(View.VISIBLE);
        }
        else{
            // Both branches set visibility because holders are reused. INVISIBLE keeps the sale
            // label's space, while GONE lets the old price collapse.
            holder.sale_text.setVisibility(View.INVISIBLE);
            holder.product_price_old.setVisibility(View.GONE);
        }

        // Picasso shows the loading placeholder until the image arrives; each bind starts a
        // request for the row's current item.
        Picasso
                .with(context).load(mDataset.get(position).getImage())
                .placeholder(R.drawable.placeholder_loading)
                .into(holder.product_pic);
        // The detail screen gets the full, untruncated name along with pid, vid, description, and
        // variation, color and size data, all read at the row's current position.
        holder.ll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // where the row is now, not at its bind
                if (position == RecyclerView.NO_POSITION) return;
                Intent intent = new Intent(context,ProductDeailsActivity.class);
                intent.putExtra("name",mDataset.get(position).getName());
                intent.putExtra("image",mDataset.get(position).getImage());
                intent.putExtra("desc",mDataset.get(position).getDesc());
                intent.putExtra("variation",mDataset.get(position).getVariation());
                intent.putExtra("pid",mDataset.get(position).getPid());
                intent.putExtra("colors_var",mDataset.get(position).getColor_var());
                intent.putExtra("size_var",mDataset.get(position).getSize_var());
                intent.putExtra("color",mDataset.get(position).getColor());
                intent.putExtra("size",mDataset.get(position).getSize());
                intent.putExtra("vid",mDataset.get(position).getVid());
                context.startActivity(intent);
            }
        });



    }

    /**
     * Inserts at index, shifting later rows down, and announces only that insertion.
     */
    public void addItem(ProductModel dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Only this removal is announced, so other rows keep their bindings while later positions
     * shift down by one.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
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
