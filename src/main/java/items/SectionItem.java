/*
 * Holds one day section of the call list: its label, the position of its first row and a relative
 * label. toString shows the section through its label.
 */
package items;

/**
 * One day section of the call list: its first row, its date and a relative label.
 */
public final class SectionItem {
    public String label;
    public int position;
    public String relativeLabel;

    @Override
    public String toString() {
        // Returns label, which stays null until it is set.
        return label;
    }
}
