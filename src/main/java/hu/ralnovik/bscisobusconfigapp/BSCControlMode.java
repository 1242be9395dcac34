package hu.ralnovik.bscisobusconfigapp;

import android.content.Context;

/**
 * Regulation types, in the order of the BSC control type numbers (REG)
 */
public enum BSCControlMode {
    FLOW,
    PRESSURE;

    public static BSCControlMode[] getValues() {
        return values();
    }

    public static String[] getNames(Context context) {
        return context.getResources().getStringArray(R.array.bsc_control_mode_names);
    }
}
