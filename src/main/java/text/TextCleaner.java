/*
 * Handles null by returning "". Unescaping comes before the HTML pass, so escaped tags or entities
 * are also turned into text.
 */
package text;

import android.text.Html;

/**
 * Cleans text that came from a web answer: undoes JavaScript string escapes (\n, \", \\uXXXX, ...),
 * then drops HTML tags and decodes HTML entities.
 */
public final class TextCleaner
{
    public static String clean(String text)
    {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A lone backslash at the very end is kept as it is.
            if (c != '\\' || i + 1 >= text.length()) {
                sb.append(c);
                continue;
            }
            char n = text.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                // Dropping \r turns an escaped "\r\n" into a single line break.
                case 'r': break;
                case 't': sb.append('\t'); break;
                case 'u':
                    // Four characters must follow the u, which keeps substring(i + 1, i + 5) in
                    // range. On success, i skips those four hex digits.
                    if (i + 4 < text.length()) {
                        try {
                            sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException e) { }
                    }
                    sb.append(n);
                    break;
                // Any other escape drops the backslash: \" gives " and \\ gives \.
                default: sb.append(n); break;
            }
        }
        String s = sb.toString();
        // Text with no tag or entity characters skips Html.fromHtml and keeps its line breaks
        // unchanged.
        if (s.indexOf('<') >= 0 || s.indexOf('&') >= 0) {
            // Line breaks survive the HTML pass as <br>.
            s = Html.fromHtml(s.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY).toString();
        }
        return s;
    }
}
