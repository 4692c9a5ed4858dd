/*
 * Drains a sequence into a new ArrayList in iteration order and returns
 * SuppressedExceptions.toReadOnlyList of it; an endless sequence never returns.
 */
package app.sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.SuppressedExceptions;

public abstract class SequenceLists extends Sequences {
    public static List toList(Sequence sequence) {
        ArrayList arrayList = new ArrayList();
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return SuppressedExceptions.toReadOnlyList(arrayList);
    }
}
