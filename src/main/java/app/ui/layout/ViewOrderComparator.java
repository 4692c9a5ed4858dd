/*
 * Sorts Views by elevation or by top edge, and Sentences by score, with one comparator whose mode
 * picks the rule.
 */
package app.ui.layout;

import android.view.View;

import java.util.Comparator;

import androidx.core.view.ViewCompat;

import summarizer.Sentence;

/**
 * Modes 0 and 2 compare Views, and any other mode compares Sentences.
 */
public final class ViewOrderComparator implements Comparator {
	public final int mode;

	public ViewOrderComparator(final int mode) {
		this.mode = mode;
	}

	public final int compareViews(final View view, final View view2) {
		switch (mode) {
			case 0: {
				// Higher Z sorts first: a Z of 4 against a Z of 2 returns -1.
				final float z = ViewCompat.getZ(view);
				final float z2 = ViewCompat.getZ(view2);
				return z > z2 ? -1 : z < z2 ? 1 : 0;
			}
			default: {
				// Mode 2 ends up here and sorts by ascending top, so tops of 10 and 30 give -20.
				return view.getTop() - view2.getTop();
			}
		}
	}

	@Override
	public final int compare(final Object o, final Object o2) {
		switch (mode) {
			case 0:
			case 2: {
				return this.compareViews((View) o, (View) o2);
			}
			default: {
				final Sentence sentence = (Sentence) o;
				final Sentence sentence2 = (Sentence) o2;
				// Higher totalScore comes first, then higher score. On a tie, text that starts
				// uppercase comes before text that starts lowercase, and all other pairs compare
				// equal. Both texts must be non-empty, because charAt(0) is read.
				if (sentence.totalScore > sentence2.totalScore) {
					return -1;
				}
				if (sentence.totalScore < sentence2.totalScore) {
					return 1;
				}
				if (sentence.score > sentence2.score) {
					return -1;
				}
				if (sentence.score < sentence2.score) {
					return 1;
				}
				if (Character.isUpperCase(sentence.text.charAt(0)) && Character.isLowerCase(sentence2.text.charAt(0))) {
					return -1;
				}
				if (Character.isLowerCase(sentence.text.charAt(0)) && Character.isUpperCase(sentence2.text.charAt(0))) {
					return 1;
				}
				return 0;
			}
		}
	}
}
