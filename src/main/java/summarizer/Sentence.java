/*
 * Builds a scored sentence from raw text and picks summary sentences from a scored list. The
 * constructor first moves parenthesised asides out of the text as trailing sentences, then splits
 * the text into Clause objects at terminators and at paragraph-like line breaks. computeScores
 * fills the numeric fields from the shared TextStats.wordCounts and termWeights maps. It must run
 * before selectSentences, which reads clauseCount and wordWeight and ranks by score through
 * compareTo. Selection takes the highest-scored sentence as a reference and keeps candidates that
 * neither match its clause shape nor cover it, while collectClauses flattens any list back into
 * its clauses.
 */
package summarizer;

import app.ui.layout.ViewOrderComparator;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import textutil.StringBuilders;

/**
 * The natural order puts higher scores first, so Collections.sort on a list leaves the best
 * sentence at index 0.
 */
public final class Sentence implements Comparable {
    /**
     * Set by computeScores and 0 until then, so selectSentences rejects any sentence that was
     * never scored.
     */
    public int clauseCount;
    /**
     * Sum of the global word counts over every word list of every clause.
     */
    public int wordWeight;
    /**
     * Number of word keys across all word lists.
     */
    public int wordCount;
    /**
     * Sum over all phrases of term weight times flagged-word weight.
     */
    public int phraseWeight;
    /**
     * Total number of words in all phrases.
     */
    public int phraseCount;
    /**
     * Sum of the per-clause scores; score is computed from sentence-wide totals instead, so the
     * two generally differ.
     */
    public double totalScore;
    public double score;
    /**
     * Text after the parenthesis rewriting, which may differ from the constructor argument.
     */
    public final String text;
    /**
     * Clauses in text order; null when the text is null or blank.
     */
    public final ArrayList clauses;
    public final boolean empty;

    @Override
    public final int compareTo(Object sentence) {
        // Higher score first; on equal scores a sentence starting with an uppercase letter comes
        // before one starting lowercase, otherwise 0. Example: own score 3.0 against 5.0 returns
        // 1, so the 5.0 sentence sorts earlier.
        Sentence o = (Sentence) sentence;
        return score > o.score
                ?
            -1
                :
            score < o.score
                ?
            1
                :
            Character.isUpperCase(text.charAt(0)) && Character.isLowerCase(o.text.charAt(0))
                ?
            -1
                :
            Character.isLowerCase(text.charAt(0)) && Character.isUpperCase(o.text.charAt(0))
                ?
            1
                :
            0;
    }

    public Sentence(String text) {
        // Null or empty text skips the rewriting and is stored as given.
        if (!TextUtils.isEmpty(text)) {
            boolean changed;
            // Each pass handles only the first '(' in the text and repeats while the text changed,
            // so later groups are handled on later passes.
            do {
                changed = false;
                // Only the first '(' is examined; if it has no matching ')', changed stays false
                // and the loop ends with that group and any later ones left in place.
                int start = text.indexOf('(');
                // A '(' as the last character has nothing after it and is left alone.
                if (start >= 0 && start + 1 < text.length()) {
                    // depth counts inner '(' so the matching ')' is the one reached at depth 0;
                    // inner groups stay inside part and are moved again on a later pass.
                    int depth = 0;
                    for (int j = start + 1; j < text.length(); ++j) {
                        char ch = text.charAt(j);
                        if (ch == '(') ++depth;
                        if (ch == ')') {
                            if (depth > 0) {
                                --depth;
                            } else {
                                String before = text.substring(0, start).trim();
                                String part = text.substring(start + 1, j).trim();
                                String after = j + 1 < text.length() ? text.substring(j + 1).trim() : "";
                                // part is trimmed, so '( )' counts as empty too: 'A () B' becomes
                                // 'A B'.
                                if (part.length() == 0) {
                                    // Empty parentheses are simply dropped
                                    text = StringBuilders.appendAll(new StringBuilder().append(before), before.length() > 0 && after.length() > 0 ? " " : "", after);
                                    changed = true;
                                }
                                else {
                                    // The bracketed text is moved behind the end of the sentence that follows it
                                    boolean noTerminator = true;
                                    // Looks for the first terminator not followed by a letter.
                                    // Example: 'A (B) C. D' gives before 'A', part 'B', after 'C.
                                    // D'; the '.' at k = 1 splits head 'C.' from tail 'D', and the
                                    // text becomes 'A C. B. D'.
                                    for (int k = 0; k < after.length(); ++k) {
                                        ch = after.charAt(k);
                                        if (ch == '.' || ch == '?' || ch == '!' || ch == '\u2026') {
                                            boolean alphaFollows = k + 1 < after.length() && Character.isAlphabetic(after.charAt(k + 1));
                                            if (!alphaFollows) {
                                                String head = after.substring(0, k + 1).trim();
                                                String tail = k + 1 < after.length() ? after.substring(k + 1).trim() : "";
                                                // The space is left out when head is only the
                                                // terminator, so 'A (B). D' becomes 'A. B. D'.
                                                before = (before + (before.length() > 0 && head.length() > 1 ? " " : "") + head).trim();
                                                text = StringBuilders.appendAll(new StringBuilder().append(before).append(" ").append(part).append("."), part.length() > 0 && tail.length() > 0 ? " " : "", tail);
                                                noTerminator = false;
                                                changed = true;
                                                break;
                                            }
                                        }
                                        else if (ch == '\n') {
                                            // The line break ends the sentence: the bracketed
                                            // text goes before it, as its own sentence.
                                            String head = after.substring(0, k).trim();
                                            String tail = after.substring(k);
                                            // Example: 'A (B) C\nD' becomes 'A C B.\nD'; tail
                                            // keeps its leading line break, so the clause split
                                            // below still sees it.
                                            text = StringBuilders.appendAll(new StringBuilder().append(before), before.length() > 0 && head.length() > 0 ? " " : "", head) + " " + part + "." + tail;
                                            noTerminator = false;
                                            changed = true;
                                            break;
                                        }
                                    }
                                    // With no terminator or line break after the aside it becomes
                                    // the final sentence: 'A (B) C' becomes 'A C. B.', and a lone
                                    // '(B)' becomes 'B.'.
                                    if (noTerminator) {
                                        String joined = (before + (before.length() > 0 && after.length() > 0 ? " " : "") + after).trim();
                                        text = joined + (joined.length() > 0 ? ". " : "") + part + ".";
                                        changed = true;
                                    }
                                }
                                // The text was rewritten: the next pass scans it afresh.
                                break;
                            }
                        }
                    }
                }
            } while (changed);
        }
        this.text = text;
        // Shared counter, incremented on every construction, including null or empty text.
        ++TextStats.sentenceCount;
        ArrayList found = null;
        if (this.text != null && this.text.length() != 0) {
            // Only the trimmed copy is split; the text field keeps any surrounding whitespace.
            final String trimmed = this.text.trim();
            if (trimmed.length() != 0) {
                final ArrayList parts = new ArrayList();
                if (trimmed.length() != 0) {
                    final int length = trimmed.length();
                    // pos walks the string and from marks where the current clause starts.
                    int pos = 0;
                    int from = 0;
                    // Split into clauses at sentence terminators and line breaks
                    while (pos < length) {
                        final char ch = trimmed.charAt(pos);
                        if (ch == '.' || ch == '?' || ch == '!' || ch == '\u2026') {
                            // A terminator directly followed by a letter, as in 'a.b', does not
                            // end a clause.
                            if (pos + 1 < length && Character.isAlphabetic(trimmed.charAt(pos + 1))) {
                                ++pos;
                                continue;
                            }
                            if (pos + 1 < length) {
                                final char next = trimmed.charAt(pos + 1);
                                // Nor does one followed by anything but a space or line break, so
                                // in '...' only the last dot can end the clause.
                                if (next != ' ' && next != '\n') {
                                    ++pos;
                                    continue;
                                }
                            }
                            final Clause clause = new Clause(trimmed.substring(from, pos + 1));
                            // Clauses reporting empty are dropped, so there may be fewer clauses
                            // than splits.
                            if (!clause.empty) {
                                parts.add(clause);
                            }
                            // Skips the terminator and the single space or line break after it.
                            // Example: 'Hi. Yo' yields 'Hi.' and sets from to 4, at 'Yo', which
                            // the final block adds. At the very end from becomes length + 1, so
                            // nothing is left over.
                            from = pos + 2;
                        }
                        else {
                            if (ch != '\n') {
                                ++pos;
                                continue;
                            }
                            if (pos + 1 < length) {
                                final char next = trimmed.charAt(pos + 1);
                                // A single line break followed by a character that is not
                                // uppercase is treated as a wrapped line and stays inside the
                                // clause.
                                if (next != '\n' && !Character.isUpperCase(next)) {
                                    ++pos;
                                    continue;
                                }
                            }
                            // The line break is replaced by a period: 'Hi\nYo' yields 'Hi.' and
                            // 'Yo'.
                            final Clause clause = new Clause(trimmed.substring(from, pos) + ".");
                            if (!clause.empty) {
                                parts.add(clause);
                            }
                            from = pos + 1;
                            // Runs of line breaks are skipped so they produce no empty clauses.
                            while (from < length && trimmed.charAt(from) == '\n') {
                                ++from;
                            }
                        }
                        pos = from;
                    }
                    // The remainder after the last split becomes a clause as written, with no
                    // period added.
                    if (from < length) {
                        final Clause clause = new Clause(trimmed.substring(from, length));
                        if (!clause.empty) {
                            parts.add(clause);
                        }
                    }
                    found = parts;
                }
            }
        }
        this.clauses = found;
        this.empty = (this.clauses == null || this.clauses.size() == 0);
    }

    /* Picks up to n sentences that neither repeat nor cover the best-scored one. */
    public static ArrayList<Sentence> selectSentences(final ArrayList list, final int n) {
        final ArrayList<Sentence> selected = new ArrayList<Sentence>();
        // Sorts the caller's list in place so index 0 holds the best-scored sentence, used as the
        // reference; the list must hold at least one Sentence.
        Collections.sort((List<Comparable>)list);
        final Sentence sentence = (Sentence) list.get(0);
        // The list is then re-sorted with ViewOrderComparator(3), whose order decides which
        // candidates are tried first and so fill the n slots.
        Collections.sort(list, new ViewOrderComparator(3));
        final Iterator iterator = list.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            final Sentence candidate = (Sentence) iterator.next();
            final int clauseCount = candidate.clauseCount;
            final List clauses = candidate.clauses;
            // startsUpper holds only when the first clause has word lists and its text begins with
            // an uppercase letter; it gates the reverse coverage check below.
            boolean startsUpper = false;
            if (clauses.size() != 0) {
                final Clause clause = (Clause) clauses.get(0);
                startsUpper = (clause.wordLists.size() != 0 && Character.isUpperCase(clause.text.charAt(0)));
            }
            final List topClauses = sentence.clauses;
            boolean same = false;
            // Same shape means the same clause count, the same number of word lists at each clause
            // position, and pairwise Clause.matches; the sizes are compared first, so matches only
            // runs on equally sized clauses.
            sameShape: {
                if (topClauses.size() == clauses.size()) {
                    for (int i = 0; i < topClauses.size(); ++i) {
                        if (((Clause) topClauses.get(i)).wordLists.size() != ((Clause) clauses.get(i)).wordLists.size()) {
                            break sameShape;
                        }
                    }
                    for (int j = 0; j < topClauses.size(); ++j) {
                        if (!((Clause) topClauses.get(j)).matches((Clause) clauses.get(j))) {
                            break sameShape;
                        }
                    }
                    same = true;
                }
            }
            boolean covered = false;
            if (!same) {
                // A candidate that covers the reference is rejected.
                covered = candidate.covers(sentence);
                if (!covered && startsUpper) {
                    covered = sentence.covers(candidate);
                    // A candidate covered by the top sentence is still kept if its wordWeight is
                    // larger.
                    if (covered && candidate.wordWeight - sentence.wordWeight > 0) {
                        covered = false;
                    }
                }
            }
            // Only candidates with one to three clauses are kept, which relies on clauseCount set
            // by computeScores.
            if (!same && !covered && clauseCount >= 1 && clauseCount <= 3) {
                selected.add(candidate);
                // The check follows the add, so n of 0 or less still yields one sentence;
                // otherwise at most n are returned.
                if (++count >= n) {
                    break;
                }
            }
        }
        // If every candidate was rejected the reference alone is returned, so the result is never
        // empty.
        if (selected.size() == 0) {
            selected.add(sentence);
        }
        return selected;
    }

    public static ArrayList collectClauses(final ArrayList list) {
        // Flattens the clauses of all sentences in list order; each sentence needs a non-null
        // clauses list.
        final ArrayList result = new ArrayList();
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            result.addAll(((Sentence) iterator.next()).clauses);
        }
        return result;
    }

    /**
     * True when this sentence has at least as many clauses as the other and every clause here
     * includes every clause there, checked pair by pair. A sentence with an empty clauses list is
     * covered by any sentence whose list is not null.
     */
    public final boolean covers(final Sentence sentence) {
        final List clauses = this.clauses;
        if (clauses.size() < sentence.clauses.size()) {
            return false;
        }
        for (int i = 0; i < clauses.size(); ++i) {
            for (int j = 0; j < sentence.clauses.size(); ++j) {
                if (!((Clause) clauses.get(i)).includes((Clause) sentence.clauses.get(j))) {
                    return false;
                }
            }
        }
        return true;
    }

    /* Recomputes the word and phrase weights of all clauses and the sentence score. */
    public final void computeScores() {
        final List clauses = this.clauses;
        // All totals are reset first, so the method can be rerun after the shared counts change.
        this.clauseCount = clauses.size();
        this.wordWeight = 0;
        this.wordCount = 0;
        this.phraseWeight = 0;
        this.phraseCount = 0;
        this.totalScore = 0.0;
        for (final Clause clause : (List<Clause>) clauses) {
            clause.wordWeight = 0;
            clause.wordCount = 0;
            clause.phraseWeight = 0;
            clause.phraseCount = 0;
            // A word list's weight is the sum of TextStats.wordCounts for its keys; keys missing
            // from the map add nothing.
            for (final WordList list : (ArrayList<WordList>) clause.wordLists) {
                list.weight = 0;
                for (int i = 0; i < list.size(); ++i) {
                    final String key = (String) list.get(i);
                    final WordCount count = (WordCount) TextStats.wordCounts.get(key);
                    if (count != null) {
                        list.weight += count.count;
                    }
                }
                clause.wordWeight += list.weight;
                clause.wordCount += list.size();
                list.phraseWeight = 0;
                list.phraseCount = 0;
                if (list.phrases != null && list.phrases.size() > 0) {
                    for (final Phrase phrase : (List<Phrase>) list.phrases) {
                        phrase.wordWeight = 0;
                        phrase.termWeight = 0;
                        final int size = phrase.words.size();
                        phrase.wordCount = size;
                        phrase.score = 0.0;
                        for (int j = 0; j < phrase.words.size(); ++j) {
                            // flags runs parallel to words; only flagged words add their counts to
                            // the phrase's wordWeight.
                            if ((Boolean) phrase.flags.get(j)) {
                                final WordCount count = (WordCount) TextStats.wordCounts.get(phrase.words.get(j));
                                if (count != null) {
                                    phrase.wordWeight += count.count;
                                }
                            }
                        }
                        // The term weight is looked up by phrase.term and stays 0 when absent,
                        // which makes the product 0.
                        final TermWeight termWeight = (TermWeight) TextStats.termWeights.get(phrase.term);
                        if (termWeight != null) {
                            phrase.termWeight = termWeight.weight;
                        }
                        final int product = phrase.termWeight * phrase.wordWeight;
                        if (phrase.wordCount > 0) {
                            // Integer division happens before widening to double: a product of 10
                            // over 4 words gives 2.0, not 2.5.
                            phrase.score = product / phrase.wordCount;
                        }
                        // The list adds up the raw product, not the per-word phrase score.
                        list.phraseWeight += product;
                        list.phraseCount += size;
                    }
                }
                clause.phraseWeight += list.phraseWeight;
                clause.phraseCount += list.phraseCount;
            }
            // Integer mean rounding down: weights 7 and 4 give 5.
            clause.meanWeight = (clause.wordWeight + clause.phraseWeight) / 2;
            // Both ratios use integer division and count as 0 when their count is 0. Example:
            // wordWeight 7 over 2 words gives 3, phraseWeight 10 over 4 phrase words gives 2, so
            // the clause score is 5.
            clause.score = ((clause.wordCount > 0) ? (clause.wordWeight / clause.wordCount) : 0) + ((clause.phraseCount > 0) ? (clause.phraseWeight / clause.phraseCount) : 0);
            this.totalScore += clause.score;
            this.wordWeight += clause.wordWeight;
            this.wordCount += clause.wordCount;
            this.phraseWeight += clause.phraseWeight;
            this.phraseCount += clause.phraseCount;
        }
        // Same formula as for a clause but on the sentence-wide totals: two clauses of 7 over 2
        // and 1 over 2 words score 3 and 0, while the sentence gets 8 over 4, which is 2.
        this.score = ((this.wordCount > 0) ? (this.wordWeight / this.wordCount) : 0) + ((this.phraseCount > 0) ? (this.phraseWeight / this.phraseCount) : 0);
    }
}
