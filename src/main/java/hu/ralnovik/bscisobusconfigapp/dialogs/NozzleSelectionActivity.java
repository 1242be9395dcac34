/*
 * Shows a dialog for choosing a nozzle type from a spinner, with an application-rate table for the
 * chosen type. The spinner is filled from IsoNozzleHandler's color item list. Spinner positions
 * double as the nozzle type ids written to ConfigurationSingleton. Each selection or deletion
 * calls fillTable, which builds an HTML table from the item's pressure and capacity rows and the
 * fixed speed list, then loads it into a WebView. The nozzle spacing is read once in onCreate and
 * used for both the label and every table cell.
 */
package hu.ralnovik.bscisobusconfigapp.dialogs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import hu.ralnovik.bscisobusconfigapp.ConfigurationSingleton;
import hu.ralnovik.bscisobusconfigapp.Fonts;
import hu.ralnovik.bscisobusconfigapp.R;
import hu.ralnovik.bscisobusconfigapp.adapters.ImageviewSpinnerAdapter;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleHandler;

public class NozzleSelectionActivity extends DefaultDialogActivity {
    private static final String TAG = "NozzleSelectionActivity";

    Button systemTestButton;

    private Spinner spinIso;

    private EditText distanceBetweenNozzles;
    private WebView nozzleApprateTable;
    /**
     * Column speeds of the table; fillTable loops over the whole array, so adding a value adds a
     * column.
     */
    private final double[] speedsInKmph = {2, 4, 6, 8, 10, 14};
    /**
     * Spacing in metres, read from ConfigurationSingleton in onCreate; fillTable divides by it, so
     * a zero spacing yields infinite cells.
     */
    double nozzleWidth = 0;

    private ImageviewSpinnerAdapter customAdapterIso;

    /**
     * Spinner position of the last chosen nozzle, or -1 before any selection; being static, it
     * keeps its value across instances of this activity.
     */
    static int selectedNozzle = -1;

    /**
     * Launching the creation screen pauses this dialog, and onPause then finishes it.
     */
    View.OnClickListener addButtonClick = v -> {
        Intent createNozzleIntent = new Intent(NozzleSelectionActivity.this, CreateNozzleActivity.class);
        createNozzleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(createNozzleIntent);
    };

    AdapterView.OnItemSelectedListener nozzleClick = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Fires for user picks and may also fire for the selection applied in onCreate, in
            // which case the configuration is rewritten with the same id.
            selectedNozzle = position;
            fillTable(selectedNozzle);
            //set the input on the settings
            ConfigurationSingleton.getInstance().setNozzleTypeId(selectedNozzle);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private final View.OnClickListener okButtonOnClick = v -> {
        if (selectedNozzle != -1) {
            ConfigurationSingleton.getInstance().setNozzleTypeId(selectedNozzle);
        }
        finish();
    };

    private final View.OnClickListener deleteButtonOnClick = v -> {
        if (selectedNozzle != -1) {
            // Deletes by the name of the type currently stored in the configuration, not by
            // reading the spinner, then falls back to position 0.
            IsoNozzleHandler.getInstance(NozzleSelectionActivity.this).deleteIsoNozzleItem(ConfigurationSingleton.getInstance().getIsoNozzleType(NozzleSelectionActivity.this).getName());
            selectedNozzle = 0;
            fillTable(selectedNozzle);
            ConfigurationSingleton.getInstance().setNozzleTypeId(selectedNozzle);
            // The list is reloaded and the adapter reattached so the spinner stops offering the
            // removed item before position 0 is reselected.
            customAdapterIso.ImageViewSpinnerColorListUpdate(IsoNozzleHandler.getInstance(NozzleSelectionActivity.this).getColorItemList());
            spinIso.setAdapter(customAdapterIso);
            spinIso.setSelection(selectedNozzle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");


        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // API 26 keeps the default orientation
        } else {
            //Force landscape mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //Set dialog with (90%) and height (auto)
        //get the screen size:
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width is the smaller of 90% of the screen width and the configured dimension: a 1280 px
        // screen gives 1152, used only if the dimension exceeds it.
        double ratio = size.x * 0.9;
        if (ratio < getResources().getDimensionPixelSize(R.dimen.sprayer_config_activity_width)) {
            getWindow().setLayout((int) (ratio), WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.sprayer_config_activity_width), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        nozzleApprateTable = findViewById(R.id.nozzle_apprate_table_textview);
        spinIso = findViewById(R.id.section_nozzle_spinner);

        customAdapterIso = new ImageviewSpinnerAdapter(getBaseContext(), IsoNozzleHandler.getInstance(getBaseContext()).getColorItemList());

        spinIso.setOnItemSelectedListener(nozzleClick);
        spinIso.setAdapter(customAdapterIso);
        // The stored id is used directly as the spinner position, so ids and list positions must
        // match.
        int storedNozzleId = ConfigurationSingleton.getInstance().getIsoNozzleType(getBaseContext()).getId();
        spinIso.setSelection(storedNozzleId);

        // Set the distance between nozzles
        nozzleWidth = ConfigurationSingleton.getInstance().getDistanceBetweenNozzles();
        // Two decimals, so 0.5 shows as 0.50 m; String.format uses the default locale, so the
        // separator may be a comma.
        String distanceValue = String.format("%.2f", nozzleWidth);
        TextView distanceTextView = findViewById(R.id.distance_between_nozzles_textview);
        distanceTextView.setText(distanceValue + " m");


        Button okButton = findViewById(R.id.ok_button);
        okButton.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.regularFont));
        okButton.setOnClickListener(okButtonOnClick);

        Button deleteButton = findViewById(R.id.delete_button);
        deleteButton.setTypeface(Typeface.createFromAsset(getAssets(), Fonts.regularFont));
        deleteButton.setOnClickListener(deleteButtonOnClick);

        Button addNozzleButton = findViewById(R.id.add_nozzle_button);
        addNozzleButton.setOnClickListener(addButtonClick);

        // Fill the table
        fillTable(storedNozzleId);
    }

    /**
     * Needs index to be a valid position in the color item list; each row starts with a pressure
     * header followed by one cell per speed.
     */
    private void fillTable(int index) {
        /**
         * HTML table
         */
        double nozzleWidthInCm = nozzleWidth * 100;
        // Each row holds a pressure in column 0 and a capacity in column 1.
        double[][] pressureAndCapacity = IsoNozzleHandler.getInstance(getBaseContext()).getColorItemList().get(index).getPressureAndCapacityOnNozzleRelation();
        int speedCount = speedsInKmph.length;

        String noBorderTable = "<div align=\"center\"><table style=\"color:white;font-size:16px\">";
        noBorderTable = noBorderTable + "<tr><th></th>";
        for (double aSpeedsInKmph : speedsInKmph)
            noBorderTable = noBorderTable + "<th><strong>" + "    " + String.format("%.1f", aSpeedsInKmph) + " km/h" + "    " + "</strong></th>";

        noBorderTable = noBorderTable + "</tr></br>";

        for (int i = 0; i < pressureAndCapacity.length; i++) {
            noBorderTable = noBorderTable + "<tr>";
            noBorderTable = noBorderTable + "<th><strong>" + " " + String.format("%.1f", pressureAndCapacity[i][0]) + " bar      " + "</strong></th>";

            for (int j = 0; j < speedCount; j++) {
                // For capacity 1.0, speed 6 and spacing 0.5 m (50 cm), this gives 1.0 * 60000 /
                // 300 = 200.0.
                Float tableValue = (float) ((pressureAndCapacity[i][1] * 60000) / (speedsInKmph[j] * nozzleWidthInCm));
                noBorderTable = noBorderTable + "<td style=\"border:0.5px solid grey;text-align:center;font-size:18px\"> " + String.format("%.1f", tableValue) + " " + "</td>";
            }
            noBorderTable = noBorderTable + "</tr>";
        }
        noBorderTable = noBorderTable + "</table></div>";
        noBorderTable = noBorderTable + "</br><p align=\"center\" style=\"color:white;font-size:18px;\">" + getResources().getString(R.string.unit_of_apprate_values) + " l/ha</p>";

        // The transparent background lets the dialog show behind the white text.
        nozzleApprateTable.loadDataWithBaseURL(null, noBorderTable, "text/html", "utf-8", null);
        nozzleApprateTable.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void initializeContent() {
        dialogHeaderTextView.setText(R.string.additional_config_header);
        // The views looked up in onCreate come from this layout.
        dialogBodyLayout.addView(View.inflate(this, R.layout.nozzle_selection_activity, null));
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Blanks the page and drops the WebView reference before finishing, so the dialog closes
        // whenever it leaves the foreground.
        nozzleApprateTable.loadUrl("javascript:document.open();document.close();");
        nozzleApprateTable = null;
        finish();
        Log.i(TAG, "finish called");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
