package com.fenmevex.security.update;

import android.os.Environment;
import android.util.Log;

import com.fenmevex.security.util.StartupState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lightweight update logging helper.
 */
public class UpdateLogger2 {
    long sessionId = 0;

    private static UpdateLogger2 instance;

    private UpdateLogger2() {
        sessionId = StartupState.startTimeSeconds;
    }

    public static UpdateLogger2 getInstance() {
        if (instance == null) {
            instance = new UpdateLogger2();
        }
        return instance;
    }

    private void writeToFile(String msg) {
        if (!StartupState.enabled) {
            return;
        }
        String content = msg + "\r\n";
        String filePath = Environment.getExternalStorageDirectory() + "/auto_up_"
                + sessionId + ".txt";

        File file = new File(filePath);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos == null) {
            return;
        }
        try {
            fos.write(content.getBytes());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void logUpdate(String msg) {
        if (!StartupState.enabled) {
            return;
        }
        Log.e("update_apk", msg);
    }

    public void logDebug(String msg) {
        if (!StartupState.enabled) {
            return;
        }
        Log.e("trickylog", msg);
        writeToFile(msg);
    }

}
