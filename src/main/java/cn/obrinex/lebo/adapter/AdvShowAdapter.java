/*
 * Supplies a fragment pager with image pages from a list of maps, claiming a fixed 1000 pages and
 * wrapping each page back onto the list by remainder so swiping appears endless.
 */
package cn.obrinex.lebo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.obrinex.lebo.base.ImageFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页广告适配器
 * 
 */
public class AdvShowAdapter  extends FragmentStatePagerAdapter {

    private final String TAG = "AdvShowAdapter";
    private List<Map<String, Object>> list;
    public static final int COUNT=1000;
    
    private AdvShowAdapter(FragmentManager fm) {
        super(fm);
    }
    
    public AdvShowAdapter(FragmentManager fm, List<Map<String ,Object>> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // With 3 maps, page 7 shows map 7 % 3 = 1; each element must be a HashMap for the cast to
        // succeed.
        return ImageFragment.newInstance((HashMap<String, Object>) list.get(position % list.size()));
    }

    @Override
    public int getCount() {
        return list.size() == 0 ? 0 : COUNT;
    }

}
