/*
 * Gives ViewPager2 a fixed list of fragments built by the caller: page i is element i, and the
 * page count is the list size.
 */
package com.fenvaro.photos.gallery.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class GalleryPagerAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    public GalleryPagerAdapter(@NotNull FragmentManager fragmentManager, @NotNull Lifecycle lifecycle, @NotNull List<? extends Fragment> fragments) {
        super(fragmentManager, lifecycle);
        Intrinsics.checkNotNullParameter(fragmentManager, "fm");
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        Intrinsics.checkNotNullParameter(fragments, "fragments");
        this.fragments = (List<Fragment>) fragments;
    }

    @NotNull
    @Override
    public Fragment createFragment(int i) {
        // Returns the stored instance instead of building a new one, so the pager shows the same
        // fragments the caller holds; a position outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return this.fragments.get(i);
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }
}
