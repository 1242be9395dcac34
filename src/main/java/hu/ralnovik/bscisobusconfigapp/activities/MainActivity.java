/*
 * Builds a two-tab pager screen and, when the send button is pressed, pushes the stored
 * configuration to the controller as a fixed sequence of CRLF-terminated text commands over the
 * shared Wi-Fi connection. configureButtonPressed runs on a background executor. It reads values
 * from ConfigurationSingleton and IsoNozzleHandler and sends each command followed by a pause from
 * SleepThread. It raises a progress dialog first and ends by posting a delayed restart command on
 * the UI thread, which then swaps the progress dialog for a completion dialog. A listener
 * registered in onCreate turns errors, disconnects and lost connections into a blocking dialog
 * that exits the process, and onDestroy closes the connection.
 */
package hu.ralnovik.bscisobusconfigapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import hu.ralnovik.bscisobusconfigapp.ConfigurationSingleton;
import hu.ralnovik.bscisobusconfigapp.Fonts;
import hu.ralnovik.bscisobusconfigapp.R;
import hu.ralnovik.bscisobusconfigapp.WifiConnectionImpl;
import hu.ralnovik.bscisobusconfigapp.WifiConnectionListener;
import hu.ralnovik.bscisobusconfigapp.adapters.ViewPagerAdapter;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleHandler;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends FragmentActivity {
    /**
     * Spinner dialog shown while commands are being sent; it stays null until the first
     * configuration run and is replaced by a new dialog on each run.
     */
    private AlertDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The returned object is discarded; the call only makes sure the shared configuration is
        // obtained before the pages are built.
        ConfigurationSingleton.getInstance(); //get instance
        // Hooks this screen into the shared connection so that errors, disconnects and lost
        // connections raise the close-app dialog here.
        WifiConnectionImpl.getInstance().addWifiConnectionListener(connectionListener());
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this);
        ViewPager2 viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(viewPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Titles are picked by page position, so their order must match the page order of
        // ViewPagerAdapter.
        String[] titles = new String[]{"Controller config", "Info"};
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    // Inflated without a parent because the view is handed straight to the tab.
                    // Positions other than 0 and 1 get no text or icon, but still get the bold
                    // font.
                    TextView customTabText = (TextView) LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_tab, null);
                    switch (position) {
                        case 0:
                            customTabText.setText(titles[0]);
                            customTabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.symbol_controller, 0, 0);
                            break;
                        case 1:
                            customTabText.setText(titles[1]);
                            customTabText.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_dialog_info, 0, 0);
                            break;
                    }
                    customTabText.setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), Fonts.boldFont));
                    tab.setCustomView(customTabText);
                }).attach();
        Button buttonSendMessage = findViewById(R.id.config_send_button);
        // The work is moved off the UI thread because configureButtonPressed blocks for several
        // seconds of sleeps. Each click creates a new single-thread executor for one run.
        buttonSendMessage.setOnClickListener(v -> {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(this::configureButtonPressed);
        });
    }

    private void configureButtonPressed() {
        // Each command is a short prefix, the value and "\r\n"; for example, BSC mode 2 gives
        // "MOD2\r\n". The fixed pauses add up to 23 × 250 ms = 5750 ms, plus 300 ms per nozzle,
        // before the 10 s restart delay.
        configurationInProgress(true);
        //BSC MODE
        WifiConnectionImpl.getInstance().send("MOD"+ ConfigurationSingleton.getInstance().getBSCMode() + "\r\n");
        SleepThread(250L);
        //REGULATION TYPE
        WifiConnectionImpl.getInstance().send("REG"+ ConfigurationSingleton.getInstance().getControlTypeMode() + "\r\n");
        SleepThread(250L);
        //DISABLE CONTROLLERS IN SCREEN
        WifiConnectionImpl.getInstance().send("DCT" + "\r\n");
        SleepThread(250L);
        //MASTER BSC SLOT NUMBER
        int masterId = ConfigurationSingleton.getInstance().getMasterBSCID() - 1;
        WifiConnectionImpl.getInstance().send("ACT"+masterId+","+0+","+(ConfigurationSingleton.getInstance().getMasterBSCSectionNumber() - 1) + "\r\n");
        //ACTIVATE CONTROLLERS IN SCREEN
        int[][] controllerTypeNumber = ConfigurationSingleton.getInstance().getControllerType();
        int numberOfController = ConfigurationSingleton.getInstance().getControllerNumber();
        for(int i = 0; i < numberOfController; i++) {
            try {
                int id = controllerTypeNumber[0][i];
                WifiConnectionImpl.getInstance().send("ACT"+id+","+1+","+controllerTypeNumber[1][i] + "\r\n");
            }
            catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                break;
            }
        }
        // The nozzle table is cleared first, then every item is re-added, and finally ANT$SAVE is
        // sent, so the controller ends with exactly the app's list.
        WifiConnectionImpl.getInstance().send("DNT$ALL" + "\r\n"); //delete all nozzles in controller
        SleepThread(250L);
        for (IsoNozzleItem item : IsoNozzleHandler.getInstance(this).getColorItemList()) {
            // The colour id is followed directly by the characteristics text, with no separator
            // between them.
            WifiConnectionImpl.getInstance().send("ANT" + item.getName() + "," + item.getColorId(this) + item.getCharacteristics() + "\r\n");
            SleepThread(300L);
        }
        WifiConnectionImpl.getInstance().send("ANT$SAVE" + "\r\n");
        SleepThread(250L);
        //ISOBUS NOZZLE
        WifiConnectionImpl.getInstance().send("ISO" + ConfigurationSingleton.getInstance().getIsoNozzleType(this.getBaseContext()).getName().replace("-","") + "\r\n");
        SleepThread(250L);
        //DISTANCE_BETWEEN_NOZZLES
        WifiConnectionImpl.getInstance().send("NDS" + ConfigurationSingleton.getInstance().getDistanceBetweenNozzles() + "\r\n");
        SleepThread(250L);
        //TANK_CAPACITY
        WifiConnectionImpl.getInstance().send("STC" + ConfigurationSingleton.getInstance().getActualTankLiquidLevel() + "\r\n");
        SleepThread(250L);
        //LIQUID DENSITY
        WifiConnectionImpl.getInstance().send("SLD" + ConfigurationSingleton.getInstance().getDensityLevel() + "\r\n");
        SleepThread(250L);

        //MIN_REGU_SPEED
        if(ConfigurationSingleton.getInstance().getBSCMode() == 0 ||
                ConfigurationSingleton.getInstance().getBSCMode() == 1) {
            WifiConnectionImpl.getInstance().send("TMV0" + "\r\n");
        }
        else {
            WifiConnectionImpl.getInstance().send("TMV" + ConfigurationSingleton.getInstance().getRegulationMinSpeed() + "\r\n");
        }
        SleepThread(250L);
        //FLOWSENSOR_IMPULSE
        WifiConnectionImpl.getInstance().send("SFS" + ConfigurationSingleton.getInstance().getFlowImpulse() + "\r\n");
        SleepThread(250L);
        //REGULATION_DYNAMIC
        WifiConnectionImpl.getInstance().send("DIN" + ConfigurationSingleton.getInstance().getRegulationDynamic() + "\r\n");
        SleepThread(250L);
        //PRESSURE_CORRECTION
        WifiConnectionImpl.getInstance().send("SPC" + ConfigurationSingleton.getInstance().getPressureCorrection() + "\r\n");
        SleepThread(250L);

        //MAX_PRESSUER_VALUE
        if(ConfigurationSingleton.getInstance().getBSCMode() == 0 ||
                ConfigurationSingleton.getInstance().getBSCMode() == 1) {
            WifiConnectionImpl.getInstance().send("MPV99999" + "\r\n");
        }
        else {
            // The value is scaled by 100.0 and concatenated as a double, so 3.5 is sent as
            // "MPV350.0\r\n".
            WifiConnectionImpl.getInstance().send("MPV" + (ConfigurationSingleton.getInstance().getMaxPressureValue() * 100.0) + "\r\n");
        }
        SleepThread(250L);
        //MIN_PRESSURE_VALUE
        if(ConfigurationSingleton.getInstance().getBSCMode() == 0 ||
                ConfigurationSingleton.getInstance().getBSCMode() == 1) {
            WifiConnectionImpl.getInstance().send("SMP" + 0 + "\r\n");
        }
        else {
            WifiConnectionImpl.getInstance().send("SMP" + ConfigurationSingleton.getInstance().getMinPressureValue() + "\r\n");
        }
        SleepThread(250L);
        //HAS MASTER
        if(ConfigurationSingleton.getInstance().getHasMaster()) {
            WifiConnectionImpl.getInstance().send("MAS1" + "\r\n");
        }
        else {
            WifiConnectionImpl.getInstance().send("MAS0" + "\r\n");
        }
        SleepThread(250L);
        //SECTION_WIRE_TYPE and MASTER_WIRE_TYPE
        int sectionWire, masterWire;
        // Any nonzero wire type collapses to 1. For example, section type 2 with master type 0
        // gives "WIR1,0\r\n".
        sectionWire = ConfigurationSingleton.getInstance().getSectionWireType() == 0 ? 0 : 1;
        masterWire = ConfigurationSingleton.getInstance().getMasterWireType() == 0 ? 0 : 1;
        WifiConnectionImpl.getInstance().send("WIR" + sectionWire + ","+ masterWire + "\r\n");
        SleepThread(250L);
        //IS EXTERNAL SWITCHES ENABLED
        if(ConfigurationSingleton.getInstance().isImplementSwitchEnabled()) {
            WifiConnectionImpl.getInstance().send("EXS1" + "\r\n");
        }
        else {
            WifiConnectionImpl.getInstance().send("EXS0" + "\r\n");
        }
        SleepThread(250L);
        //HAS_PRESSURE_SENSOR
        if(ConfigurationSingleton.getInstance().getHasPressureSensor()) {
            WifiConnectionImpl.getInstance().send("HPS1" + "\r\n");
        }
        else {
            WifiConnectionImpl.getInstance().send("HPS0" + "\r\n");
        }
        SleepThread(250L);
        //Sections and regulator inverted
        int invertSection, invertMainSection, invertRegulator;
        // Fields are sent in the order section, main section, regulator; sections inverted and the
        // regulator inverted give "INV1,0,1\r\n".
        invertSection = ConfigurationSingleton.getInstance().isSectionsInverted() ? 1 : 0;
        invertMainSection = ConfigurationSingleton.getInstance().isMainSectionInverted() ? 1 : 0;
        invertRegulator = ConfigurationSingleton.getInstance().isRegulatorInverted() ? 1 : 0;
        WifiConnectionImpl.getInstance().send("INV" + invertSection + "," + invertMainSection + "," + invertRegulator + "\r\n");
        SleepThread(250L);
        //Switch sections with main
        if(ConfigurationSingleton.getInstance().getSwitchSectionsWithMain()) {
            WifiConnectionImpl.getInstance().send("SSM1" + "\r\n");
        }
        else {
            WifiConnectionImpl.getInstance().send("SSM0" + "\r\n");
        }
        SleepThread(250L);
        //HAS_BYPASS
        if(ConfigurationSingleton.getInstance().getHasBypass()) {
            WifiConnectionImpl.getInstance().send("SBP1" + "\r\n");
        }
        else {
            WifiConnectionImpl.getInstance().send("SBP0" + "\r\n");
        }
        SleepThread(250L);
        //FIRMWARE_LOWFLOW_HANDLING
        WifiConnectionImpl.getInstance().send("FLH" + "\r\n");
        SleepThread(250L);

        //Restart the BSC
        runOnUiThread(()-> (new Handler())
                .postDelayed(()->{
                    WifiConnectionImpl.getInstance().send("RES" + "\r\n");
                    configurationInProgress(false);
                }, 10000));

    }

    /**
     * Blocks the calling thread. An interrupt is only printed, which cuts that pause short, and
     * the command sequence continues.
     */
    private void SleepThread(Long sleepTimeInMs) {
        try {
            Thread.sleep(sleepTimeInMs);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the three failure callbacks act, and each one shows the same close-app dialog. All
     * other events are ignored here, and getOwner returns null.
     */
    private WifiConnectionListener connectionListener()
    {
        return new WifiConnectionListener() {

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnectingEnded() {

            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onReceive(String message) {

            }

            @Override
            public void onByteReceive(byte[] byteResponse, int len) {

            }

            @Override
            public Object getOwner() {
                return null;
            }

            @Override
            public void onError(String errorMessage) {
                showConnectionErrorDialog();
            }

            @Override
            public void onDisconnected() {
                showConnectionErrorDialog();
            }

            @Override
            public void onConnectionLost() {
                showConnectionErrorDialog();
            }
        };
    }

    /**
     * Both branches run on the UI thread, so this can be called from the executor thread. true
     * shows a new non-cancelable spinner. false dismisses that spinner if it exists and is
     * showing, then shows a done dialog whose only button exits the process.
     */
    void configurationInProgress(boolean inProgress) {
        runOnUiThread(() -> {
            if (inProgress) {
                progressDialog = new AlertDialog.Builder(this)
                        .setView(R.layout.spiner_layout)
                        .setCancelable(false)
                        .setTitle(R.string.configuration_progress_title)
                        .setMessage(R.string.configuration_progress_text)
                        .create();
                progressDialog.show();
            } else {
                //hide progress
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                AlertDialog alert = new AlertDialog.Builder(this)
                        .setTitle(R.string.configuration_is_done_title)
                        .setMessage(R.string.configuration_is_done)
                        .setNeutralButton("Close Application", onNeutralButtonPressed())
                        .setCancelable(false)
                        .create();
                alert.show();
            }
        });
    }

    private DialogInterface.OnClickListener onNeutralButtonPressed() {
        // System.exit(0) ends the whole process without finishing the activity.
        return (dialogInterface, i) -> System.exit(0);
    }

    private void showConnectionErrorDialog() {
        // Each call builds a new non-cancelable dialog, so repeated failures can stack several
        // dialogs. Its only button terminates the process.
        runOnUiThread(() -> {
                    AlertDialog alert = new AlertDialog.Builder(this)
                            .setTitle(R.string.connection_error_title)
                            .setMessage(R.string.connection_error)
                            .setNeutralButton("Close App", (dialog, id) -> System.exit(0))
                            .setCancelable(false)
                            .create();
                    if (!alert.isShowing()) {
                        alert.show();
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared connection when this screen is destroyed.
        WifiConnectionImpl.getInstance().closeWifi();
    }
}
