package summarizer;

/**
 * The count is mutable so it can be incremented in place in the shared map.
 */
public final class WordCount
{
    public int count; /* Frequency count for this word. */

    public WordCount(final int count) {
        super();
        this.count = count;
    }
}
