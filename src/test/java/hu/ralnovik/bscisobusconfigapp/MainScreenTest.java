/*
 * Builds MainActivity directly on a fresh phone with only the BSC version set, then checks the two
 * tabs, the nozzle field on the first tab and the version texts on the second.
 */
package hu.ralnovik.bscisobusconfigapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.ralnovik.bscisobusconfigapp.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity activity;
    private TabLayout tabs;

    @Before
    public void openMainScreen() throws Exception {
        Host.newPhone();
        // Set before the activity exists so the info tab has 1.4 to show; nothing else is read
        // from a BSC here.
        ConfigurationSingleton.getInstance().GL_setBSCVersion(1, 4);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs = activity.findViewById(R.id.tab_layout);
    }

    @Test
    public void mainScreenShowsBothTabs() {
        assertEquals(2, tabs.getTabCount());
        assertEquals("Controller config", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Info", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertTrue(activity.findViewById(R.id.section_nozzle_spinner).isShown());
    }

    @Test
    public void infoTabShowsBscAndAppVersion() throws Exception {
        tabs.getTabAt(1).select();
        // Polls the looper because the info tab's views may not exist until the tab change has
        // been handled.
        assertTrue(Host.runUntil(() -> activity.findViewById(R.id.bsc_version) != null));
        assertEquals("BSC version: 1.4", ((TextView) activity.findViewById(R.id.bsc_version)).getText().toString());
        assertEquals("App version: 1.0 (1)", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
    }
}
