/*
 * Predicate returning Boolean.TRUE exactly when its argument is null; the shared IS_NULL instance
 * is built with arity 1.
 */
package app.sequence;

import app.fontprovider.Predicate;

import app.lambda.LambdaBase;

public final class IsNullPredicate extends LambdaBase implements Predicate {
    public static final IsNullPredicate IS_NULL = new IsNullPredicate(1);

    @Override // app.fontprovider.Predicate
    public final Object test(Object it) {
        return it == null;
    }

    public IsNullPredicate(int arity) {
        super(arity);
    }
}
