/*
 * Abstract storage that joins BaseStorage with the AsyncListSource interface for one element type.
 */
package io.tormera.sdk;

public abstract class AbstractStorage<T> extends BaseStorage<T> implements AsyncListSource<T> {
}
