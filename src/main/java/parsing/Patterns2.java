package parsing;

import java.util.regex.Pattern;

/**
 * Patterns of the review summarizer. PATTERN finds links and e-mail addresses, which are cut out of
 * a summary; excluded marks words that are never counted (numbers and words with digits).
 */
public final class Patterns2
{
    public static final Pattern PATTERN = Pattern.compile("(?i)(https?://\\S+|www\\.\\S+|[\\w.+-]+@[\\w-]+\\.[\\w.]+)");

    public static final Pattern excluded = Pattern.compile("\\d");

    public static String strip(String text)
    {
        return PATTERN.matcher(text).replaceAll("").replaceAll("[ \\t]{2,}", " ").trim();
    }
}
