/*
 * Supplies one pager page per ExtraItem, with each page titled by that item's file name and
 * identified by its id. Page 0 is a CustomStickerFragment built with the tag and colors from
 * setStyle. Every other page is a StickerListFragment for its item's file name.
 */
package app.adapter;

import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.item.ExtraItem;
import app.sticker.picker.CustomStickerFragment;
import app.sticker.picker.StickerListFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<ExtraItem> items;
    private String tag = "DEFAULT";
    private int fillColor = Color.BLACK, strokeColor = Color.WHITE;

    public TabPagerAdapter(FragmentManager fm) {

        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate StickerListFragment pages on
        // notifyDataSetChanged. Other pages keep their place through the superclass.
        if (object instanceof StickerListFragment)
            return POSITION_NONE;
        return super.getItemPosition(object);

    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            String title = items.get(position).getFileName();
            if (position == 0) {
                return CustomStickerFragment.newInstance(title, tag, fillColor, strokeColor);
            }
            return StickerListFragment.newInstance(title);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (items != null)
            return items.get(position).getFileName();
        return super.getPageTitle(position);
    }

    public void setItems(List<ExtraItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * FragmentPagerAdapter tags its fragments with this id, so a page whose item id is unchanged
     * reuses its existing fragment instead of calling getItem.
     */
    @Override
    public long getItemId(int position) {
        if (items != null) {
            return items.get(position).getId();
        }

        return super.getItemId(position);
    }

    /**
     * This does not notify the pager, so only a CustomStickerFragment created after the call gets
     * the new tag and colors.
     */
    public void setStyle(String tag, int fillColor, int strokeColor) {
        this.tag = tag;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }


}
