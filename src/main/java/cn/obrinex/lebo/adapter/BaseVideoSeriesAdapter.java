/*
 * Base for episode-list adapters: holds the rows, the selected index that subclasses compare
 * against in getView, and a download-mode flag, redrawing the list when either changes.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选集适配器基类
 */
public abstract class BaseVideoSeriesAdapter extends BaseAdapter {
    
	private final String TAG = BaseVideoSeriesAdapter.class.getSimpleName();
    Context context;
    ArrayList<HashMap<String, Object>> data;
    int curIndex;
    boolean isDownload;

    public BaseVideoSeriesAdapter(Context context,
            ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
        // The last row starts selected; an empty list gives -1, which matches no position.
        this.curIndex = data.size()-1;
    }
    
    /**
     * 重新指定选中位置
     * @param index
     */
    public void checkedOnly(int index) {
    	// No range check: an index outside the rows simply highlights nothing in subclasses that
    	// compare it with the position.
    	this.curIndex = index;
    	notifyDataSetChanged();
    }
    
    public int getSelectedId() {
    	return curIndex;
    }
    
    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
        notifyDataSetChanged();
    }
    
    public boolean isDownload() {
        return this.isDownload;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
