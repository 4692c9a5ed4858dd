/*
 * An integer range that is empty when inherited field c exceeds d; emptiness, equality, hash and
 * text form use only c and d.
 */
package intrange;

import intrange.a_2;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends a_2 {
	public IntRange(int start, int endInclusive, int step) {
		super(start, endInclusive, step);
	}

	public static final IntRange EMPTY = new IntRange(1, 0, 1);

	@Override public boolean isEmpty() {
		return c > d;
	}

	@Override public boolean equals(Object other) {
		return other instanceof IntRange
				&& (isEmpty() && ((IntRange) other).isEmpty()
					|| c == ((IntRange) other).c && d == ((IntRange)
						other
					).d);
	}

	@Override public int hashCode() {
		// Every empty range hashes to -1, which keeps hashing consistent with equals, since equals
		// treats all empty ranges as equal.
		return isEmpty() ? -1 : (31 * c + d);
	}

	@Override public String toString() {
		return c + ".." + d;
	}
}
