/*
 * Turns the BSC's CRLF-separated text answers into values in ConfigurationSingleton and reports
 * the outcome to two optional listeners. Creating a reader sends VER through the shared
 * WifiConnectionImpl, and sendGetterMessageToBSC clears the stored controllers before it sends
 * GET. The answers to both must then be passed to COM_MessageParse, where the first three
 * characters of each line pick the setting that the rest of the line updates. The version listener
 * hears about VER lines, and the communication listener hears true on END and false on ERR or on
 * any other line that fails to parse.
 */
package hu.ralnovik.bscisobusconfigapp;

import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleHandler;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleItem;

import java.util.List;

/**
 * Reads the version and the settings of the BSC into ConfigurationSingleton
 */
public class ConfigurationReader {
    private versionReceived versionListener;
    private allMessageRead communicationListener;

    /**
     * VER goes out as soon as the reader is built, so listeners should be attached before its
     * answer reaches COM_MessageParse, or that result is dropped.
     */
    public ConfigurationReader() {
        WifiConnectionImpl.getInstance().send("VER");
    }

    /**
     * Each add method keeps one listener and replaces any earlier one.
     */
    public void addVersionReceivedListener(versionReceived listener) {
        this.versionListener = listener;
    }

    public void addCommunicationListener(allMessageRead listener) {
        this.communicationListener = listener;
    }

    public void sendGetterMessageToBSC() {
        // the answer lists every controller again
        while (ConfigurationSingleton.getInstance().getControllerNumber() > 0)
            ConfigurationSingleton.getInstance().removeControllerTypeID_SectionNumber();
        WifiConnectionImpl.getInstance().send("GET");
    }

    /**
     * Parsing stops at the first line that throws, so all later lines, END included, are ignored,
     * while settings from earlier lines stay applied.
     */
    public void COM_MessageParse(String message) {
        for (String line : message.split("\r\n")) {
            line = line.trim();
            // Blank and too-short lines have no three-character code and are skipped.
            if (line.length() < 3)
                continue;
            String code = line.substring(0, 3);
            try {
                parseLine(code, line.substring(3));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                // A broken VER answer counts as a version failure and any other broken line as a
                // failed read; for example VER1 has no minor part, so version[1] throws and the
                // version listener gets false.
                if (code.equals("VER")) {
                    versionState(false);
                } else {
                    allMessageReceived(false);
                }
                return;
            }
        }
    }

    private void parseLine(String code, String value) {
        ConfigurationSingleton config = ConfigurationSingleton.getInstance();
        // The comma split is used only by the multi-field codes ACT, WIR and INV; single-value
        // codes parse value whole, so a decimal comma such as NDS0,5 throws.
        String[] values = value.split(",");
        switch (code) {
            case "VER":
                // The dot is escaped because split takes a regex. Only the major number decides
                // support: 1.4 and 2.0 pass, 0.9 fails.
                String[] version = value.split("\\.");
                int major = Integer.parseInt(version[0]);
                config.GL_setBSCVersion(major, Integer.parseInt(version[1]));
                versionState(major >= 1);
                break;
            case "MOD":
                config.setBSCMode(Integer.parseInt(value));
                break;
            case "REG":
                config.setControlTypeMode(Integer.parseInt(value));
                break;
            case "ACT":
                int id = Integer.parseInt(values[0]);
                int sections = Integer.parseInt(values[2]);
                // A second field of 0 marks the master, which is stored with its id and section
                // count each one higher, so ACT2,0,5 gives id 3 and 6 sections; any other value
                // appends another controller.
                if (Integer.parseInt(values[1]) == 0) {
                    config.setMasterBSCID(id + 1);
                    config.setMasterBSCSectionNumber(sections + 1);
                } else {
                    config.addControllerTypeID_SectionNumber(id, sections);
                }
                break;
            case "ISO":
                List<IsoNozzleItem> nozzles = IsoNozzleHandler.getInstance(BaseApplication.getAppContext()).getColorItemList();
                for (int i = 0; i < nozzles.size(); i++) {
                    // Names are compared without hyphens, so the value ISO03 matches ISO-03. With
                    // no match the nozzle id keeps its old value, and with several matches the
                    // last index wins.
                    if (nozzles.get(i).getName().replace("-", "").equals(value)) {
                        config.setNozzleTypeId(i);
                    }
                }
                break;
            case "NDS":
                config.setDistanceBetweenNozzles(Double.parseDouble(value));
                break;
            case "STC":
                config.setActualTankLiquidLevel(Double.parseDouble(value));
                break;
            case "SLD":
                config.setDensityLevel(Double.parseDouble(value));
                break;
            case "TMV":
                config.setRegulationMinSpeed(Double.parseDouble(value));
                break;
            case "DIN":
                config.setRegulationDynamic(Double.parseDouble(value));
                break;
            case "SPC":
                config.setPressureCorrection(Double.parseDouble(value));
                break;
            case "SMP":
                config.setMinPressureValue(Double.parseDouble(value));
                break;
            // For example MPV800.0 is stored as 8.0.
            case "MPV":
                // the app sends the value times 100
                config.setMaxPressureValue(Double.parseDouble(value) / 100);
                break;
            case "SFS":
                config.setFlowImpulse(Integer.parseInt(value));
                break;
            case "APR":
                config.setSprayerApplicationRateValue(Double.parseDouble(value));
                break;
            case "MAS":
                // A flag counts as set only for 1; any other number is false, and a non-number
                // ends the read as failed.
                config.setHasMaster(isSet(value));
                break;
            case "EXS":
                config.setImplementSwitchEnabled(isSet(value));
                break;
            case "HPS":
                config.setHasPressureSensor(isSet(value));
                break;
            case "SSM":
                config.setSwitchSectionsWithMain(isSet(value));
                break;
            case "SBP":
                config.setHasBypass(isSet(value));
                break;
            case "WIR":
                // WIR needs two fields and INV three; fewer throw IndexOutOfBoundsException and
                // fail the read.
                config.setSectionWireType(Integer.parseInt(values[0]));
                config.setMasterWireType(Integer.parseInt(values[1]));
                break;
            case "INV":
                config.setSectionsInverted(isSet(values[0]));
                config.setMainSectionInverted(isSet(values[1]));
                config.setRegulatorInverted(isSet(values[2]));
                break;
            case "END":
                allMessageReceived(true);
                break;
            case "ERR":
                allMessageReceived(false);
                break;
            default:
                break;
        }
    }

    private boolean isSet(String value) {
        return Integer.parseInt(value) == 1;
    }

    private void versionState(boolean state) {
        if (versionListener != null)
            versionListener.versionState(state);
    }

    private void allMessageReceived(boolean state) {
        if (communicationListener != null)
            communicationListener.allMessageReceived(state);
    }
}
