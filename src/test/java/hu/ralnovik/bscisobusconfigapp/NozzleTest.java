/*
 * Drives the nozzle screens with Robolectric: choosing and deleting a nozzle in
 * NozzleSelectionActivity, creating and editing one in CreateNozzleActivity, and the two custom
 * views for nozzle properties and sections. Each test starts from a fresh phone whose nozzle list
 * holds 14 entries, with 0.5 m nozzle spacing and nozzle index 4 chosen. Robolectric does not
 * launch started activities, so the tests build each next screen from the intent that the previous
 * one fired.
 */
package hu.ralnovik.bscisobusconfigapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hu.ralnovik.bscisobusconfigapp.activities.MainActivity;
import hu.ralnovik.bscisobusconfigapp.dialogs.CreateNozzleActivity;
import hu.ralnovik.bscisobusconfigapp.dialogs.NozzleSelectionActivity;
import hu.ralnovik.bscisobusconfigapp.layouts.NozzlePropertyView;
import hu.ralnovik.bscisobusconfigapp.layouts.SectionControlLayout;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleHandler;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleItem;

@RunWith(RobolectricTestRunner.class)
public class NozzleTest {
    private Application app;
    private List<IsoNozzleItem> nozzles;

    @Before
    public void newPhone() throws Exception {
        app = Host.newPhone();
        // The assertions read this list's size after the screens add or delete nozzles, so they
        // rely on it being the handler's live list.
        nozzles = IsoNozzleHandler.getInstance(app).getColorItemList();
        ConfigurationSingleton.getInstance().setDistanceBetweenNozzles(0.5);
        // Index 4 is the nozzle that the first table is checked against, ISO-03.
        ConfigurationSingleton.getInstance().setNozzleTypeId(4);
    }

    private NozzleSelectionActivity openNozzleSelection(MainActivity main) {
        main.findViewById(R.id.section_nozzle_spinner).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NozzleSelectionActivity.class, intent).setup().get();
    }

    /**
     * Returns the HTML most recently loaded into the table WebView.
     */
    private static String table(NozzleSelectionActivity selection) {
        return shadowOf(selection.<WebView>findViewById(R.id.nozzle_apprate_table_textview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void choosesANozzleWithItsApplicationRateTable() throws Exception {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        NozzleSelectionActivity selection = openNozzleSelection(main);
        // ISO-03: 0.68 l/min at 1 bar and 1.80 at 7 bar, 0.5 m between nozzles
        assertTrue(table(selection).contains(" 408.0 "));
        // 408.0 equals 0.68 × 600 / (2 × 0.5) and 154.3 equals 1.80 × 600 / (14 × 0.5), the common
        // l/ha formula at 2 and 14 km/h.
        assertTrue(table(selection).contains(" 154.3 "));
        assertEquals("0.50 m", ((TextView) selection.findViewById(R.id.distance_between_nozzles_textview)).getText().toString());

        Spinner list = selection.findViewById(R.id.section_nozzle_spinner);
        list.setSelection(9);
        // Waits for the looper to handle the selection and redraw the table for the newly chosen
        // nozzle.
        Host.runUntil(() -> table(selection).contains(" 1368.0 "));
        selection.findViewById(R.id.ok_button).performClick();
        assertTrue(selection.isFinishing());
        // Pausing and resuming the main screen, as on return from the selection, lets it show the
        // chosen nozzle, padded with two spaces on each side.
        mainController.pause().resume();
        assertEquals("  ISO-10  ", ((TextView) main.findViewById(R.id.section_nozzle_spinner)).getText().toString());

        NozzleSelectionActivity deleting = openNozzleSelection(main);
        deleting.findViewById(R.id.delete_button).performClick();
        // Deleting the chosen ISO-10 leaves 13 of the 14 nozzles and resets the chosen index to 0.
        assertEquals(13, nozzles.size());
        assertFalse(Arrays.asList(IsoNozzleHandler.getInstance(app).getNameList()).contains("ISO-10"));
        assertEquals(0, ConfigurationSingleton.getInstance().getNozzleTypeId());
        for (int i = 0; i < 13; i++)
            deleting.findViewById(R.id.delete_button).performClick();
        // Thirteen more clicks remove only 12 nozzles, because the last one stays.
        assertEquals(1, nozzles.size());

        deleting.findViewById(R.id.add_nozzle_button).performClick();
        assertEquals(CreateNozzleActivity.class.getName(), shadowOf(deleting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createsANozzleFromNameColourAndFlows() {
        CreateNozzleActivity create = Robolectric.buildActivity(CreateNozzleActivity.class).setup().get();
        assertEquals("Create nozzle", ((TextView) create.findViewById(R.id.dialog_activity_text_header)).getText().toString());
        create.findViewById(R.id.ok_button).performClick();
        // An empty name is refused with a toast; nothing is added and the screen stays open.
        assertEquals("You did not enter a nozzle name!", ShadowToast.getTextOfLatestToast());
        assertEquals(14, nozzles.size());
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.nozzle_name_value_edittext)).setText("My-nozzle");
        ((Spinner) create.findViewById(R.id.nozzle_color_spinner)).setSelection(5);
        // Runs the colour spinner's pending selection callback before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = {R.id.table_value_1, R.id.table_value_2, R.id.table_value_3, R.id.table_value_4, R.id.table_value_5, R.id.table_value_6, R.id.table_value_7};
        // The flows are typed with a decimal comma, from 1,5 up to 7,5.
        for (int i = 0; i < ids.length; i++)
            ((EditText) create.findViewById(ids[i])).setText((i + 1) + ",5");
        create.findViewById(R.id.ok_button).performClick();

        assertTrue(create.isFinishing());
        IsoNozzleItem created = nozzles.get(14);
        assertEquals("My-nozzle", created.getName());
        assertEquals(5, created.getColorId(app));
        // Flows are stored with two decimals, each preceded by a comma, and the first pressure and
        // flow pair is 1 and 1.5.
        assertEquals(",1.50,2.50,3.50,4.50,5.50,6.50,7.50", created.getCharacteristics().toString());
        assertArrayEquals(new double[]{1, 1.5}, created.getPressureAndCapacityOnNozzleRelation()[0], 0);

        // An isoNozzleId extra opens the same screen to edit the nozzle at that index.
        CreateNozzleActivity edit = Robolectric.buildActivity(CreateNozzleActivity.class, new Intent().putExtra("isoNozzleId", 3)).setup().get();
        assertEquals("Edit nozzle", ((TextView) edit.findViewById(R.id.dialog_activity_text_header)).getText().toString());
        edit.findViewById(R.id.cancel_button).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void customViewsShowTheirValuesAndReportClicks() {
        List<String> clicks = new ArrayList<>();
        NozzlePropertyView property = new NozzlePropertyView(app, v -> clicks.add("remove"));
        property.setPressureText("3");
        property.setCapacityText("1,2");
        property.findViewById(R.id.remove_button1).performClick();
        assertEquals("3", property.getPressureText());
        assertEquals("1,2", property.getCapacityText());

        SectionControlLayout section = new SectionControlLayout(app, null);
        assertEquals("0.0", section.getWidthText());
        section.setIndex(3);
        // 2.46 is kept rounded to one decimal, so the click below reports 3:2.5.
        section.setWidthText(2.46);
        section.setUnit("m");
        section.setOnSectionControlListener((index, width) -> clicks.add(index + ":" + width));
        section.findViewById(R.id.section_control_width_edittext).performClick();
        assertEquals("m", ((TextView) section.findViewById(R.id.section_control_unit_textview)).getText().toString());
        assertEquals(List.of("remove", "3:2.5"), clicks);

        // Each changeBgColor call flips between the highlight colour and transparent.
        section.changeBgColor();
        assertEquals(app.getColor(R.color.sc_highlight), ((ColorDrawable) section.getBackground()).getColor());
        section.changeBgColor();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) section.getBackground()).getColor());
    }
}
