/*
 * Helper that extends a caller's builder with two strings. The builder itself keeps both appended
 * parts.
 */
package textutil;

public final class StringBuilders
{
    /* Appends both parts to the builder and returns the whole text. */
    public static String appendAll(StringBuilder builder, String first, String second)
    {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
