/*
 * Runnable that calls commit on the given SharedPreferences editor when run, so the blocking write
 * happens on whichever thread executes it.
 */
package com.xiaomi.util;

import android.content.SharedPreferences;

final class EditorCommitter implements Runnable {
    final SharedPreferences.Editor editor;

    EditorCommitter(SharedPreferences.Editor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void run() {
        this.editor.commit();
    }
}
