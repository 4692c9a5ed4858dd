/*
 * Holds six int IDs in attributeIds, filled once by a static initializer.
 */
package app.expandable;

public abstract class ExpandableAttrs
{
    public static final int[] attributeIds;
    
    static 
    {
        attributeIds = new int[] { 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042 };
    }
}
