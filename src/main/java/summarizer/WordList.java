package summarizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds word keys looked up in TextStats.wordCounts. Sentence.computeScores fills in the weight
 * fields.
 */
public final class WordList extends ArrayList
{
    public int weight; /* Total summed weight for all words within this word list */
    public int phraseWeight;
    public int phraseCount;
    public List phrases;
}
