/*
 * A mutable counter, so a map entry can be incremented without putting it again.
 */
package summarizer;

/**
 * How often one phrase term (a pair of neighbouring word stems) occurs in all texts being
 * summarized. Kept in TextStats.termWeights and incremented in place by Clause.
 */
public final class TermWeight
{
    public int weight;

    public TermWeight(final int weight) {
        this.weight = weight;
    }
}
