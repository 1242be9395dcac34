/*
 * Keeps one shared, in-memory list of nozzle types, each with a name, a hex color and a table of
 * {pressure, capacity} rows. getInstance builds the list on first use from fourteen built-in
 * entries, and finish drops it, so the next getInstance starts again from those defaults and loses
 * any additions or deletions. Ids are assigned as the list size and renumbered to positions after
 * a deletion, so getName and getRgb index the list by id while getItem searches for it.
 */
package hu.ralnovik.bscisobusconfigapp.nozzle;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IsoNozzleHandler {
    private static IsoNozzleHandler Instance;
    protected List<IsoNozzleItem> colorList = new ArrayList<>();
    private final String[] colorName = {
            "Orange",    "Green",       "Light green", "Yellow",
            "Lilac",     "Blue",        "Light blue",  "Brown red",
            "Red",       "Brown",       "Gray",        "White",       "Black"
    };
    /**
     * Public so IsoNozzleItem.getColorId can map an rgb string back to its index;
     * addNewIsoNozzleItem takes colorId as an index here, so it must be 0 to 12.
     */
    public final String[] colorHex = {
            "#ffbf00", "#00af52", "#c3d79a", "#ffff01",
            "#e3a5ec", "#0170bf", "#02aff3", "#8c0104",
            "#fe0002", "#a1512c", "#bfbfbf", "#ffffff", "#000000"
    };
    protected Context context;

    private IsoNozzleHandler(Context context) {
        this.context = context;
        loadDefaultNozzles();
    }

    /**
     * Each nozzle gets seven {pressure, capacity} rows, and ids 0 to 13 match list positions; some
     * nozzles share a color, e.g. ISO-05 and ISO-20 both use colorHex[9].
     */
    private void loadDefaultNozzles() {
        colorList.add(new IsoNozzleItem(0,  "ISO-01", colorHex[0], new double[][] {{1,0.23},{2,0.32},{3,0.39},{4,0.45},{5,0.50},{6,0.55},{7,0.60}}));
        colorList.add(new IsoNozzleItem(1,  "ISO-015", colorHex[1], new double[][] {{1,0.34},{2,0.48},{3,0.59},{4,0.68},{5,0.76},{6,0.83},{7,0.90}}));
        colorList.add(new IsoNozzleItem(2,  "ISO-02", colorHex[3], new double[][] {{1,0.46},{2,0.65},{3,0.79},{4,0.91},{5,1.02},{6,1.12},{7,1.21}}));
        colorList.add(new IsoNozzleItem(3,  "ISO-025", colorHex[4], new double[][] {{1,0.57},{2,0.81},{3,0.99},{4,1.14},{5,1.28},{6,1.40},{7,1.51}}));
        colorList.add(new IsoNozzleItem(4,  "ISO-03", colorHex[5], new double[][] {{1,0.68},{2,0.96},{3,1.18},{4,1.36},{5,1.52},{6,1.67},{7,1.80}}));
        colorList.add(new IsoNozzleItem(5,  "ISO-04", colorHex[7], new double[][] {{1,0.91},{2,1.29},{3,1.58},{4,1.82},{5,2.04},{6,2.23},{7,2.41}}));
        colorList.add(new IsoNozzleItem(6,  "ISO-05", colorHex[9], new double[][] {{1,1.14},{2,1.61},{3,1.97},{4,2.27},{5,2.54},{6,2.79},{7,3.01}}));
        colorList.add(new IsoNozzleItem(7,  "ISO-06", colorHex[10], new double[][] {{1,1.37},{2,1.94},{3,2.37},{4,2.74},{5,3.06},{6,3.35},{7,3.62}}));
        colorList.add(new IsoNozzleItem(8,  "ISO-08", colorHex[11], new double[][] {{1,1.82},{2,2.58},{3,3.16},{4,3.65},{5,4.08},{6,4.47},{7,4.83}}));
        colorList.add(new IsoNozzleItem(9,  "ISO-10", colorHex[6], new double[][] {{1,2.28},{2,3.23},{3,3.95},{4,4.56},{5,5.10},{6,5.59},{7,6.03}}));
        colorList.add(new IsoNozzleItem(10, "ISO-15", colorHex[2], new double[][] {{1,3.42},{2,4.83},{3,5.92},{4,6.84},{5,7.64},{6,8.37},{7,9.04}}));
        colorList.add(new IsoNozzleItem(11, "ISO-20", colorHex[9], new double[][] {{1,4.56},{2,6.44},{3,7.89},{4,9.11},{5,10.19},{6,11.16},{7,12.05}}));
        colorList.add(new IsoNozzleItem(12, "VR-X2.0", colorHex[5], new double[][] {{1,1.78},{2,2.58},{3,3.45},{4,4.41},{5,5.44},{6,6.55},{7,7.75}}));
        colorList.add(new IsoNozzleItem(13, "VR-X1.0", colorHex[8], new double[][] {{1,0.62},{2,1.00},{3,1.46},{4,2.00},{5,2.61},{6,3.31},{7,4.08}}));
    }

    /**
     * The new id is the list size, which is the next position because ids stay 0 to size-1; with
     * the 14 defaults the new item gets id 14.
     */
    public void addNewIsoNozzleItem(String name, int colorId, double[][] pressureAndCapacity) {
        colorList.add(new IsoNozzleItem(colorList.size(), name, colorHex[colorId], pressureAndCapacity));
    }

    public void deleteIsoNozzleItem(String name) {
        if (colorList.size() == 1) { return; } // just to be sure, we won't delete the last item from list
        for (int i = 0; i < colorList.size(); i++) {
            if (colorList.get(i).getName().equals(name)) {
                colorList.remove(i);
            }
        }
        // Renumbers the remaining items so ids equal list positions again, which getName, getRgb
        // and addNewIsoNozzleItem rely on.
        for (int i = 0; i < colorList.size(); i++) {
            colorList.get(i).setId(i);
        }
    }

    /**
     * The context is stored only when the instance is created; contexts passed on later calls are
     * ignored.
     */
    public static IsoNozzleHandler getInstance(Context context) {
        if (Instance == null) {
            Instance = new IsoNozzleHandler(context);
        }
        return Instance;
    }

    /**
     * Uses the id as a list index; an id at or past the size returns an empty string.
     */
    public String getName(int id) {
        if (colorList != null && colorList.size() > id) {
            return colorList.get(id).getName();
        }
        return "";
    }

    public String getRgb(int id) {
        if (colorList != null && colorList.size() > id) {
            return colorList.get(id).getRgb();
        }
        return "";
    }

    public String[] getNameList() {
        int i = 0;
        String[] colorNameList = new String[colorList.size()];
        for (IsoNozzleItem item : colorList) {
            colorNameList[i++] = item.getName();
        }
        return colorNameList;
    }

    /**
     * Linear search by id; returns null when no item has it.
     */
    public IsoNozzleItem getItem(int id) {
        for (IsoNozzleItem item : colorList) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the live list, so changes by the caller change the handler's state.
     */
    public List<IsoNozzleItem> getColorItemList() {
        return colorList;
    }

    public void finish() {
        Instance = null;
    }

    /**
     * Returns the highest id plus one, e.g. 14 for the default ids 0 to 13, or -1 for an empty
     * list.
     */
    public int getNextAvailableId() {
        int nextAvailableId = -1;
        for (IsoNozzleItem item : colorList) {
            if (nextAvailableId <= item.getId()) {
                nextAvailableId = item.getId() + 1;
            }
        }
        return nextAvailableId;
    }
}
