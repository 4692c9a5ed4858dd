package parsing;

import java.util.regex.Pattern;

/**
 * Patterns of the review summarizer. LINK_OR_EMAIL finds links and e-mail addresses, which are cut
 * out of a summary; DIGIT marks words that are never counted (numbers and words with digits).
 */
public final class SummaryPatterns
{
    public static final Pattern LINK_OR_EMAIL = Pattern.compile("(?i)(https?://\\S+|www\\.\\S+|[\\w.+-]+@[\\w-]+\\.[\\w.]+)");

    public static final Pattern DIGIT = Pattern.compile("\\d");

    public static String strip(String text)
    {
        return LINK_OR_EMAIL.matcher(text).replaceAll("").replaceAll("[ \\t]{2,}", " ").trim();
    }
}
