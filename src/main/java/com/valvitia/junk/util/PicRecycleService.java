/*
 * Recycles picture files given as a list of paths and exposes an IBinder.
 */
package com.valvitia.junk.util;

import android.os.IBinder;

import java.util.List;

public interface PicRecycleService {

    void recyclePics(final List<String> pathList);

    IBinder getBinder();
}
