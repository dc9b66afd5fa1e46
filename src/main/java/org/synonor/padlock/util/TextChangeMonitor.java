/*
 * Tracks whether an EditText's contents have been edited since the monitor was attached, and
 * carries that flag across activity recreation through the instance-state Bundle under a
 * caller-supplied key.
 */
package org.synonor.padlock.util;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Allows it to check against a text input field whether the user has changed
 * anything or not.
 */

public class TextChangeMonitor implements TextWatcher {
    private boolean fTextChanged;
    private final EditText fText;
    private final String fPersistKey;

    public TextChangeMonitor(EditText text, String persistKey) {
        fTextChanged = false;
        fText = text;
        // Registering in the constructor means any later change, including programmatic text
        // setting, marks the text as changed.
        fText.addTextChangedListener(this);
        fPersistKey = persistKey;
    }

    public void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null) {
            fTextChanged = savedState.getBoolean(fPersistKey, false);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(fPersistKey, fTextChanged);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // ignore
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The flag is only ever set here, and is otherwise changed only by restoring a saved
        // state.
        fTextChanged = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // ignore
    }

    public boolean hasTextChanged() {
        return fTextChanged;
    }
}
