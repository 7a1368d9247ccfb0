/*
 * Shows a two-page swipeable pager, with the live-results fragment on the first page and the
 * upcoming-matches fragment on the second, each page titled from a string resource.
 */
package weltarix.livecricket;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Launcher activity: pages between the live-results screen (first) and the upcoming-matches screen.
 */
public class MainActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the fragment of the page on screen
        // reaches the resumed state, and the tests find the shown page that way.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the fragment manager holds no fragment for this position; any
                // position other than 0 yields the upcoming fragment.
                return position == 0 ? new LiveResultFragment() : new UpcomingFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.live_results : R.string.upcoming_matches);
            }
        });
    }
}
