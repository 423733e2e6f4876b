/*
 * Lists the available scan engines with their implementation class, cloud-scan support, weight,
 * title string id and function flags. AbsEngine.createEngine instantiates an entry's engineClass,
 * and getOrderedList returns the entries sorted by weight, highest first.
 */
package com.miui.cleaner.manager.engine;

import com.miui.cleaner.go.R;
import com.miui.cleaner.manager.engine.cm.XiaoMiEngine;
import com.miui.cleaner.manager.engine.mi.MiEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum EngineDesc {
    MI("MI", MiEngine.class, false, Integer.MAX_VALUE, R.string.activity_title_garbage_cleanup, 1524),
    CM("CM", XiaoMiEngine.class, true, 2, 0, 6155);

    public Class<? extends AbsEngine> engineClass;
    public boolean isSupportCloudScan;
    public String name;
    public int nameStringId;
    public int supportFunction;
    public int weight;

    /**
     * The priority argument is stored in weight, the field getOrderedList sorts on.
     */
    EngineDesc(String name, Class<? extends AbsEngine> engineClass, boolean isSupportCloudScan, int priority, int nameStringId, int functionFlags) {
        this.name = name;
        this.engineClass = engineClass;
        this.isSupportCloudScan = isSupportCloudScan;
        this.weight = priority;
        this.nameStringId = nameStringId;
        this.supportFunction = functionFlags;
    }

    public static List<EngineDesc> getOrderedList() {
        // Each call resets CM to one below MI's Integer.MAX_VALUE, so the descending comparator
        // (o2 minus o1, here 1) places MI first and CM second.
        CM.weight = 2147483646;
        List<EngineDesc> result = new ArrayList<>(2);
        for (EngineDesc engineDesc : values()) {
            result.add(engineDesc);
        }
        Collections.sort(result, new Comparator<EngineDesc>() {
            @Override
            public int compare(EngineDesc o1, EngineDesc o2) {
                return o2.weight - o1.weight;
            }
        });
        return result;
    }
}
