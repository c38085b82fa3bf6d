/*
 * Two callbacks: one carries a link string for updating, the other signals cancel.
 */
package com.velvatia.dev.util;

public interface UpdateClickListener {
    void onUpdate(String link);

    void onCancel();
}
