/*
 * Declares caller-name lookup from a request, with and without a fallback value.
 */
package app.lookup;

public interface CallerNameResolver {
    String resolveName(LookupRequest request);

    String resolveNameOr(LookupRequest request, String fallback);
}
