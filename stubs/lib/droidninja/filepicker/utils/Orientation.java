// Stand-in for the droidninja file picker's Orientation: the picker screen's orientation lock.
package droidninja.filepicker.utils;

public enum Orientation {
    PORTRAIT_ONLY
}
