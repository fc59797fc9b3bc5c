/*
 * Feeds a RecyclerView drawer where position 0 is a header with a profile image and later
 * positions are menu rows. Row n shows aTitle[n-1] and aIconResource[n-1], so the item count is
 * one more than the number of titles. getItemViewType chooses the layout, and each ViewHolder
 * records its kind in holderId, which onBindViewHolder checks to decide what to fill.
 */
package com.lannovel.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovel.mobile.R;

public class CLSDrawerAdapter extends RecyclerView.Adapter<CLSDrawerAdapter.ViewHolder> {

    private  final static int TYPE_HEADER   = 0;
    private  final static int TYPE_ITEM     = 1;
    Context                   context;
    /**
     * True until row 1 is first bound; after that, binding no longer sets its highlight.
     */
    private boolean           initFlag      = true;
    private String[]          aTitle;
    private int[]             aIconResource;
    private int               profile;

    /**
     * Icons must be at least as long as Titles, since rows are counted from Titles and index both
     * arrays.
     */
    CLSDrawerAdapter(String[]Titles, int[] Icons,int Profile,  Context passedContext) {
        this.aTitle        = Titles;
        this.aIconResource = Icons;
        this.profile       = Profile;
        this.context       = passedContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder clsViewHolder = null;
        if(viewType == TYPE_ITEM) {
            View clsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_row,parent,false);
            clsViewHolder = new ViewHolder(clsView,viewType, context);
        } else if(viewType == TYPE_HEADER) {
            View clsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_header,parent,false);
            clsViewHolder = new ViewHolder(clsView,viewType, context);
        }
        return clsViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(holder.holderId == 1) { // as the list view is going to be called after the header view so we decrement the position by 1
            holder.clsTextView.setText(aTitle[position - 1]);
            holder.clsImageView.setImageResource(aIconResource[position -1]);
            // Only the first bind of row 1 gets the grey background; initFlag stops later binds
            // from setting it again.
            if(position == 1 && initFlag == true) {
                holder.itemView.setBackgroundColor(Color.parseColor("#CCCCCC"));
                initFlag = false;
            }
        } else {
            // The header shows the profile image resource passed to the constructor.
            holder.profile.setImageResource(profile);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header, e.g. 4 titles give 5 items.
        return aTitle.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        Context            context;
        TextView           clsTextView;
        ImageView          clsImageView;
        ImageView          profile;
        int                holderId;


        public ViewHolder(View itemView,int ViewType, Context c) {
            super(itemView);
            this.context = c;
            itemView.setClickable(true);

            // holderId 1 matches TYPE_ITEM, and onBindViewHolder tests for that value.
            if(ViewType == TYPE_ITEM) {
                clsTextView = (TextView)itemView.findViewById(R.id.rowText);
                clsImageView = (ImageView) itemView.findViewById(R.id.rowIcon);
                holderId = 1;
            } else {
                // A header holder sets only profile, so its text and icon fields stay null.
                profile = (ImageView) itemView.findViewById(R.id.circleView);
                holderId = 0;
            }
        }

        @Override
        public void onClick(View v) {
        }
    }
}
