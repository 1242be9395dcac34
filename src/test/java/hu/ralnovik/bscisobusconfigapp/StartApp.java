/*
 * Runs the app on a simulated phone that has joined the "BSC" network and prints the screen where
 * start-up ends. If that screen is not MainActivity, only the latest dialog's title and message
 * are printed, or a no-answer line when there is none. Otherwise each tab is selected in turn, and
 * the test waits until the pager shows that page and its fragment exists. That fragment's view
 * tree is then printed as text.
 */
package hu.ralnovik.bscisobusconfigapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import hu.ralnovik.bscisobusconfigapp.activities.MainActivity;

/**
 * Starts the app as the phone would, with the BSC at bsc.ip:bsc.port, and prints the screen it comes to:
 * mvn test -Dtest=StartApp -Dbsc.ip=127.0.0.1 -Dbsc.port=3333
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = Host.newPhone();
        Host.joinWifi(app, "BSC");
        Activity screen = Host.start();
        if (!(screen instanceof MainActivity)) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The test still passes on this path, because its output is meant to be read, not
            // asserted.
            System.out.println(dialog == null ? "==== No answer" : "==== Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
            return;
        }
        MainActivity main = (MainActivity) screen;
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab must carry a TextView as its custom view, or this cast fails.
            System.out.println("==== Tab: " + ((TextView) tabs.getTabAt(i).getCustomView()).getText());
            tabs.getTabAt(i).select();
            ViewPager2 pager = main.findViewById(R.id.pager);
            // The loop index is copied into an effectively final local so that the lambda can
            // capture it.
            int page = i;
            // FragmentStateAdapter tags each page fragment "f" plus its item id, which equals the
            // position by default. The fragment only exists after the page is laid out, hence the
            // wait.
            Host.runUntil(() -> pager.getCurrentItem() == page && main.getSupportFragmentManager().findFragmentByTag("f" + page) != null);
            print(main.getSupportFragmentManager().findFragmentByTag("f" + page).requireView());
        }
    }

    private static void print(View view) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // CheckBox extends Button, and Button and EditText extend TextView, so the more specific
        // tests must come first or they would be swallowed by the broader ones.
        if (view instanceof Spinner) {
            // Spinners print under their resource entry name; a spinner without an id would make
            // the lookup throw.
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof CheckBox) {
            System.out.println((((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) view).getText());
        } else if (view instanceof Button) {
            // The selected flag shows which of a group of buttons is currently chosen.
            System.out.println("(" + ((Button) view).getText() + ")" + (view.isSelected() ? " selected" : ""));
        } else if (view instanceof EditText) {
            // The hint serves as the field's label, followed by its current text.
            System.out.println(((EditText) view).getHint() + ": " + ((EditText) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
