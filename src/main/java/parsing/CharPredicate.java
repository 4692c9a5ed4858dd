package parsing;

import java.util.function.Predicate;

/** True for a letter: a text that has none carries nothing to summarize. */
public final class CharPredicate implements Predicate<Character>
{
    @Override
    public boolean test(Character c)
    {
        return Character.isLetter(c.charValue());
    }
}
