/*
 * Holds the shared statistics that sentence scoring reads, plus the word-level helpers used to
 * build them. The static maps and the sentence counter are global state: wordCounts maps a key to
 * a WordCount and termWeights maps a term to a TermWeight. Neither map is assigned here, so
 * callers must set both before countWord or Sentence.computeScores run. Stop words are read once
 * from a raw resource into a set that isStopWord consults. stem shortens a word by stripping
 * endings taken from the three ending tables.
 */
package summarizer;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

import ru.lanlaren.whosenumber.R;

import parsing.SummaryPatterns;

public abstract class TextStats {
    /**
     * Null until loadStopWords succeeds; until then isStopWord relies on the digit check alone.
     */
    public static HashSet stopWords;
    public static HashMap wordCounts;
    public static HashMap termWeights;
    /**
     * Incremented by each Sentence constructor; nothing here resets it.
     */
    public static int sentenceCount;
    /**
     * Ending tables searched by stem; within a table the longest matching entry wins, and among
     * entries of equal length the first listed.
     */
    public static final String[] reflexEndings = new String[] { "\u0441\u044f", "\u0441\u044c", "\u044f\u0441\u044c", "\u0435\u0441\u044c", "\u044e\u0441\u044c", "\u0438\u0441\u044c", "\u0430\u0441\u044c", "\u043e\u0441\u044c", "\u0442\u0438\u0441\u044c", "\u0432\u0448\u0438\u0441\u044c" };
    public static final String[] inflectionEndings = new String[] { "\u0438", "\u044c", "\u044a" };
    public static final String[] derivationEndings = new String[] { "\u0430", "\u0435", "\u0438", "\u043e", "\u0443", "\u044b", "\u044c", "\u044e", "\u044f", "\u043e\u043c", "\u0430\u043c", "\u044b\u043c", "\u0438\u043c", "\u0435\u043c", "\u044f\u043c", "\u0443\u043c", "\u0443\u0435\u043c", "\u0438\u0435\u043c", "\u044f\u0445", "\u0438\u0445", "\u044b\u0445", "\u0430\u0445", "\u0435\u0445", "\u0443\u0445", "\u0438\u044f\u0445", "\u043e\u0439", "\u0435\u0439", "\u044b\u0439", "\u0438\u0439", "\u0438\u0438", "\u0438\u0435\u0439", "\u044b\u0435", "\u0435\u0435", "\u0438\u0435", "\u043e\u0435", "\u043e\u0432", "\u0451\u0432", "\u0435\u0432", "\u0438\u0432", "\u0438\u043d", "\u044b\u043d", "\u0438\u044e", "\u0430\u044e", "\u044e\u044e", "\u0443\u044e", "\u0438\u044f", "\u0430\u044f", "\u044f\u044f", "\u0443\u044f", "\u0435\u0442", "\u0443\u0442", "\u044f\u0442", "\u0430\u0442", "\u044e\u0442", "\u0438\u0442", "\u0443\u044e\u0442", "\u0443\u0435\u0442", "\u0438\u0442\u044c", "\u0443\u0442\u044c", "\u0430\u0442\u044c", "\u0435\u0442\u044c", "\u044f\u0442\u044c", "\u0442\u044c", "\u0447\u044c", "\u0438\u0448\u044c", "\u0435\u0448\u044c", "\u043e\u0433\u043e", "\u0435\u0433\u043e", "\u0438\u043c\u0438", "\u0435\u043c\u0438", "\u044f\u043c\u0438", "\u0430\u043c\u0438", "\u044b\u043c\u0438", "\u0435\u043c\u0443", "\u043e\u043c\u0443", "\u0438\u0442\u0435", "\u0439\u0442\u0435", "\u0435\u0442\u0435", "\u0442\u0438", "\u0442\u0435", "\u0448\u0438", "\u0432\u0448\u0438" };

    /**
     * Records one occurrence of key. An excluded occurrence only makes sure the key exists with
     * count 0 and never adds to it: an excluded occurrence followed by two plain ones leaves a
     * count of 2.
     */
    public static void countWord(final String key, final boolean excluded) {
        final WordCount wordCount = (WordCount) TextStats.wordCounts.get(key);
        if (wordCount == null) {
            TextStats.wordCounts.put(key, new WordCount(excluded ? 0 : 1));
        }
        else if (!excluded) {
            ++wordCount.count;
        }
    }

    public static void loadStopWords(final Context context) {
        // Loaded at most once; later calls return at once while the set is present.
        if (TextStats.stopWords != null) {
            return;
        }
        final InputStreamReader inputStreamReader = new InputStreamReader(context.getResources().openRawResource(R.raw.wistopwords));
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        HashSet stopWords = new HashSet();
        String line;
        // The reader is closed both at normal end and on error. Each line is stored as read, with
        // no trimming or case change.
        try (bufferedReader) {
            while ((line = bufferedReader.readLine()) != null) {
                stopWords.add(line);
            }
        }
        catch (IOException ex) {
            // On a read error the partly filled set is discarded and the field stays null, so a
            // later call tries again.
            stopWords = null;
        }
        TextStats.stopWords = stopWords;
    }

    /* Short all-uppercase words (abbreviations) are never treated as stop words. */
    public static boolean isStopWord(final String key, final String word) {
        // A match of SummaryPatterns.DIGIT makes the word a stop word whether or not the list is
        // loaded.
        if (TextUtils.isEmpty(word) ? false : SummaryPatterns.DIGIT.matcher(word).find()) {
            return true;
        }
        // Without a loaded set, words without a digit match are never stop words.
        if (TextStats.stopWords == null) {
            return false;
        }
        // Two- or three-letter words that are all uppercase return false without any lookup: 'ABC'
        // is never a stop word, while 'Abc' is looked up by key. The lookup always uses key; word
        // only drives these checks.
        if (word.length() > 1 && word.length() < 4) {
            for (int i = 0; i < word.length(); ++i) {
                if (!Character.isUpperCase(word.charAt(i))) {
                    return TextStats.stopWords.contains(key);
                }
            }
            return false;
        }
        return TextStats.stopWords.contains(key);
    }

    /* Strips the longest reflexive, then derivational, then inflectional ending. */
    public static String stem(final String word) {
        // Words shorter than 3 or longer than 254 characters are returned unchanged.
        if (word.length() < 3 || word.length() > 254) {
            return word;
        }
        String result = word;
        // Each stage only considers endings strictly shorter than the current word, so at least
        // one character always remains. Example: a 7-letter word matching both a 2- and a 4-letter
        // reflexive ending loses 4 letters, and the derivation stage then sees 3.
        int lengthBeforeReflex = word.length();
        String reflexEnding = null;
        int reflexLength = 0;
        for (int i = 0; i < TextStats.reflexEndings.length; ++i) {
            if (TextStats.reflexEndings[i].length() < lengthBeforeReflex) {
                if (result.endsWith(TextStats.reflexEndings[i])) {
                    if (reflexLength < TextStats.reflexEndings[i].length()) {
                        reflexEnding = TextStats.reflexEndings[i];
                        reflexLength = reflexEnding.length();
                    }
                }
            }
        }
        if (reflexEnding != null) {
            result = result.substring(0, lengthBeforeReflex - reflexLength);
        }
        int lengthBeforeDerivation = result.length();
        int derivationLength = 0;
        String derivationEnding = null;
        for (int j = 0; j < TextStats.derivationEndings.length; ++j) {
            // The length limit is taken after the reflexive cut, so against a 3-letter remainder
            // only one- and two-letter endings can match.
            if (TextStats.derivationEndings[j].length() < lengthBeforeDerivation) {
                if (result.endsWith(TextStats.derivationEndings[j])) {
                    if (derivationLength < TextStats.derivationEndings[j].length()) {
                        derivationEnding = TextStats.derivationEndings[j];
                        derivationLength = derivationEnding.length();
                    }
                }
            }
        }
        if (derivationEnding != null) {
            result = result.substring(0, lengthBeforeDerivation - derivationLength);
        }
        int lengthBeforeInflection = result.length();
        int inflectionLength = 0;
        String inflectionEnding = null;
        for (int k = 0; k < TextStats.inflectionEndings.length; ++k) {
            if (TextStats.inflectionEndings[k].length() < lengthBeforeInflection) {
                if (result.endsWith(TextStats.inflectionEndings[k])) {
                    if (inflectionLength < TextStats.inflectionEndings[k].length()) {
                        inflectionEnding = TextStats.inflectionEndings[k];
                        inflectionLength = inflectionEnding.length();
                    }
                }
            }
        }
        if (inflectionEnding != null) {
            result = result.substring(0, lengthBeforeInflection - inflectionLength);
        }
        return result;
    }
}
