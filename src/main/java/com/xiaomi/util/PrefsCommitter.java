/*
 * Saves SharedPreferences edits in two steps. commit first applies the edit to the in-memory
 * preferences at once. It then posts an EditorCommitter wrapping the same editor to
 * BackgroundHandler's single thread.
 */
package com.xiaomi.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class PrefsCommitter {

    private static boolean debugEnabled;

    public static void commit(SharedPreferences.Editor editor) {
        // A null editor is ignored.
        if (editor == null) {
            return;
        }
        if (PrefsCommitter.debugEnabled) {
            Log.d("show", "SDK_INT  = " + Build.VERSION.SDK_INT);
        }
        PrefsCommitter.commitToMemory(editor);
        BackgroundHandler.post(new EditorCommitter(editor));
    }

    private static void commitToMemory(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        // Applies the edit to memory through the hidden framework method; falls back to a synchronous commit.
        try {
            // The method is looked up by reflection and made accessible; any failure, including
            // its absence, lands in the catch.
            Class<?> editorImplClass = Class.forName("android.app.SharedPreferencesImpl$EditorImpl");
            Method commitToMemoryMethod = editorImplClass.getDeclaredMethod("commitToMemory");
            commitToMemoryMethod.setAccessible(true);
            // invoke needs editor to be an EditorImpl instance; any other Editor type throws and
            // takes the fallback.
            commitToMemoryMethod.invoke(editor);
        } catch (Exception e) {
            editor.commit();
        }
    }


}
