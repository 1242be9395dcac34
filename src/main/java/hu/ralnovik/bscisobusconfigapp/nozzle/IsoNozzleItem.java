/*
 * Holds one nozzle type: an id that IsoNozzleHandler keeps equal to its list position, a name, a
 * hex color and a {pressure, capacity} table.
 */
package hu.ralnovik.bscisobusconfigapp.nozzle;

import android.content.Context;

import java.util.Arrays;
import java.util.Locale;

public class IsoNozzleItem {
    private String name;
    private String rgb;
    private int id;
    private final double[][] pressureAndCapacityOnNozzleRelation;

    public IsoNozzleItem(int id, String name, String rgb, double[][] pressureAndCapacityOnNozzleRelation) {
        this.id = id;
        this.name = name;
        this.rgb = rgb;
        this.pressureAndCapacityOnNozzleRelation = pressureAndCapacityOnNozzleRelation;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRgb() {
        return rgb;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }

    /**
     * Returns the rgb's index in colorHex, or -1 if absent; getInstance creates the handler with
     * defaults if none exists.
     */
    public int getColorId(Context context) {
        return Arrays.asList(IsoNozzleHandler.getInstance(context).colorHex).indexOf(this.rgb);
    }

    /**
     * Puts a comma before each capacity, two decimals with a dot: ISO-01 gives
     * ",0.23,0.32,0.39,0.45,0.50,0.55,0.60".
     */
    public StringBuilder getCharacteristics() {
        StringBuilder characteristics = new StringBuilder();
        for (double[] pressureAndCapacityPoint : pressureAndCapacityOnNozzleRelation) {
            characteristics.append(",").append(String.format(Locale.US, "%.2f", pressureAndCapacityPoint[1]));
        }
        return characteristics;
    }

    public double[][] getPressureAndCapacityOnNozzleRelation() {
        return pressureAndCapacityOnNozzleRelation;
    }
}
