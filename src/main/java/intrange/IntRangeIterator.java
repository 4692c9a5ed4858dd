package intrange;

import java.util.NoSuchElementException;

import w3.t_2;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntRangeIterator extends t_2 {
	public IntRangeIterator(int start, int end, int step) {
		this.step = step;
		this.end = end;
		// Empty when start lies past end in the step direction, in which case next holds end.
		this.nextAvailable = step > 0 ? start <= end : start >= end;
		this.next = this.nextAvailable ? start : end;
	}

	public final int step;

	public final int end;

	public boolean nextAvailable;

	public int next;

	@Override public boolean hasNext() {
		return nextAvailable;
	}

	@Override public int a() {
		int value = next;
		// The call that returns end also clears nextAvailable. For example, start 1, end 5 and
		// step 2 yield 1, 3, 5.
		if (value == end) {
			if (!nextAvailable) throw new NoSuchElementException();
			nextAvailable = false;
		}
		else {
			next += step;
		}
		return value;
	}
}
