/*
 * Splits review text into clauses and word lists, feeds the shared counts in TextStats, and picks
 * representative clauses for a summary.
 */
package summarizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One clause of a review sentence. The text is split at commas, semicolons, colons and dashes into
 * word lists of word stems; every word is counted in TextStats.wordCounts (stop words with count 0)
 * and every pair of neighbouring words becomes a Phrase counted in TextStats.termWeights.
 * Sentence.computeScores then sets the weights and the score.
 */
public final class Clause
{
    /**
     * A dash splits only when it has whitespace on both sides. So "good price - slow delivery"
     * gives two segments, while "well-known" stays one word.
     */
    static final Pattern SEGMENT_SPLIT = Pattern.compile("\\s*(?:[,;:]|\\s[-\u2013\u2014]\\s)\\s*");
    /**
     * A word starts with a letter or digit and may go on with apostrophes and hyphens, so "don't"
     * is one match.
     */
    static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}][\\p{L}\\p{N}'\\-]*");

    public final boolean empty;
    public final String text;
    public final ArrayList wordLists = new ArrayList();
    /* Original text of each word list, in the same order. */
    public final ArrayList<String> segments = new ArrayList<String>();
    public int wordWeight;
    public int wordCount;
    public int phraseWeight;
    public int phraseCount;
    public int meanWeight;
    public double score;

    public Clause(String text)
    {
        // Null becomes "", which splits into one empty segment with no words. No list is added, so
        // empty ends up true.
        this.text = (text == null ? "" : text.trim());
        for (String segment : SEGMENT_SPLIT.split(this.text)) {
            WordList list = new WordList();
            list.phrases = new ArrayList();
            String previous = null;
            // Tracks whether the previous word counts, so each phrase carries a flag for both of
            // its words.
            boolean previousCounts = false;
            Matcher m = WORD.matcher(segment);
            while (m.find()) {
                String word = m.group();
                String lower = word.toLowerCase();
                boolean excluded = TextStats.isStopWord(lower, word);
                String key = TextStats.stem(lower);
                // Counts live in static TextStats maps, so every Clause constructed adds to them.
                // All clauses must be built before the weights are read.
                TextStats.countWord(key, excluded);
                list.add(key);
                // previous is reset for each segment, so phrases never span a comma or dash. "very
                // good, cheap" yields only the pair of "very" and "good" stems.
                if (previous != null) {
                    Phrase phrase = new Phrase();
                    phrase.words.add(previous);
                    phrase.words.add(key);
                    phrase.flags.add(previousCounts);
                    phrase.flags.add(!excluded);
                    phrase.term = previous + " " + key;
                    // The first occurrence stores 1, and later ones bump the same TermWeight in
                    // place.
                    TermWeight termWeight = (TermWeight) TextStats.termWeights.get(phrase.term);
                    if (termWeight == null)
                        TextStats.termWeights.put(phrase.term, new TermWeight(1));
                    else
                        termWeight.weight++;
                    list.phrases.add(phrase);
                }
                previous = key;
                previousCounts = !excluded;
            }
            // Segments without words are dropped from both lists together, so wordLists and
            // segments stay aligned by index for getTitle.
            if (list.size() > 0) {
                wordLists.add(list);
                segments.add(segment.trim());
            }
        }
        this.empty = wordLists.isEmpty();
    }

    /* Same word lists in the same order. */
    public final boolean matches(Clause clause)
    {
        return wordLists.equals(clause.wordLists);
    }

    /* Every word of the other clause occurs in this one. */
    public final boolean includes(Clause clause)
    {
        // Words are pooled from all of this clause's lists, so order and segment boundaries do not
        // matter. A clause with no lists is always included.
        HashSet words = new HashSet();
        for (Object list : wordLists)
            words.addAll((WordList) list);
        for (Object list : clause.wordLists)
            if (!words.containsAll((WordList) list))
                return false;
        return true;
    }

    /* The heaviest part of the clause, as a short title. */
    public final String getTitle()
    {
        int best = 0;
        int bestWeight = -1;
        for (int i = 0; i < wordLists.size(); i++) {
            WordList list = (WordList) wordLists.get(i);
            // The strict comparison keeps the earliest list on ties. Starting bestWeight at -1
            // makes the first list win even when its weight is 0.
            if (list.weight + list.phraseWeight > bestWeight) {
                bestWeight = list.weight + list.phraseWeight;
                best = i;
            }
        }
        return segments.isEmpty() ? "" : capitalize(segments.get(best));
    }

    /* The whole clause without its closing punctuation. */
    public final String getPhrase()
    {
        return capitalize(text);
    }

    static String capitalize(String s)
    {
        // Trailing whitespace, punctuation, hyphens and ellipses are stripped before capitalising,
        // so "great service..." becomes "Great service".
        s = s.replaceAll("[\\s.,;:!?\u2026-]+$", "").trim();
        if (s.length() == 0)
            return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /* Highest score, ties broken by the larger mean weight; null for an empty list. */
    public static Clause findBest(ArrayList clauses)
    {
        Clause best = null;
        for (Object o : clauses) {
            Clause clause = (Clause) o;
            // The strict comparisons keep the earlier clause when both score and meanWeight tie.
            if (best == null || clause.score > best.score || (clause.score == best.score && clause.meanWeight > best.meanWeight))
                best = clause;
        }
        return best;
    }

    /**
     * [0] the best-scored clause, [1] the next best one that does not repeat it, [2] the clause with
     * the largest mean weight (the most often said). Entries may be null; null for an empty list.
     */
    public static Clause[] findTopThree(ArrayList clauses)
    {
        if (clauses == null || clauses.isEmpty())
            return null;
        Clause[] top = new Clause[3];
        top[0] = findBest(clauses);
        for (Object o : clauses) {
            Clause clause = (Clause) o;
            // top[1] skips top[0] and every clause whose word lists match it. If all clauses
            // match, top[1] stays null. top[2] is chosen independently and may be the same clause
            // as top[0].
            if (clause != top[0] && !clause.matches(top[0]) && (top[1] == null || clause.score > top[1].score))
                top[1] = clause;
            if (top[2] == null || clause.meanWeight > top[2].meanWeight)
                top[2] = clause;
        }
        return top;
    }
}
