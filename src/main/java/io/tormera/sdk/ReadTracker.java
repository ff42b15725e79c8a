/*
 * Marks items as read by a list of ids and reports a count.
 */
package io.tormera.sdk;

import java.util.List;

public interface ReadTracker {
    void markAsRead(List<String> ids);
    int getCount();
}
