/*
 * ObservableValue bound to an Expandable, keeping a starting Boolean in initialValue and the
 * current Boolean in the inherited value field.
 */
package app.expandable;

import com.robertlevonyan.views.expandable.Expandable;

import observable.ObservableValue;

public final class ExpandState extends ObservableValue
{
    public Object initialValue;
    public final Expandable expandable;
    
    public ExpandState(final Boolean value, final Boolean current, final Expandable expandable)
    {
        this.expandable = expandable;
        this.initialValue = value;
        this.value      = current;
    }
}
