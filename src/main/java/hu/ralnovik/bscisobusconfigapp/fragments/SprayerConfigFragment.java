/*
 * Builds the sprayer settings screen. On view creation it reads each setting from
 * ConfigurationSingleton into text fields, check boxes, spinners, wire-type buttons and a
 * controller-type list, then attaches listeners that write user changes straight back to that
 * singleton. The singleton is the shared store: NozzleSelectionActivity's choice reaches this
 * screen only through it, and onResume repaints the nozzle label from it. Order inside
 * onViewCreated matters: fields are filled before their text watchers are attached, so the initial
 * fill writes nothing back, while the wire-type buttons are set up by clicking them through the
 * shared click listener. Typed numbers go through helpers that accept a comma as decimal separator
 * and fall back to zero.
 */
package hu.ralnovik.bscisobusconfigapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.ralnovik.bscisobusconfigapp.BSCControlMode;
import hu.ralnovik.bscisobusconfigapp.BSCVariants;
import hu.ralnovik.bscisobusconfigapp.ConfigurationSingleton;
import hu.ralnovik.bscisobusconfigapp.Fonts;
import hu.ralnovik.bscisobusconfigapp.R;
import hu.ralnovik.bscisobusconfigapp.adapters.CustomControlTypeAdapter;
import hu.ralnovik.bscisobusconfigapp.adapters.CustomSpinnerArrayAdapter;
import hu.ralnovik.bscisobusconfigapp.dialogs.NozzleSelectionActivity;

import java.util.Objects;

public class SprayerConfigFragment extends Fragment {
    // single shared instance, see getInstance()
    static SprayerConfigFragment instance;
    private static final String TAG = "SprayerConfigFragment";

    /**
     * Last variant chosen in the variant spinner; the spinner's listener compares it against
     * variants to decide which frames to show and which control type mode to store.
     */
    private BSCVariants sectionControlMode;
    private TextView controlModeTextView;
    private Spinner controlModeSpinner;
    private Spinner controlISOModeSpinner;
    /**
     * Last ISOBus control mode chosen, found by indexing BSCControlMode.getValues() with the
     * stored control type mode.
     */
    private BSCControlMode ISO_ControlMode;
    private Spinner masterSectionNumberSpinner;
    private Spinner masterIDSpinner;
    private RecyclerView ControlTypeRecyclerView;

    /**
     * These check box fields are bound in onViewCreated, but the same views are fetched again
     * further down into local variables of the same names, and the listeners are attached there.
     */
    private CheckBox hasPressureSensor;
    private CheckBox externalMasterSwitch;
    private CheckBox invertRegulator;
    private CheckBox invertSections;
    private CheckBox invertMainSection;
    private CheckBox switchingSectionValvesWhileSwitchingMaster;

    private Button masterTwoWireButton;
    private Button masterThreeWireButton;
    private Button sectionTwoWireButton;
    private Button sectionThreeWireButton;
    private Button controlTypeMinusButton;
    private Button controlTypePlusButton;

    private TextView nozzleDistanceUnit;
    private TextView isoNozzleTextView;
    private EditText distanceBetweenNozzles;
    private EditText tanklevelEdittext;
    private EditText densityEditText;
    private EditText minSpeedEditText;
    private EditText apprateEdittext;
    private EditText correctionEditText;
    private EditText flowImpulseEdittext;
    private EditText maxPressureEdittext;
    private TextView maxPressureUnit;
    private EditText minPressureEdittext;
    private TextView minPressureUnit;
    private EditText regulationDynamicEdittext;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static SprayerConfigFragment getInstance() {
        if (instance == null) {
            instance = new SprayerConfigFragment();
        }
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sprayer_config, container,  false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // nozzle type data
        isoNozzleTextView = view.findViewById(R.id.section_nozzle_spinner);
        // Label shows the stored nozzle type's name padded with two spaces on each side, on a
        // background of that type's colour.
        isoNozzleTextView.setText("  " +
                ConfigurationSingleton.getInstance().getIsoNozzleType(getActivity()).getName() +
                "  ");
        // Color.parseColor throws IllegalArgumentException if getRgb returns a string it cannot
        // read as a colour.
        isoNozzleTextView
                .setBackgroundColor(Color.parseColor(
                        ConfigurationSingleton.getInstance()
                                .getIsoNozzleType(getActivity()).getRgb()));
        isoNozzleTextView.setTypeface(Typeface
                .createFromAsset(
                        getActivity().getAssets(),
                        Fonts.boldFont));
        // Black shadow with radius 3 and no offset outlines the bold text so it stays readable on
        // light and dark nozzle colours.
        isoNozzleTextView
                .setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
        isoNozzleTextView.setOnClickListener(v -> {
            // load isonozzle activity

            Intent nozzleTypeActivity = new Intent(getActivity(), NozzleSelectionActivity.class);
            // The chosen nozzle type comes back through the singleton and onResume, not through an
            // activity result.
            nozzleTypeActivity
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(nozzleTypeActivity);
        });

        // String.format uses the default locale, so the separator may be a comma, such as 0,50 for
        // half a metre; getDouble and getValue turn the first comma back into a point before
        // parsing.
        String distance = String.format("%.2f", ConfigurationSingleton.getInstance().getDistanceBetweenNozzles());
        nozzleDistanceUnit = view.findViewById(R.id.distance_between_nozzles_unit_textview);
        nozzleDistanceUnit.setText("m");
        distanceBetweenNozzles = view.findViewById(R.id.distance_between_nozzles_edittext);
        distanceBetweenNozzles.setText(distance);
        // Runs when a key event reaches the field, before the EditText handles it, and stores the
        // text as it stands at that moment; returning false lets the key go on to the field. The
        // TextWatcher added further down stores the text after each change.
        distanceBetweenNozzles.setOnKeyListener((v, keyCode, event) -> {
            ConfigurationSingleton.getInstance().setDistanceBetweenNozzles(getValue(distanceBetweenNozzles));
            return false;
        });


        // Each block below reads one stored value, binds its field, fills it with one decimal and
        // sets the unit label; listeners come later, so this fill writes nothing back.
        double tankLiquidLevel = ConfigurationSingleton.getInstance().getActualTankLiquidLevel();
        tanklevelEdittext = view.findViewById(R.id.tankliquidlevel_edittext);
        tanklevelEdittext.setText(String.format("%.1f", tankLiquidLevel));
        TextView tanklevel_unit = view.findViewById(R.id.tankliquidlevel_unit_textview);
        tanklevel_unit.setText("l");

        double densityLevel = ConfigurationSingleton.getInstance().getDensityLevel();
        densityEditText = view.findViewById(R.id.density_edittext);
        densityEditText.setText(String.format("%.1f", densityLevel));
        TextView density_unit = view.findViewById(R.id.density_unit_textview);
        density_unit.setText("kg/l");

        double min_speed = ConfigurationSingleton.getInstance().getRegulationMinSpeed();
        minSpeedEditText = view.findViewById(R.id.min_speed_edittext);
        minSpeedEditText.setText(String.format("%.1f", min_speed));
        TextView min_speed_unit = view.findViewById(R.id.min_speed_unit_textview);
        min_speed_unit.setText("km/h");

        double apprate = ConfigurationSingleton.getInstance().getSprayerApplicationRateValue();
        apprateEdittext = view.findViewById(R.id.applicationrate_edittext);
        apprateEdittext.setText(String.format("%.1f", apprate));
        TextView apprate_unit = view.findViewById(R.id.applicationrate_unit_textview);
        apprate_unit.setText("l/ha");

        double dynamic = ConfigurationSingleton.getInstance().getRegulationDynamic();
        regulationDynamicEdittext = view.findViewById(R.id.dynamic_edittext);
        regulationDynamicEdittext.setText(String.format("%.1f", dynamic));

        double correction = ConfigurationSingleton.getInstance().getPressureCorrection();
        correctionEditText = view.findViewById(R.id.press_correction_edittext);
        correctionEditText.setText(String.format("%.1f", correction));

        // Filled with %d as a whole number, matching the Integer.parseInt in this field's watcher.
        int impulse = ConfigurationSingleton.getInstance().getFlowImpulse();
        flowImpulseEdittext = view.findViewById(R.id.flowmeter_impulse_edittext);
        flowImpulseEdittext.setText(String.format("%d", impulse));

        // Checked state is set here before any listener exists; later blocks call setChecked again
        // with the same stored value, which does not change the state.
        hasPressureSensor = view.findViewById(R.id.has_pressure_sensor_checkbox);
        hasPressureSensor.setChecked(ConfigurationSingleton.getInstance().getHasPressureSensor());

        externalMasterSwitch = view.findViewById(R.id.external_implement_switch_checkbox);
        externalMasterSwitch.setChecked(ConfigurationSingleton.getInstance().isImplementSwitchEnabled());

        invertMainSection = view.findViewById(R.id.invert_main_section_checkbox);
        invertMainSection.setChecked(ConfigurationSingleton.getInstance().isMainSectionInverted());

        invertSections = view.findViewById(R.id.invert_sections_checkbox);
        invertSections.setChecked(ConfigurationSingleton.getInstance().isSectionsInverted());

        invertRegulator = view.findViewById(R.id.invert_regulator_checkbox);
        invertRegulator.setChecked(ConfigurationSingleton.getInstance().isRegulatorInverted());

        switchingSectionValvesWhileSwitchingMaster = view.findViewById(R.id.switching_section_valves_while_switching_master_checkbox);
        switchingSectionValvesWhileSwitchingMaster.setChecked(ConfigurationSingleton.getInstance().getSwitchSectionsWithMain());

        double maxPressure = ConfigurationSingleton.getInstance().getMaxPressureValue();
        maxPressureEdittext = view.findViewById(R.id.max_pressure_edittext);
        maxPressureEdittext.setText(String.format("%.1f", maxPressure));
        maxPressureUnit = view.findViewById(R.id.max_pressure_unit_textview);
        maxPressureUnit.setText("bar");

        double minPressure = ConfigurationSingleton.getInstance().getMinPressureValue();
        minPressureEdittext = view.findViewById(R.id.min_pressure_edittext);
        minPressureEdittext.setText(String.format("%.1f", minPressure));
        minPressureUnit = view.findViewById(R.id.min_pressure_unit_textview);
        minPressureUnit.setText("bar");



        //controller type manager
        // recycleview
        ControlTypeRecyclerView = view.findViewById(R.id.control_type_recycle);
        // Vertical list of controller entries. The adapter gets the stored controller types and
        // controller number once; afterwards reloadControllerTypeSelector tells it about changes
        // made by the plus and minus buttons.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        ControlTypeRecyclerView.setLayoutManager(layoutManager);
        final CustomControlTypeAdapter customControlTypeAdapter = new CustomControlTypeAdapter(
                ConfigurationSingleton.getInstance().getControllerType(),
                ConfigurationSingleton.getInstance().getControllerNumber(),
                requireContext() );
        ControlTypeRecyclerView.setAdapter(customControlTypeAdapter);

        controlModeTextView = view.findViewById(R.id.control_mode_textview);
        controlModeSpinner = view.findViewById(R.id.control_mode_spinner);

        // BSC variant selector
        CustomSpinnerArrayAdapter spinnerAdapter = new
                CustomSpinnerArrayAdapter(getActivity(), R.layout.list_item_single_choice, BSCVariants.getNames(getActivity()));
        controlModeSpinner.setAdapter(spinnerAdapter);
        // The stored BSC mode is an index into BSCVariants.getValues(), and the spinner is
        // positioned by that variant's code. The listener maps a position back through
        // getValues()[position], so a variant's code has to equal its index for the choice to
        // round-trip.
        sectionControlMode = BSCVariants.getValues()[ConfigurationSingleton.getInstance().getBSCMode()];
        controlModeSpinner.setSelection(sectionControlMode.getCode());
        // controller mode hide stuff that is not needed
        RelativeLayout ISOBusControllerFrames = view.findViewById(R.id.controller_mode_layout);
        RelativeLayout maxPressureFrame = view.findViewById(R.id.max_pressure_container);
        RelativeLayout minPressureFrame = view.findViewById(R.id.min_pressure_container);
        controlModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // this one is an integer
                ConfigurationSingleton.getInstance().setBSCMode(position);

                // Position maps back to a variant by index, the inverse of the lookup used to fill
                // the spinner.
                sectionControlMode = BSCVariants.getValues()[position];
                // Only position 4 shows the ISOBus controller frame, which holds the control mode
                // spinner; other positions hide it with GONE so it takes no space.
                if (position == 4) {
                    ISOBusControllerFrames.setVisibility(View.VISIBLE);
                } else {
                    ISOBusControllerFrames.setVisibility(View.GONE);
                }
                // BSC plus mode does not show pressure limits
                if(sectionControlMode == BSCVariants.BSC_PLUS) {
                    maxPressureFrame.setVisibility(View.GONE);
                    minPressureFrame.setVisibility(View.GONE);
                } else {
                    maxPressureFrame.setVisibility(View.VISIBLE);
                    minPressureFrame.setVisibility(View.VISIBLE);
                }
                // flow mode uses control type mode 0, pressure and plus modes use 1
                if(sectionControlMode == BSCVariants.BSC_FLOW){
                    ConfigurationSingleton.getInstance().setControlTypeMode(0);
                } else if( sectionControlMode == BSCVariants.BSC_PRESS ||
                            sectionControlMode == BSCVariants.BSC_PLUS ){
                    ConfigurationSingleton.getInstance().setControlTypeMode(1);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // ISOBus controller values
        ISO_ControlMode = BSCControlMode.getValues()[ConfigurationSingleton.getInstance().getControlTypeMode()];
        // which mode the controller is running at the moment
        controlISOModeSpinner = view.findViewById(R.id.control_mode_isobus);
        spinnerAdapter= new
                CustomSpinnerArrayAdapter(getActivity(), R.layout.list_item_single_choice, BSCControlMode.getNames(getActivity()));
        controlISOModeSpinner.setAdapter(spinnerAdapter);
        controlISOModeSpinner.setSelection(ISO_ControlMode.ordinal());
        controlISOModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // this one is an integer
                ConfigurationSingleton.getInstance().setControlTypeMode(position);

                // Position is used directly as the stored mode, so stored 1 selects the second
                // entry and selecting the second entry stores 1.
                ISO_ControlMode = BSCControlMode.getValues()[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Gets an adapter of BSCVariants names here, but the same view is fetched again at the end
        // of onViewCreated and given the supported section numbers array. That later adapter
        // replaces this one while this listener stays attached.
        masterSectionNumberSpinner = view.findViewById(R.id.section_number_value_spinner);
        spinnerAdapter= new
                CustomSpinnerArrayAdapter(getActivity(), R.layout.list_item_single_choice, BSCVariants.getNames(getActivity()));
        masterSectionNumberSpinner.setAdapter(spinnerAdapter);
        masterSectionNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Positions are 0-based and section numbers 1-based: picking position 3 stores 4.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // this one is an integer
                ConfigurationSingleton.getInstance().setMasterBSCSectionNumber(position + 1);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        masterIDSpinner = view.findViewById(R.id.bsc_master_id_spinner);
        spinnerAdapter= new
                CustomSpinnerArrayAdapter(getActivity(), R.layout.list_item_single_choice, getActivity().getResources().getStringArray(R.array.supported_section_numbers_array));
        masterIDSpinner.setAdapter(spinnerAdapter);
        // Stored master ID is 1-based: ID 3 selects position 2, and picking position 2 stores 3
        // again.
        masterIDSpinner.setSelection(ConfigurationSingleton.getInstance().getMasterBSCID() - 1);
        masterIDSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // this one is an integer
                ConfigurationSingleton.getInstance().setMasterBSCID(position+1);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        // Text watchers are attached after the fields were filled, so only later edits are stored.
        // An empty field is skipped, so clearing it keeps the last stored value; text that fails
        // to parse stores 0 through getDouble.
        distanceBetweenNozzles.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setDistanceBetweenNozzles(    getDouble(s.toString()) );
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        //listeners
        tanklevelEdittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setActualTankLiquidLevel(getDouble(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        densityEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setDensityLevel(getDouble(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        apprateEdittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setSprayerApplicationRateValue(getDouble(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        correctionEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setPressureCorrection(getDouble(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        minSpeedEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setRegulationMinSpeed(getDouble(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Parsed as an integer with Integer.parseInt, with no comma handling, unlike the decimal
        // fields.
        flowImpulseEdittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setFlowImpulse(Integer.parseInt(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        maxPressureEdittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setMaxPressureValue(getDouble(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        minPressureEdittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setMinPressureValue(getDouble(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        regulationDynamicEdittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() != 0)
                    ConfigurationSingleton.getInstance().setRegulationDynamic(getDouble(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // enable master section
        boolean hasMaster = ConfigurationSingleton.getInstance().getHasMaster();
        CheckBox hasMasterCheckBox = view.findViewById(R.id.has_master_checkbox);
        hasMasterCheckBox.setChecked(hasMaster);
        if(hasMaster){
            view.findViewById(R.id.has_master_wiremode_panel).setVisibility(View.VISIBLE);

        } else {
            view.findViewById(R.id.has_master_wiremode_panel).setVisibility(View.GONE);
        }
        hasMasterCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                view.findViewById(R.id.has_master_wiremode_panel).setVisibility(View.VISIBLE);
                ConfigurationSingleton.getInstance().setHasMaster(true);
            } else {
                view.findViewById(R.id.has_master_wiremode_panel).setVisibility(View.GONE);
                ConfigurationSingleton.getInstance().setHasMaster(false);
            }

        });

        // pressure sensor
        CheckBox pressureSensor = view.findViewById(R.id.has_pressure_sensor_checkbox);
        // Listener goes on before setChecked. The box already holds the same stored value from
        // above, so this setChecked changes nothing and calls no listener.
        pressureSensor.setOnCheckedChangeListener((buttonView, isChecked)
                -> ConfigurationSingleton.getInstance().setHasPressureSensor(isChecked));
        pressureSensor.setChecked(ConfigurationSingleton.getInstance().getHasPressureSensor());

        //external master switch
        CheckBox externalMasterSwitch = view.findViewById(R.id.external_implement_switch_checkbox);
        externalMasterSwitch.setOnCheckedChangeListener((buttonView, isChecked)
                -> ConfigurationSingleton.getInstance().setImplementSwitchEnabled(isChecked));
        externalMasterSwitch.setChecked(ConfigurationSingleton.getInstance().isImplementSwitchEnabled());

        // invert main section
        CheckBox invertMainSection = view.findViewById(R.id.invert_main_section_checkbox);
        invertMainSection.setOnCheckedChangeListener((buttonView, isChecked)
                -> ConfigurationSingleton.getInstance().setMainSectionInverted(isChecked));
        invertMainSection.setChecked(ConfigurationSingleton.getInstance().isMainSectionInverted());
        // invert other sections
        CheckBox invertSections = view.findViewById(R.id.invert_sections_checkbox);
        invertSections.setOnCheckedChangeListener((buttonView, isChecked)
                -> ConfigurationSingleton.getInstance().setSectionsInverted(isChecked));
        invertSections.setChecked(ConfigurationSingleton.getInstance().isSectionsInverted());
        // invert regulator
        CheckBox invertRegulator = view.findViewById(R.id.invert_regulator_checkbox);
        invertRegulator.setOnCheckedChangeListener((buttonView, isChecked)
                -> ConfigurationSingleton.getInstance().setRegulatorInverted(isChecked));
        invertRegulator.setChecked(ConfigurationSingleton.getInstance().isRegulatorInverted());

        // switch section valves together with the master
        CheckBox switchingSectionValvesWhileSwitchingMaster = view.findViewById(R.id.switching_section_valves_while_switching_master_checkbox);
        switchingSectionValvesWhileSwitchingMaster.setOnCheckedChangeListener((buttonView, isChecked)
                -> ConfigurationSingleton.getInstance().setSwitchSectionsWithMain(isChecked));
        switchingSectionValvesWhileSwitchingMaster.setChecked(ConfigurationSingleton.getInstance().getSwitchSectionsWithMain());
        // bypass checkbox
        CheckBox bypassCheckbox = view.findViewById(R.id.bypass_checkbox);
        bypassCheckbox.setOnCheckedChangeListener((buttonView, isChecked)
                -> ConfigurationSingleton.getInstance().setHasBypass(isChecked));
        bypassCheckbox.setChecked(ConfigurationSingleton.getInstance().getHasBypass());


        // button managers
        masterTwoWireButton = view.findViewById(R.id.masterbuttontwo);
        masterThreeWireButton = view.findViewById(R.id.masterbuttonthree);
        sectionTwoWireButton = view.findViewById(R.id.sectionbuttontwo);
        sectionThreeWireButton = view.findViewById(R.id.sectionbuttonthree);
        controlTypePlusButton = view.findViewById(R.id.control_type_plus);
        controlTypeMinusButton = view.findViewById(R.id.control_type_minus);

        // set active buttons
        masterThreeWireButton.setSelected(true);
        sectionTwoWireButton.setSelected(true);



        // One shared listener tells the six buttons apart by view id. The field is initialised
        // when the fragment object is built, so it already exists when onViewCreated runs.
        masterTwoWireButton.setOnClickListener(buttonClickListener);
        masterThreeWireButton.setOnClickListener(buttonClickListener);
        sectionTwoWireButton.setOnClickListener(buttonClickListener);
        sectionThreeWireButton.setOnClickListener(buttonClickListener);
        controlTypeMinusButton.setOnClickListener(buttonClickListener);
        controlTypePlusButton.setOnClickListener(buttonClickListener);

        // performClick runs buttonClickListener, which highlights the button and stores the wire
        // type again. Type 1 means three-wire and any other value clicks two-wire, so a stored 2
        // is rewritten as 0.
        if (ConfigurationSingleton.getInstance().getMasterWireType() == 1) {
            masterThreeWireButton.performClick();
        } else {
            masterTwoWireButton.performClick();
        }
        if (ConfigurationSingleton.getInstance().getSectionWireType() == 1) {
            sectionThreeWireButton.performClick();
        } else {
            sectionTwoWireButton.performClick();
        }

        //setup master number
        Spinner section_number_value_spinner = view.findViewById(R.id.section_number_value_spinner);
        CustomSpinnerArrayAdapter section_number_value_spinner_adapter =
                new CustomSpinnerArrayAdapter(getActivity(), R.layout.list_item_single_choice,
                        getActivity().getResources().getStringArray(R.array.supported_section_numbers_array));
        section_number_value_spinner.setAdapter(section_number_value_spinner_adapter);
        // Stored section number is 1-based: 4 selects position 3.
        section_number_value_spinner.setSelection(ConfigurationSingleton.getInstance().getMasterBSCSectionNumber() - 1);
    }

    @Override
    public void onResume() {
        // Repaints the nozzle label each time the fragment resumes, so a type picked in
        // NozzleSelectionActivity shows on return. requireView throws IllegalStateException if the
        // fragment has no view.
        super.onResume();
        // nozzle type data
        isoNozzleTextView = requireView().findViewById(R.id.section_nozzle_spinner);
        isoNozzleTextView.setText("  " +
                ConfigurationSingleton.getInstance().getIsoNozzleType(getActivity()).getName() +
                "  ");
        isoNozzleTextView
                .setBackgroundColor(Color.parseColor(
                        ConfigurationSingleton.getInstance()
                                .getIsoNozzleType(getActivity()).getRgb()));
    }

    // button clicklistener
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Wire buttons first update the pair's highlight, then store 0 for two-wire or 1 for
            // three-wire. Plus and minus change the controller list in the singleton and then
            // notify the list view. Any other id reaches default and does nothing.
            switch (view.getId()) {
                case R.id.masterbuttontwo:
                    triggerTwoWireMaster();
                    ConfigurationSingleton.getInstance().setMasterWireType(0);
                    break;
                case R.id.masterbuttonthree:
                    triggerThreeWireMaster();
                    ConfigurationSingleton.getInstance().setMasterWireType(1);
                    break;
                case R.id.sectionbuttontwo:
                    triggerTwoWireSection();
                    ConfigurationSingleton.getInstance().setSectionWireType(0);
                    break;
                case R.id.sectionbuttonthree:
                    triggerThreeWireSection();
                    ConfigurationSingleton.getInstance().setSectionWireType(1);
                    break;
                case R.id.control_type_minus:
                    // remove node from controller list
                    ConfigurationSingleton.getInstance().removeControllerTypeID_SectionNumber();
                    reloadControllerTypeSelector();
                    break;
                case R.id.control_type_plus:
                    // add node to controller list
                    ConfigurationSingleton.getInstance().addControllerTypeID_SectionNumber();
                    reloadControllerTypeSelector();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each trigger method selects one button of its pair and clears the other, so exactly one
     * button of the pair shows as selected.
     */
    private void triggerThreeWireMaster() {
        masterTwoWireButton.setSelected(false);
        masterThreeWireButton.setSelected(true);
    }

    private void triggerTwoWireMaster() {
        masterTwoWireButton.setSelected(true);
        masterThreeWireButton.setSelected(false);
    }

    private void triggerThreeWireSection() {
        sectionTwoWireButton.setSelected(false);
        sectionThreeWireButton.setSelected(true);
    }

    private void triggerTwoWireSection() {
        sectionTwoWireButton.setSelected(true);
        sectionThreeWireButton.setSelected(false);
    }

    /**
     * Marks the item at index getControllerNumber() as changed, read after the add or remove has
     * run. requireNonNull throws NullPointerException if no adapter is set, and the adapter is set
     * only in onViewCreated.
     */
    public void reloadControllerTypeSelector(){
        Objects
                .requireNonNull(ControlTypeRecyclerView.getAdapter())
                .notifyItemChanged(
                        ConfigurationSingleton.getInstance().getControllerNumber());
    }

    /**
     * Null or empty text yields 0. The first comma becomes a point, so "1,5" parses as 1.5, while
     * "1,2,3" still holds a comma after the swap, fails to parse and yields 0. Returns a boxed
     * Double.
     */
    private Double getDouble(final String editText) {
        double doubleValue = 0;
        if (null == editText)
            return doubleValue;
        if (editText.equals(""))
            return doubleValue;
        try {
            String parseString = editText;
            if (parseString.contains(",")) {
                parseString = parseString.replaceFirst(",", ".");
            }
            doubleValue = Double.parseDouble(parseString);
        } catch (NumberFormatException e) {
            // Logs the text as typed, before the comma swap.
            Log.e(TAG, "String-Double cast exception. String was: " + editText);
            e.printStackTrace();
        }
        return doubleValue;
    }

    /**
     * Same parsing as getDouble, but it takes the view. The cast to EditText throws
     * ClassCastException if any other kind of view is passed.
     */
    private double getValue(View v) {


        EditText e = (EditText) v;
        if (null == e || null == e.getText() || e.getText().equals(""))
            return 0;
        // An empty field reaches parseDouble, which throws NumberFormatException, so the catch
        // also returns 0 in that case.
        try {
            String parseString = e.getText().toString();
            if (parseString.contains(",")) {
                parseString = parseString.replaceFirst(",", ".");
            }
            return Double.parseDouble(parseString);
        } catch (NumberFormatException exception) {
            Log.e(TAG, "String-Double cast exception. String was: " + e.getText());
            exception.printStackTrace();
        }
        return 0;
    }

}
