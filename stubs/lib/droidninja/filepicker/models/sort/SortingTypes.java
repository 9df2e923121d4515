// Stand-in for the droidninja file picker's SortingTypes: the order documents are listed in.
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    name
}
