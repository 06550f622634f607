/*
 * Shows product categories as grid tiles, each with a name and an image loaded from a URL.
 * onCreateViewHolder inflates a tile and the holder looks up its views once, and onBindViewHolder
 * fills them in. It also sets a tap handler that opens SearchActivity for that category. addItem,
 * deleteItem and clear change the list given to the constructor and send matching notifications so
 * the grid updates.
 */
package com.zalvora.opengrocery.RecyclerViews;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvora.opengrocery.DataModels.CategoryModel;
import com.zalvora.opengrocery.R;
import com.zalvora.opengrocery.SearchActivity;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.DataObjectHolder> {
    private static String LOG_TAG = "CarsListAdapter";
    private static MyClickListener myClickListener;
    /**
     * Held by reference from the constructor, so changes made here and in the caller's list act on
     * the same list.
     */
    private ArrayList<CategoryModel> mDataset;
    private Context context;
    ViewGroup parentt;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
        TextView cat_name;
        ImageView cat_pic;
        LinearLayout ll;
        View view;

        /**
         * Each tile's views are looked up once here, so binding a reused tile only sets values.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);
            cat_name = (TextView) itemView.findViewById(R.id.catName);
            cat_pic = (ImageView) itemView.findViewById(R.id.catImage);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            Log.i(LOG_TAG, "Adding Listener");
            this.view = itemView;
        }

        @Override
        public void onClick(View v) {

        }
    }

    public void setOnItemClickListener(CategoryAdapter.MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public CategoryAdapter(Context context,
                           ArrayList<CategoryModel> myDataset){
        this.mDataset = myDataset;
        this.context = context;
    }

    @Override
    public CategoryAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_grid_item, parent, false);
        parentt = parent;
        final CategoryAdapter.DataObjectHolder dataObjectHolder = new CategoryAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    /**
     * The click listener uses the row's current position and passes cat_id and cat_name as extras
     * to SearchActivity.
     */
    @Override
    public void onBindViewHolder(final CategoryAdapter.DataObjectHolder holder, final int position) {
        holder.cat_name.setText(mDataset.get(position).getCat_name());
        // Picasso shows the loading placeholder until the image downloads; a reused tile starts a
        // new request for its new item on each bind.
        Picasso
                .with(context).load(mDataset.get(position).getCat_pic())
                .placeholder(R.drawable.placeholder_loading)
                .into(holder.cat_pic);

        holder.ll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // where the row is now, not at its bind
                if (position == RecyclerView.NO_POSITION) return;
                Intent intent = new Intent(context,SearchActivity.class);
                intent.putExtra("cat_id",mDataset.get(position).getCat_id());
                intent.putExtra("cat_name",mDataset.get(position).getCat_name());
                context.startActivity(intent);
            }


        });
    }

    /**
     * Inserts at index, shifting later tiles, and announces only that insertion.
     */
    public void addItem(CategoryModel dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Only this removal is announced, so the other tiles keep their bindings while later positions
     * shift down by one.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }
    /**
     * Removing from index 0 len times empties the list; one range notice covers all removed tiles,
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
