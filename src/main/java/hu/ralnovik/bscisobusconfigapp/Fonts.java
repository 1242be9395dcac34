/*
 * Asset paths of three TrueType font files, shared as static constants for loading typefaces.
 */
package hu.ralnovik.bscisobusconfigapp;

public class Fonts {
    public static final String boldBerlinFont = "fonts/BerlinSansFb/berlin-sans-fb-demi-bold.ttf";
    public static final String regularFont = "fonts/TrebuchetMS/trebuc.ttf";
    public static final String boldFont = "fonts/Impact/impact.ttf";
}
