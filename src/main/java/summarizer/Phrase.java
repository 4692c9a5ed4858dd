/*
 * A data holder for one word pair, filled by Clause and scored later.
 */
package summarizer;

import java.util.ArrayList;

/**
 * Two neighbouring words of one WordList. words holds their stems, flags tells for each word
 * whether it counts (false for stop words), term is the joined stems that keys TextStats.termWeights.
 * Sentence.computeScores fills in the weights and the score.
 */
public final class Phrase
{
    public final ArrayList words = new ArrayList();
    /**
     * Booleans in the same order as words, so flags index 0 belongs to the first stem.
     */
    public final ArrayList flags = new ArrayList();
    public String term;
    public int wordWeight;
    public int termWeight;
    public int wordCount;
    public double score;
}
