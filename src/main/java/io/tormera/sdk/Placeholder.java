package io.tormera.sdk;

/**
 * Empty class.
 */
public final class Placeholder {}
