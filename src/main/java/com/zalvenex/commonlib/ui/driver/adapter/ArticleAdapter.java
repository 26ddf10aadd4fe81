/*
 * Backs a list of Broadcast items, each drawn by an ArticleLayout inflated from article_cell.
 * setSourceData replaces the list, and addSourceData appends a further batch; each is followed by
 * a redraw.
 */
package com.zalvenex.commonlib.ui.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.ui.cell.ArticleLayout;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {
    private Context context;
    private List<Broadcast> sourceData = new ArrayList<Broadcast>();

    public ArticleAdapter(Context context) {
        this.context = context;
    }

    public void setSourceData(List<Broadcast> data) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter
        // until it is set again; a null list throws NullPointerException.
        sourceData = new ArrayList<Broadcast>(data);
        notifyDataSetChanged();
    }

    public void addSourceData(List<Broadcast> data) {
        // Appends to the adapter's own copy, so earlier items keep their positions.
        sourceData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sourceData.size();
    }

    @Override
    public Object getItem(int position) {
        return sourceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.article_cell, parent, false);
        }
        ((ArticleLayout) convertView).displayItem(sourceData.get(position));
        return convertView;
    }
}
