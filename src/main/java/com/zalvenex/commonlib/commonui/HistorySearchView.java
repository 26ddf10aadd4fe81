/*
 * Inflates a history list into a container the caller gives, shows each past search as its two
 * city names, and hands the tapped record to a listener.
 */
package com.zalvenex.commonlib.commonui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvenex.commonlib.R;

import java.util.ArrayList;

// 历史搜索列表，显示在页面的 historysearch 容器中；显示/隐藏由调用者控制
public class HistorySearchView {
    public View parentView;
    private Activity activity;
    private ListView listView;

    public HistorySearchView(Activity activity, View root) {
        this.activity = activity;
        parentView = root;
        // Attaches the inflated layout to root, so root must be a ViewGroup; the list is then
        // looked up inside root.
        LayoutInflater.from(activity).inflate(R.layout.view_history_search, (ViewGroup) root, true);
        listView = (ListView) root.findViewById(R.id.history_list);
    }

    // items: {出发省份, 出发城市, 到达省份, 到达城市}
    public void showHistory(final ArrayList<String[]> items, final HistorySearchViewListener listener) {
        ArrayList<String> texts = new ArrayList<String>();
        for (String[] item : items) {
            // Only slots 1 and 3 are shown, so each record needs at least four entries.
            texts.add(item[1] + " → " + item[3]);
        }
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.view_text_item, texts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with items because texts was built from them in the same
                // order.
                listener.onHistorySearchSelect(items.get(position));
            }
        });
    }
}
