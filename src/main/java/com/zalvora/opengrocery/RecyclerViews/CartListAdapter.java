/*
 * Shows the shopping cart as a list of product rows. Each row has an image, name, pack text,
 * price, an optional discount, a unit count with plus and minus buttons, and a remove button. Each
 * item's unit count is kept as text in the model's desc field, and both the row total and the
 * whole-cart total are computed from it. Each count change updates that field, the row total and
 * the cart total in the TextView given to the constructor, and then sends an update request
 * through config.requestUrl. The hosting context must be a CartActivity, because the cart-total
 * step casts it.
 */
package com.zalvora.opengrocery.RecyclerViews;

import android.content.Context;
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
import com.zalvora.opengrocery.CartActivity;
import com.zalvora.opengrocery.DataModels.ProductModel;
import com.zalvora.opengrocery.R;
import com.zalvora.opengrocery.config;

import java.util.ArrayList;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.DataObjectHolder> {


    private static String LOG_TAG = "CartListAdapter";
    private static MyClickListener myClickListener;
    /**
     * Stored by reference from the constructor, not copied, so adds and removes here change the
     * caller's list too.
     */
    private ArrayList<ProductModel> mDataset;
    private Context context;
    ViewGroup parentt;
    ArrayList<Integer> priceList;
    /**
     * Receives the cart total each time calculateCartPrice runs.
     */
    TextView cart;
    View sview;


    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView name;
        TextView qty_txt;
        TextView sale_text;
        TextView unittextview;
        TextView pricetext;
        TextView product_price_old;
        TextView cartprice;
        TextView finalPriceTextView;
        ImageView product_pic;
        ImageView removebtn;
        Button plusbtn;
        Button minusbtn;
        LinearLayout ll;
        LinearLayout bll;
        LinearLayout ell;
        LinearLayout rootll;
        DataObjectHolder holder;
        View view;

        public DataObjectHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.productName);
            qty_txt = (TextView) itemView.findViewById(R.id.qtyText);
            sale_text= (TextView) itemView.findViewById(R.id.saleText);
            pricetext = (TextView) itemView.findViewById(R.id.productPrice);
            product_price_old= (TextView) itemView.findViewById(R.id.productPriceOld);
            unittextview = (TextView) itemView.findViewById(R.id.unittextview);
            removebtn= (ImageView) itemView.findViewById(R.id.removeImage);
            plusbtn= (Button) itemView.findViewById(R.id.plusBtn);
            minusbtn= (Button) itemView.findViewById(R.id.minusBtn);
            finalPriceTextView = (TextView)itemView.findViewById(R.id.finalPriceText);
            removebtn = (ImageView)itemView.findViewById(R.id.removeImage);
            product_pic = (ImageView) itemView.findViewById(R.id.productImage);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            rootll=(LinearLayout)itemView.findViewById(R.id.rootll);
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

    /**
     * context is later cast to CartActivity in calculateCartPrice, so only a CartActivity works
     * here.
     */
    public CartListAdapter(Context context,
                                   ArrayList<ProductModel> myDataset, TextView cart){
        this.mDataset = myDataset;
        this.context = context;
        this.cart = cart;
    }

    @Override
    public CartListAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cartlist_item, parent, false);
        parentt = parent;
        final DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        sview = view;

        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
            // Picasso shows the loading placeholder until the image at this URL arrives, then puts
            // it in the row's image view.
            Picasso
                    .with(context).load(mDataset.get(position).getImage())
                    .placeholder(R.drawable.placeholder_loading)
                    .into(holder.product_pic);
        holder.name.setText(mDataset.get(position).getName());
        holder.qty_txt.setText(mDataset.get(position).getQty_txt());

        // Both branches set visibility because holders are reused; without the else branch, a
        // recycled row could keep a previous item's discount. With price 75 and old price 100, the
        // label reads "25% Off".
        if(mDataset.get(position).getOldprice()>0){
            holder.sale_text.setText((100-mDataset.get(position).getPrice()*100/mDataset.get(position).getOldprice())+"% Off");
            // Strike-through is added on top of the current price view's paint flags, so the old
            // price is drawn crossed out.
            holder.product_price_old.setPaintFlags(holder.pricetext.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.product_price_old.setText("\u20B9"+mDataset.get(position).getOldprice());
            holder.sale_text.setVisibility(View.VISIBLE);
            holder.product_price_old.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE keeps the sale label's space in the layout, while GONE lets the old price
            // collapse.
            holder.sale_text.setVisibility(View.INVISIBLE);
            holder.product_price_old.setVisibility(View.GONE);
        }
        holder.plusbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // where the row is now, not at its bind
                if (position == RecyclerView.NO_POSITION) return;
                // The current count is read back from the row's text, not from the model, so that
                // text must hold a plain integer or parseInt throws.
                int x= Integer.parseInt( holder.unittextview.getText().toString());
                // The count can rise only up to the item's stock units. With 3 in stock and 3
                // shown, the press shows "Only 3 units available" instead.
                if((x+1)<=mDataset.get(position).getStock_units()){
                    holder.unittextview.setText(""+(x+1));
                    mDataset.get(position).setDesc(""+(x+1));
                    calculateFinalPrice(position,holder);
                    // The server gets the new absolute quantity, not a change, and only after the
                    // local views and model are already updated.
                    config.requestUrl(context,"addToCart.php?uid="+config.getUid(context)+"&vid="+mDataset.get(position).getVid()+"&qty="+(x+1)+"&action=update","no","Cart Updated","Error");
                }
                else {
                    // No message is shown when the displayed count is zero or below.
                    if(x>0)
                    config.showToast(context,"Only "+x+" units available");
                }
            }
        });

        holder.minusbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                int x= Integer.parseInt( holder.unittextview.getText().toString());
                // The count stops at 1; taking an item out is left to the remove button.
                if(x >1) {
                    holder.unittextview.setText("" + (x-1));
                    mDataset.get(position).setDesc(""+(x-1));
                    calculateFinalPrice(position,holder);
                    config.requestUrl(context,"addToCart.php?uid="+config.getUid(context)+"&vid="+mDataset.get(position).getVid()+"&qty="+(x-1)+"&action=update","no","Cart Updated","Error");
                }
            }
        });

        holder.pricetext.setText("\u20B9"+mDataset.get(position).getPrice());
        // For cart rows, desc holds the unit count, and it must parse as an integer for both the
        // row total and the cart total.
        holder.unittextview.setText(mDataset.get(position).getDesc());
        // Row total is price times units, so 3 units at 40 shows 120.
        holder.finalPriceTextView.setText("\u20B9"+ mDataset.get(position).getPrice() *Integer.parseInt(mDataset.get(position).getDesc()));
        // Each bind recomputes the total over the whole list, not just this row.
        calculateCartPrice(holder);

        holder.removebtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // The server is asked to remove the item, with quantity 0, before the row is
                // dropped locally, while position still points at it.
                config.requestUrl(context,"addToCart.php?uid="+config.getUid(context)+"&vid="+mDataset.get(position).getVid()+"&qty="+"0"+"&action=remove","no","Cart Updated","Error");
                deleteItem(position);
                // The total is recomputed after the delete, so an emptied cart shows zero and
                // hides the extra views.
                calculateCartPrice(holder);
            }
        });


    }
    /**
     * Multiplies the count shown in the row's text by the price at p, then refreshes the cart
     * total as well.
     */
    void calculateFinalPrice(int p,DataObjectHolder holder){
        long tp = Integer.parseInt(holder.unittextview.getText().toString()) * mDataset.get(p).getPrice();
        holder.finalPriceTextView.setText("\u20B9"+tp);
        calculateCartPrice(holder);
    }

    /**
     * Sums price times units over each item, so 40 × 3 plus 25 × 2 shows 170. An empty list shows
     * zero and calls hideExtra; otherwise showExtra runs before the total is set.
     */
    void calculateCartPrice(DataObjectHolder holder){
        int tp=0;
        if(mDataset.size()==0){
            cart.setText("\u20B90");
            ((CartActivity)context).hideExtra();
        }
        else {
            for (int x = 0; x < mDataset.size(); x++) {
                tp += (mDataset.get(x).getPrice()) * (Integer.parseInt(mDataset.get(x).getDesc()));
                Log.d("tppp",tp + "tp,up" + mDataset.get(x).getPrice());
            }
            ((CartActivity)context).showExtra();
            cart.setText("\u20B9"+tp);

        }
    }
    /**
     * Inserts at index, shifting later items down, and announces only that insertion.
     */
    public void addItem(ProductModel dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * After the removal notice, notifyDataSetChanged rebinds each visible row, and each bind
     * recomputes the cart total.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }

    /**
     * Removes from index 0 len times to empty the list, then sends one range notice for all
     * removed rows; an empty list sends none.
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
