/*
 * Collects the outcome of rendering one native ad: a "success" or "fail" status and a "#"-joined
 * list of error messages. Both mutators return the instance so calls can be chained after
 * createInstance().
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.text.TextUtils;

public class RendererStatus {
    
    /**
     * 异常日志
     */
    private final StringBuilder errorInfoBuilder = new StringBuilder();
    /**
     * 原生广告渲染状态 success fail
     */
    private String status = "fail";
    
    public static RendererStatus createInstance() {
        return new RendererStatus();
    }
    
    public RendererStatus addErrorInfo(String errorInfo) {
        // The first entry is appended as given. Later entries are joined with "#", and empty ones
        // are skipped, so adding "a", "" and "b" yields "a#b".
        if (TextUtils.isEmpty(errorInfoBuilder)) {
            errorInfoBuilder.append(errorInfo);
        } else if (!TextUtils.isEmpty(errorInfo)) {
            errorInfoBuilder.append("#").append(errorInfo);
        }
        return this;
    }
    
    public String getErrorInfo() {
        return this.errorInfoBuilder.toString();
    }
    
    public String getStatus() {
        return status;
    }
    
    /**
     * Maps the flag to the strings "success" and "fail"; until this is called the status stays
     * "fail".
     */
    public RendererStatus setStatus(boolean status) {
        if (status) {
            this.status = "success";
        } else {
            this.status = "fail";
        }
        return this;
    }
}
