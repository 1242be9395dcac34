/*
 * Supplies the two pages of a ViewPager2: the sprayer configuration fragment at position 0 and the
 * info fragment at position 1, each created new when the pager asks for it.
 */
package hu.ralnovik.bscisobusconfigapp.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import hu.ralnovik.bscisobusconfigapp.fragments.InfoFragment;
import hu.ralnovik.bscisobusconfigapp.fragments.SprayerConfigFragment;

public class ViewPagerAdapter extends FragmentStateAdapter {
    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        if (position == 0) {
            fragment = new SprayerConfigFragment();
        } else if (position == 1) {
            fragment = new InfoFragment();
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Limits createFragment to positions 0 and 1, the only positions it builds a fragment for.
        return 2;
    }
}
