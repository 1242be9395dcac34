/*
 * Drives the main activity's controls in Robolectric and checks that each input reaches the
 * ConfigurationSingleton, and that choosing a BSC variant switches which panels are visible and
 * which control mode is stored. Before each test, Host.newPhone runs first and then a new activity
 * is built. Spinner selections and changes to the controller list are asserted only after the
 * awaited condition has been passed to Host.runUntil.
 */
package hu.ralnovik.bscisobusconfigapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.ralnovik.bscisobusconfigapp.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SprayerConfigTest {
    private MainActivity activity;

    @Before
    public void openControllerConfigTab() throws Exception {
        Host.newPhone();
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE; an id that is absent from the current layout gives
     * a NullPointerException here.
     */
    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void eachControlStoresItsValue() throws Exception {
        ConfigurationSingleton config = ConfigurationSingleton.getInstance();
        ((EditText) activity.findViewById(R.id.tankliquidlevel_edittext)).setText("1500,5");
        // The text uses a comma as the decimal separator, and the stored value must still come out
        // as 1500.5.
        assertEquals(1500.5, config.getActualTankLiquidLevel(), 0);
        ((CheckBox) activity.findViewById(R.id.bypass_checkbox)).setChecked(true);
        assertTrue(config.getHasBypass());
        EditText impulses = activity.findViewById(R.id.flowmeter_impulse_edittext);
        // Clearing first means the stored count reflects only the keys dispatched below.
        impulses.setText("");
        impulses.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        impulses.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        // Typing X and then 5 must leave 5, so the letter must not reach the stored value.
        assertEquals(5, config.getFlowImpulse());

        Spinner variant = activity.findViewById(R.id.control_mode_spinner);
        variant.setSelection(BSCVariants.BSC_PLUS.getCode());
        // Spinner selection callbacks are posted rather than run at once, so the views are checked
        // only after the stored mode has become 4.
        Host.runUntil(() -> config.getBSCMode() == 4);
        assertEquals(View.VISIBLE, visibility(R.id.controller_mode_layout));
        assertEquals(View.GONE, visibility(R.id.max_pressure_container));
        // With BSC_PLUS the controller mode panel shows, max pressure hides and pressure control
        // is stored.
        assertEquals(BSCControlMode.PRESSURE.ordinal(), config.getControlTypeMode());
        RecyclerView controllers = activity.findViewById(R.id.control_type_recycle);
        activity.findViewById(R.id.control_type_plus).performClick();
        activity.findViewById(R.id.control_type_plus).performClick();
        // New rows appear as RecyclerView children only after layout, so two clicks are awaited as
        // two children.
        Host.runUntil(() -> controllers.getChildCount() == 2);
        assertEquals(2, controllers.getChildCount());
        ((Spinner) controllers.getChildAt(1).findViewById(R.id.section_number_value)).setSelection(7);
        // The second row's section spinner position 7 is stored as-is at index [1][1] of the
        // controller table.
        Host.runUntil(() -> config.getControllerType()[1][1] == 7);
        assertEquals(7, config.getControllerType()[1][1]);
        activity.findViewById(R.id.control_type_minus).performClick();
        Host.runUntil(() -> controllers.getChildCount() == 1);
        // One minus click drops the controller count from 2 to 1, and the list shrinks with it.
        assertEquals(1, config.getControllerNumber());
        assertEquals(1, controllers.getChildCount());
        variant.setSelection(BSCVariants.BSC_FLOW.getCode());
        Host.runUntil(() -> config.getBSCMode() == 2);
        assertEquals(View.GONE, visibility(R.id.controller_mode_layout));
        assertEquals(View.VISIBLE, visibility(R.id.min_pressure_container));
        assertEquals(BSCControlMode.FLOW.ordinal(), config.getControlTypeMode());

        // A click toggles the box, so the expected false means it was checked beforehand.
        activity.findViewById(R.id.has_master_checkbox).performClick();
        assertEquals(View.GONE, visibility(R.id.has_master_wiremode_panel));
        assertEquals(false, config.getHasMaster());

    }
}
