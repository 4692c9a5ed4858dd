/*
 * Holds the data of one row in a permission, feature or settings list. Each convenience
 * constructor delegates to the main one and then sets the flags that it does not take. compareTo
 * orders rows by sort alone, so rows that share a sort value compare as equal.
 */
package items;

/**
 * One row of a PermissionItemListView: a permission of the wizard, a feature toggle, a settings
 * entry, or a section header (id -2). Rows are ordered by sort.
 */
public class PermissionItem implements Comparable<PermissionItem> {
    // preference key the row stores its state under (or the "processed" flag of a permission)
    public String prefKey;
    /**
     * The row id that FeaturesItemListener hands to updateItemStates to redraw the row. A value of
     * -2 marks a section header.
     */
    public int id;
    /**
     * titleRes and summaryRes are resource ids, while customTitle and customSummary carry free
     * text alongside them.
     */
    public int titleRes;
    public int summaryRes;
    public String customTitle;
    public String customSummary;
    // string ids of the permission names shown in the "allow manually" hint
    public int[] permissionNameIds;
    /**
     * FeaturesItemListener ignores taps on a row that is not enabled.
     */
    public boolean enabled;
    /**
     * This is the toggle state that FeaturesItemListener flips and stores under prefKey.
     */
    public boolean checked;
    public boolean locked;
    /**
     * visible and checkBoxVisible start true, while hidden starts false.
     */
    public boolean visible = true;
    public boolean hidden;
    public boolean checkBoxVisible = true;
    /**
     * The sort key used by compareTo. For example, a row with sort 1 comes before one with sort 3.
     */
    public int sort;

    /**
     * The main constructor. customTitle, customSummary and hidden are left at their defaults, and
     * visible and checkBoxVisible stay true unless a caller sets them.
     */
    public PermissionItem(String prefKey, int id, int titleRes, int summaryRes, int[] permissionNameIds,
                          boolean enabled, boolean checked, boolean locked, int sort) {
        this.prefKey = prefKey;
        this.id = id;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.permissionNameIds = permissionNameIds;
        this.enabled = enabled;
        this.checked = checked;
        this.locked = locked;
        this.sort = sort;
    }

    /**
     * Section header.
     */
    public PermissionItem(int titleRes, int summaryRes, int sort) {
        // A header has no key and no permission names, and it starts enabled, unchecked and
        // unlocked. Its checkbox is hidden only after the main constructor has run.
        this(null, -2, titleRes, summaryRes, null, true, false, false, sort);
        this.checkBoxVisible = false;
    }

    /**
     * This settings-row form always starts unchecked with null permissionNameIds. customSummary
     * comes before customTitle here, the opposite of the next constructor, so the two strings are
     * easy to swap.
     */
    public PermissionItem(boolean checkBoxVisible, String prefKey, int id, int titleRes, int summaryRes,
                          String customSummary, String customTitle, boolean enabled, boolean visible,
                          boolean locked, int sort) {
        this(prefKey, id, titleRes, summaryRes, null, enabled, false, locked, sort);
        this.checkBoxVisible = checkBoxVisible;
        this.customSummary = customSummary;
        this.customTitle = customTitle;
        this.visible = visible;
    }

    /**
     * In the full form every field can be set; customTitle comes right after titleRes, and checked
     * is the last argument.
     */
    public PermissionItem(boolean checkBoxVisible, String prefKey, int id, int titleRes, String customTitle,
                          int summaryRes, String customSummary, int[] permissionNameIds, boolean enabled,
                          boolean visible, boolean locked, int sort, boolean checked) {
        this(prefKey, id, titleRes, summaryRes, permissionNameIds, enabled, checked, locked, sort);
        this.checkBoxVisible = checkBoxVisible;
        this.customTitle = customTitle;
        this.customSummary = customSummary;
        this.visible = visible;
    }

    /**
     * Action row without a checkbox.
     */
    public PermissionItem(int id, int titleRes, int summaryRes, boolean enabled, int sort, boolean visible) {
        // An action row has no preference key, no permission names, and starts unchecked and
        // unlocked.
        this(null, id, titleRes, summaryRes, null, enabled, false, false, sort);
        this.checkBoxVisible = false;
        this.visible = visible;
    }

    public PermissionItem(String prefKey, int id, int titleRes, int summaryRes, boolean enabled,
                          boolean checked, int sort, boolean visible) {
        // A toggle row keeps its checkbox shown, starts unlocked and has no permission names.
        this(prefKey, id, titleRes, summaryRes, null, enabled, checked, false, sort);
        this.visible = visible;
    }

    @Override
    public int compareTo(PermissionItem other) {
        // Integer.compare avoids the overflow that subtracting two large sort values could cause.
        // Comparing sort 1 with 3 gives a negative result, so the first row comes first.
        return Integer.compare(sort, other.sort);
    }
}
