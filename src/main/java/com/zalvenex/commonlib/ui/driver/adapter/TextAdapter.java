/*
 * Turns a string array into grid text cells, one per element, and passes the tapped cell's text to
 * the registered GriditemClick.
 */
package com.zalvenex.commonlib.ui.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenex.commonlib.R;

// 车牌输入键盘的格子，每格一个字符串，空串是占位
public class TextAdapter extends BaseAdapter {
    public interface GriditemClick {
        void itemClick(String content);
    }

    private Context context;
    /**
     * Starts empty, so getCount() returns 0 before setData is called.
     */
    private String[] data = new String[0];
    private GriditemClick griditemClick;

    public TextAdapter(Context context) {
        this.context = context;
    }

    public void setData(String[] data) {
        // Keeps the caller's array itself, so later edits to that array show up after the next
        // redraw.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setGriditemClick(GriditemClick griditemClick) {
        this.griditemClick = griditemClick;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(context).inflate(R.layout.cell_grid_text, parent, false);
        }
        final String content = data[position];
        tv.setText(content);
        // Set again on every bind so that a recycled cell reports its current text; placeholder
        // cells pass "" as well.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so a listener set after the grid is shown still receives
                // taps, and taps are ignored while no listener is set.
                if (griditemClick != null) {
                    griditemClick.itemClick(content);
                }
            }
        });
        return tv;
    }
}
