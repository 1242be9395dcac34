/*
 * Keeps one lazily created shared instance that holds the app's configuration values in memory,
 * mostly through plain getter and setter pairs. It also keeps a table of controller type IDs and
 * section numbers, filled like a stack through a counter. Only the BSSID is written to
 * SharedPreferences and so survives a restart; every other field starts again from its default
 * when the process is recreated. The application context from BaseApplication must already be
 * available when getInstance is first called, because the constructor reads preferences from it.
 */
package hu.ralnovik.bscisobusconfigapp;

import android.content.Context;
import android.content.SharedPreferences;

import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleHandler;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleItem;

public class ConfigurationSingleton {

    /**
     * Created on the first getInstance call and reused for every later one.
     */
    static ConfigurationSingleton instance;

    /**
     * Only these three fields have explicit defaults (true, 3 and 3); all other fields start at
     * Java's defaults of zero, false or null.
     */
    private boolean hasMaster = true;
    private int masterWireType = 3;
    private int sectionWireType = 3;

    private int masterBSCSectionNumber;
    private int masterBSCID;

    private boolean mainSectionInverted;
    private boolean sectionsInverted;
    private boolean regulatorInverted;

    private boolean hasPressureSensor;

    private double minPressureValue;
    private double maxPressureValue;
    private double pressureCorrection;

    private int nozzleTypeId;
    private double distanceBetweenNozzles;
    private double actualTankLiquidLevel;
    private double densityLevel;

    private double sprayerApplicationRateValue;
    private double regulationMinSpeed;
    private double regulationDynamic;

    private boolean switchSectionsWithMain;
    private boolean implementSwitchEnabled;

    private boolean bypass;

    private int sectionControlMode;

    private int controlTypeISO;

    private int flowImpulse;

    private int BSCVersionNumberMaj;
    private int BSCVersionNumberMin;

    private String flashValue;

    // Row 0 holds the controller type IDs, row 1 the section numbers
    int controlTypes[][] = new int[2][12];

    /**
     * Count of filled columns in controlTypes, kept between 0 and 5 by the add and remove methods.
     */
    int controllerIndex=0;


    protected final String PREFS_NAME = "USER_SETTINGS";
    protected SharedPreferences settings;



    /**
     * Opens the private USER_SETTINGS store once, so getBSSID and setBSSID always work on the same
     * SharedPreferences object.
     */
    private ConfigurationSingleton() {
        settings = BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConfigurationSingleton getInstance() {
        if (instance == null) {
            instance = new ConfigurationSingleton();
        }

        return instance;
    }

    /**
     * nozzleTypeId is used as a position in the handler's list, so it must be a valid index into
     * that list.
     */
    public IsoNozzleItem getIsoNozzleType(Context context) {
        return IsoNozzleHandler.getInstance(context).getColorItemList().get(nozzleTypeId);
    }

    public int getNozzleTypeId() {
        return nozzleTypeId;
    }

    public void setNozzleTypeId(int nozzleTypeId) {
        this.nozzleTypeId = nozzleTypeId;
    }

    public double getDistanceBetweenNozzles() {
        return distanceBetweenNozzles;
    }

    public void setDistanceBetweenNozzles(double distanceBetweenNozzles) {
        this.distanceBetweenNozzles = distanceBetweenNozzles;
    }

    public double getActualTankLiquidLevel() {
        return actualTankLiquidLevel;
    }

    public void setActualTankLiquidLevel(double actualTankLiquidLevel) {
        this.actualTankLiquidLevel = actualTankLiquidLevel;
    }

    public double getDensityLevel() {
        return densityLevel;
    }

    public void setDensityLevel(double densityLevel) {
        this.densityLevel = densityLevel;
    }

    public double getPressureCorrection() {
        return pressureCorrection;
    }

    public void setPressureCorrection(double pressureCorrection) {
        this.pressureCorrection = pressureCorrection;
    }

    public double getRegulationMinSpeed() {
        return regulationMinSpeed;
    }

    public void setRegulationMinSpeed(double regulationMinSpeed) {
        this.regulationMinSpeed = regulationMinSpeed;
    }

    public double getSprayerApplicationRateValue() {
        return sprayerApplicationRateValue;
    }

    public void setSprayerApplicationRateValue(double sprayerApplicationRateValue) {
        this.sprayerApplicationRateValue = sprayerApplicationRateValue;
    }

    public boolean isImplementSwitchEnabled() {
        return implementSwitchEnabled;
    }

    public void setImplementSwitchEnabled(boolean implementSwitchEnabled) {
        this.implementSwitchEnabled = implementSwitchEnabled;
    }

    public boolean isMainSectionInverted() {
        return mainSectionInverted;
    }

    public void setMainSectionInverted(boolean mainSectionInverted) {
        this.mainSectionInverted = mainSectionInverted;
    }

    public boolean isSectionsInverted() {
        return sectionsInverted;
    }

    public void setSectionsInverted(boolean sectionsInverted) {
        this.sectionsInverted = sectionsInverted;
    }

    public boolean isRegulatorInverted() {
        return regulatorInverted;
    }

    public void setRegulatorInverted(boolean regulatorInverted) {
        this.regulatorInverted = regulatorInverted;
    }

    public boolean getSwitchSectionsWithMain() {
        return switchSectionsWithMain;
    }

    public void setSwitchSectionsWithMain(boolean switchSectionsWithMain) {
        this.switchSectionsWithMain = switchSectionsWithMain;
    }

    public boolean getHasBypass() {
        return bypass;
    }

    public void setHasBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public double getMaxPressureValue() {
        return maxPressureValue;
    }

    public void setMaxPressureValue(double maxPressureValue) {
        this.maxPressureValue = maxPressureValue;
    }

    public double getMinPressureValue() {
        return minPressureValue;
    }

    public void setMinPressureValue(double minPressureValue) {
        this.minPressureValue = minPressureValue;
    }

    /**
     * Exposes the sectionControlMode field under a different name.
     */
    public int getBSCMode() {
        return sectionControlMode;
    }

    public void setBSCMode(int sectionControlMode) {
        this.sectionControlMode = sectionControlMode;
    }

    /**
     * Exposes the controlTypeISO field under a different name.
     */
    public int getControlTypeMode() {
        return controlTypeISO;
    }

    public void setControlTypeMode(int controlTypeISO) {
        this.controlTypeISO = controlTypeISO;
    }

    public double getRegulationDynamic() {
        return regulationDynamic;
    }

    public void setRegulationDynamic(double regulationDynamic) {
        this.regulationDynamic = regulationDynamic;
    }

    public int getFlowImpulse() {
        return flowImpulse;
    }

    public void setFlowImpulse(int flowImpulse) {
        this.flowImpulse = flowImpulse;
    }

    public boolean getHasMaster() {
        return hasMaster;
    }

    public void setHasMaster(boolean hasMaster) {
        this.hasMaster = hasMaster;
    }

    public int getMasterWireType() {
        return masterWireType;
    }

    public void setMasterWireType(int masterWireType) {
        this.masterWireType = masterWireType;
    }

    public int getSectionWireType() {
        return sectionWireType;
    }

    public void setSectionWireType(int sectionWireType) {
        this.sectionWireType = sectionWireType;
    }

    public int getMasterBSCSectionNumber() {
        return masterBSCSectionNumber;
    }

    public void setMasterBSCSectionNumber(int masterBSCSectionNumber) {
        this.masterBSCSectionNumber = masterBSCSectionNumber;
    }

    public int getMasterBSCID() {
        return masterBSCID;
    }

    public void setMasterBSCID(int masterBSCID) {
        this.masterBSCID = masterBSCID;
    }

    public boolean getHasPressureSensor() {
        return hasPressureSensor;
    }

    public void setHasPressureSensor(boolean hasPressureSensor) {
        this.hasPressureSensor = hasPressureSensor;
    }

    /**
     * Writes column i directly and leaves controllerIndex unchanged; an i outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setControllerLength(int i, int length) {
        controlTypes[1][i] = length;
    }

    public void setControllerID(int i, int id) {
        controlTypes[0][i] = id;
    }

    /**
     * Appends at the column given by controllerIndex and then advances it. For example, after
     * three adds the next call fills column 3 and the count becomes 4. Once five entries exist,
     * further calls are ignored without any error.
     */
    public void addControllerTypeID_SectionNumber(int typeID, int number) {
        if (controllerIndex <5) {
            controlTypes[0][controllerIndex] = typeID;
            controlTypes[1][controllerIndex] = number;
            controllerIndex++;
        }
    }

    /**
     * Fills the next column with its own index as both type ID and section number. For example,
     * the third call stores 2 and 2 in column 2.
     */
    public void addControllerTypeID_SectionNumber() {
        if (controllerIndex <5) {
            controlTypes[0][controllerIndex] = controllerIndex;
            controlTypes[1][controllerIndex] = controllerIndex;
            controllerIndex++;
        }
    }

    /**
     * Only lowers the count and leaves the column's values in the array, where the next add
     * overwrites them. At zero it does nothing.
     */
    public void removeControllerTypeID_SectionNumber() {
        if (controllerIndex >0) {
            controllerIndex--;
        }
    }


    public int getControllerNumber() {
        return controllerIndex;
    }

    /**
     * Returns the live array, so a caller's writes change the singleton's table. Columns at or
     * beyond getControllerNumber() may still hold old values.
     */
    public int[][] getControllerType() {
        return controlTypes;
    }

    public void setFlashValue(String value) {
        flashValue = value;
    }

    public String getFlashValue() {
        return flashValue;
    }

    /**
     * Stored in memory only, like every field here except the BSSID.
     */
    public void GL_setBSCVersion (int major, int minor) {
        BSCVersionNumberMaj = major;
        BSCVersionNumberMin = minor;
    }

    public int GL_getBSCVersionMajor() {
        return BSCVersionNumberMaj;
    }

    public int GL_getBSCVersionMinor() {
        return BSCVersionNumberMin;
    }

    /**
     * Reads through the preferences store, so the value persists across restarts; it returns the
     * given default when nothing has been saved.
     */
    public String getBSSID() {
        return settings.getString("BSSID", "");
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getBSSID call made right afterwards already sees the new value.
     */
    public void setBSSID(String bssid) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("BSSID", bssid);
        editor.apply();
    }
}
