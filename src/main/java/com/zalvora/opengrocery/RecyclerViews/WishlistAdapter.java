/*
 * Shows a wishlist of products in a RecyclerView, one wishlist_item row per ProductModel in a list
 * supplied by the caller. Each bind fills the row with a shortened name, the price, an optional
 * discount and old price, size and colour text, and an image loaded by Picasso. Tapping the row
 * opens ProductDeailsActivity with the product's fields. The remove and add-to-cart buttons send
 * requests through config.requestUrl and then drop the row through deleteItem. deleteItem also
 * tells the hosting WishlistActivity whether the list is now empty, so the context passed in must
 * be that activity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvora.opengrocery.DataModels.ProductModel;
import com.zalvora.opengrocery.ProductDeailsActivity;
import com.zalvora.opengrocery.R;
import com.zalvora.opengrocery.WishlistActivity;
import com.zalvora.opengrocery.config;

import java.util.ArrayList;

public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.DataObjectHolder> {
    private static String LOG_TAG = "WishlistAdapter";
    /**
     * This is the caller's own list, not a copy: addItem, deleteItem and clear change it in place,
     * so the caller sees every change.
     */
    private ArrayList<ProductModel> mDataset;
    /**
     * Static, so one listener is shared by every instance of this adapter.
     */
    private static MyClickListener myClickListener;
    ViewGroup parentt;
    private Context context;


    /**
     * Looks up the row's child views once when the holder is created, so each rebind only sets
     * their contents.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView name;
        TextView extratext;
        TextView pricetext;
        TextView product_price_old;
        TextView sale_text;
        TextView qty_txt;
        TextView product_type;
        ImageView product_pic;
        ImageView removebtn,addtocartbtn;
        LinearLayout ll;
        View view;

        public DataObjectHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.productName);
            sale_text = (TextView) itemView.findViewById(R.id.saleText);
            extratext = (TextView) itemView.findViewById(R.id.extraTxt);
            pricetext = (TextView) itemView.findViewById(R.id.productPrice);
            product_price_old = (TextView) itemView.findViewById(R.id.productPriceOld);
            product_pic = (ImageView) itemView.findViewById(R.id.productImage);
            removebtn = (ImageView) itemView.findViewById(R.id.removeBtn);
            addtocartbtn = (ImageView) itemView.findViewById(R.id.addtocartbtn);

            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            Log.i(LOG_TAG, "Adding Listener");
            this.view = itemView;
        }

        @Override
        public void onClick(View view) {

        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        WishlistAdapter.myClickListener = myClickListener;
    }

    /**
     * The context is used for Picasso, for starting activities and for requests, and deleteItem
     * casts it to WishlistActivity.
     */
    public WishlistAdapter(Context c, ArrayList<ProductModel> myDataset) {
        mDataset = myDataset;
        context = c;
    }

    @Override
    public WishlistAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wishlist_item, parent, false);
        parentt = parent;
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final String  name_text = mDataset.get(position).getName();
        String final_name_text = name_text;
        // A name longer than 30 characters is cut to its first 27 plus three dots, so the shown
        // text is at most 30 characters; a 40-character name becomes 27 characters followed by
        // "...".
        if(name_text.length() > 30)
            final_name_text = name_text.substring(0,27) + "...";
        

        holder.name.setText(final_name_text);
        holder.pricetext.setText("₹" + mDataset.get(position).getPrice());

        // An old price of zero or less means no sale, and the check also keeps the division below
        // from dividing by zero.
        if(mDataset.get(position).getOldprice() > 0) {
            int oldprice = mDataset.get(position).getOldprice();
            int price = mDataset.get(position).getPrice();
            // Integer arithmetic truncates: price 67 with old price 90 gives 6700 / 90 = 74, shown
            // as "26% Off"; price 75 with old price 100 gives "25% Off".
            int price_per = price * 100 / oldprice;
            holder.sale_text.setText((100 - price_per) + "% Off");
            holder.product_price_old.setPaintFlags(holder.pricetext.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.product_price_old.setText("₹" + mDataset.get(position).getOldprice());
            holder.sale_text.setVisibility(View.VISIBLE);
            holder.product_price_old.setVisibility(View.VISIBLE);
        }
        else{
            // Holders are recycled, so the sale views must be hidden explicitly or values from an
            // earlier sale row would stay visible.
            holder.sale_text.setVisibility(View.GONE);
            holder.product_price_old.setVisibility(View.GONE);
        }


        holder.extratext.setText(mDataset.get(position).getSize()+" "+mDataset.get(position).getColor());

        // The placeholder drawable shows until the image from getImage() has loaded into the row.
        Picasso.with(context)
                .load(mDataset.get(position)
                        .getImage())
                .placeholder(R.drawable.placeholder_loading)
                .into(holder.product_pic);


        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = holder.getAdapterPosition(); // where the row is now, not at its bind
                if (position == RecyclerView.NO_POSITION) return;
                // Passes the product's name, image, description, variation data, chosen colour and
                // size, and both ids as keyed extras.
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

        holder.removebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or has not been laid out yet, so the
                // tap is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                // deleteItem runs as soon as requestUrl returns; nothing here reads the outcome of
                // the request.
                config.requestUrl(context,"wishlist.php?action=remove&uid="+config.getUid(context)+"&vid="+mDataset.get(position).getVid()+"&pid="+mDataset.get(position).getPid()+"&action=remove","no","Wishlist Updated","Error");
                deleteItem(position);
            }
        });

        // Moving an item to the cart also removes it from the wishlist
        holder.addtocartbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Adds one unit of the variant given by vid; the next request removes the same
                // product from the wishlist.
                config.requestUrl(context,"addToCart.php?uid="+config.getUid(context)+"&vid="+mDataset.get(position).getVid()+"&qty=1&action=add","no","Cart Updated","Error");
                config.requestUrl(context,"wishlist.php?action=remove&uid="+config.getUid(context)+"&vid="+mDataset.get(position).getVid()+"&pid="+mDataset.get(position).getPid()+"&action=remove","no","Wishlist Updated","Error");
                deleteItem(position);
            }
        });


    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    public void addItem(ProductModel dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * The index must be valid for the list, because the size check only skips removal when the
     * list is empty. Afterwards, an empty list makes the activity call ExtraItems with "show", and
     * any other size with "hide".
     */
    public void deleteItem(int index) {

        if(mDataset.size() > 0) {
            mDataset.remove(index);
            notifyItemRemoved(index);
            notifyDataSetChanged();
        }

        if(mDataset.size() == 0)
            ((WishlistActivity) context).ExtraItems("show");
        else
            ((WishlistActivity) context).ExtraItems("hide");
    }

    /**
     * Removes the front element size times, then sends one range notification that covers every
     * removed row; an empty list sends no notification.
     */
    public void clear() {
        final int size = mDataset.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mDataset.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * The row count reads the shared list directly, so it reflects any change made to that list.
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
