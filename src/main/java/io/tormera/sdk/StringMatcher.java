/*
 * Matches a pattern against one value or against any value in a list.
 */
package io.tormera.sdk;

import java.util.List;

public interface StringMatcher {

    boolean matches(String pattern, String value);

    boolean matchesAny(String pattern, List<String> values);
}
