package com.fenmevex.security.update.download;

import android.os.Environment;
import android.util.Log;

import com.fenmevex.security.util.StartupState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NetLog {
    private NetLog() {

    }

    private static NetLog instance;

    public static NetLog getInstance() {
        if (instance == null) {
            instance = new NetLog();
        }
        return instance;
    }

    private void writeToFile(String s) {
        if (!StartupState.enabled) return;

        String s2 = s + "\r\n";

        File f = new File(Environment.getExternalStorageDirectory() + "/auto_up_" + StartupState.startTimeSeconds + ".txt");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f, true);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            os.write(s2.getBytes());
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void logError(String s)
    {
        if(!StartupState.enabled) return;

        Log.e("NetLog",s);
        writeToFile(s);
    }
    public void log(String s) {
        if (!StartupState.enabled) return;

        logError(s);
    }

}
