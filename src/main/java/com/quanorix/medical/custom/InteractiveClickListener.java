/*
 * Receives the action of a tapped InteractiveLayout, which calls it from its click listener.
 */
package com.quanorix.medical.custom;

import com.quanorix.medical.database.tables.ActionEntity;

public interface InteractiveClickListener {

    void onInteractiveClick(ActionEntity action);
}
