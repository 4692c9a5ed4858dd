/*
 * Shows a list of text items in the platform's single-line list row. A row is inflated only when
 * no recycled view is passed in, and the item's text is set on it.
 */
package app.cis.description;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class TextListAdapter extends ArrayAdapter {
    public final int layoutResId;
    public final LayoutInflater inflater;

    public TextListAdapter(Context context, List values) {
        super(context, android.R.layout.simple_list_item_1, values);
        layoutResId = android.R.layout.simple_list_item_1;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (view == null)
                view = inflater.inflate(layoutResId, parent, false);

            // The cast relies on simple_list_item_1 having a TextView as its root.
            TextView tv = (TextView) view;
            // Items must be CharSequence. A wrong type or an inflation failure is caught and
            // printed, and the view is returned as it stands.
            tv.setText((CharSequence) getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
