/*
 * Orders JSON cache records by their "number" field so that a cache screen can sort its rows.
 */
package comparators;

import android.view.View;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders the cache rows of a cache screen (kind 3 CIS, kind 4 MNP) by their number, the records'
 * key.
 */
public final class IdComparator implements Comparator<JSONObject> {

    public final int kind;
    public final View view;

    public IdComparator(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final int compare(JSONObject a, JSONObject b) {
        // The comparison is lexicographic through String.compareTo, so "10" sorts before "9". A
        // record without "number" gets "" from optString and sorts first.
        return a.optString("number").compareTo(b.optString("number"));
    }
}
