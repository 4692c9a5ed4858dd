package parsing;

import java.util.function.IntFunction;

/** Maps a char code from String.chars() to a Character. */
public final class CharMapper implements IntFunction<Character>
{
    @Override
    public Character apply(int value)
    {
        return Character.valueOf((char) value);
    }
}
