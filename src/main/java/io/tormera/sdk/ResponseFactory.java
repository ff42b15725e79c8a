/*
 * Derives a Priority from analytic event metadata.
 */
package io.tormera.sdk;

public interface ResponseFactory {
    Priority process(AnalyticEventMeta analyticEventMeta);
}
