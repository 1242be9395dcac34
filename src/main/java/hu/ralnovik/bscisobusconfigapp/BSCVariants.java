package hu.ralnovik.bscisobusconfigapp;

import android.content.Context;

/**
 * BSC variants, in the order of the BSC mode numbers (MOD)
 */
public enum BSCVariants {
    BSC_BASIC,
    BSC_PRO,
    BSC_FLOW,
    BSC_PRESS,
    BSC_PLUS;

    public static BSCVariants[] getValues() {
        return values();
    }

    public static String[] getNames(Context context) {
        return context.getResources().getStringArray(R.array.bsc_variant_names);
    }

    public int getCode() {
        return ordinal();
    }
}
