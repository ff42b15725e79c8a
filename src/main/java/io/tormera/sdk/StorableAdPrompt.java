/*
 * Immutable value with two flags, playback and dismiss; equality, hashing and text form are all
 * derived from both flags, so two instances with the same flags behave as the same key in sets and
 * maps.
 */
package io.tormera.sdk;

public final class StorableAdPrompt {
    public final boolean playback;
    public final boolean dismiss;

    public StorableAdPrompt(boolean playback, boolean dismiss) {
        this.playback = playback;
        this.dismiss = dismiss;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StorableAdPrompt)) return false;
        StorableAdPrompt rhs = (StorableAdPrompt) other;
        if (this.playback != rhs.playback) return false;
        return this.dismiss == rhs.dismiss;
    }

    @Override
    public int hashCode() {
        // Each boolean hashes as 1 or 0; for example, playback true and dismiss false give 1*31+0
        // = 31.
        int result = this.playback ? 1 : 0;
        return result * 31 + (this.dismiss ? 1 : 0);
    }

    @Override
    public String toString() {
        return "StorableAdPrompt(" +
                "playback=" + this.playback + ", " +
                "dismiss=" + this.dismiss + ')';
    }
}
