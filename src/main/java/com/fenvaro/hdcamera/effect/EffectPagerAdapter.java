/*
 * Supplies the effect pager's pages from a list of effect groups and a sort mode. Page 0 holds a
 * tab fragment and page 1 a list fragment. Each later page holds a sticker fragment for one group,
 * found at index page minus 2. setData swaps the groups and the sort mode, then forces every page
 * to be rebuilt.
 */
package com.fenvaro.hdcamera.effect;

import android.os.Parcelable;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvaro.hdcamera.effect2.EffectListFragment;
import com.fenvaro.hdcamera.effect2.EffectStickerFragment;
import com.fenvaro.hdcamera.effect2.EffectTabFragment;
import com.fenvaro.hdcamera.remote.entity.EffectSet;

import java.util.List;

public final class EffectPagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Parcelable> states = new SparseArray<>();
    private List<EffectSet> effectGroups;
    private int sortMode;

    public EffectPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public int getCount() {
        // A null list or a single group gives only page 0. Three groups give 5 pages, and page 4
        // maps to group index 2.
        return effectGroups == null || effectGroups.size() == 1 ? 1 : effectGroups.size() + 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The first two pages have no title; later pages take their group's title.
        if (position >= 2) {
            return effectGroups.get(position - 2).getTitle();
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? EffectTabFragment.newInstance(sortMode) :
                (position == 1 ? EffectListFragment.newInstance(sortMode) :
                        EffectStickerFragment.newInstance(effectGroups.get(position - 2).getTypeId(), sortMode));
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every fragment as gone makes notifyDataSetChanged recreate all pages, so a new
        // sortMode reaches fragments that already exist.
        return POSITION_NONE;
    }

    public List<EffectSet> getEffectGroups() {
        return effectGroups;
    }

    public void setData(List<EffectSet> effectGroups, int sortMode) {
        this.effectGroups = effectGroups;
        this.sortMode = sortMode;
        notifyDataSetChanged();
    }
}
