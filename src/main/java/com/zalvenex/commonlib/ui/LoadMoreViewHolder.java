/*
 * Wraps an item view for a RecyclerView row, adding nothing beyond the base view holder.
 */
package com.zalvenex.commonlib.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {


    public LoadMoreViewHolder(View itemView) {
        super(itemView);
    }
}
