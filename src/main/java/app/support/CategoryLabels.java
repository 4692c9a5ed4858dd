/*
 * Maps review category ids to localized label strings. The two arrays hold the same nineteen ids,
 * one in numeric order and one in the order the screen displays them. getLabelRes turns an id into
 * a string resource id, and getCategoryLabel resolves that resource through a Context.
 */
package app.support;

import android.content.Context;

import ru.lanlaren.whosenumber.R;

/**
 * Review categories: their ids (as the reviews server and the offline database send them) and
 * their labels. Labels are unique, so a stored label maps back to its id.
 */
public final class CategoryLabels
{
    /* Every id a review may carry; ids not listed here are not counted. */
    public static final int[] allCategoryIds = {1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 13, 14, 15, 16, 17, 18, 100, 101, 102};

    /* The ids the review screen offers, in the order shown. */
    public static final int[] displayCategoryIds = {2, 10, 3, 4, 5, 11, 1, 6, 13, 18, 16, 15, 9, 8, 17, 100, 101, 102, 14};

    /**
     * Id 14 has no case of its own. It falls to default together with every unlisted id, so 7, 12
     * and 14 all return cis_category_14.
     */
    private static int getLabelRes(int categoryId)
    {
        switch (categoryId) {
            case 1: return R.string.cis_category_1;
            case 2: return R.string.cis_category_2;
            case 3: return R.string.cis_category_3;
            case 4: return R.string.cis_category_4;
            case 5: return R.string.cis_category_5;
            case 6: return R.string.cis_category_6;
            case 8: return R.string.cis_category_8;
            case 9: return R.string.cis_category_9;
            case 10: return R.string.cis_category_10;
            case 11: return R.string.cis_category_11;
            case 13: return R.string.cis_category_13;
            case 15: return R.string.cis_category_15;
            case 16: return R.string.cis_category_16;
            case 17: return R.string.cis_category_17;
            case 18: return R.string.cis_category_18;
            case 100: return R.string.cis_category_100;
            case 101: return R.string.cis_category_101;
            case 102: return R.string.cis_category_102;
            default: return R.string.cis_category_14;
        }
    }

    /* Unknown ids get the label of 14 (other). */
    public static String getCategoryLabel(Context context, int categoryId)
    {
        // The text comes from the given context's resources, so it follows that context's locale;
        // the same id can give different strings in different languages.
        return context.getString(getLabelRes(categoryId));
    }
}
