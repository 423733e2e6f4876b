package app.resources;

/**
 * Result categories; several raw scan codes can map to one.
 */
public enum CategoryType {
    /* 缓存 */
    CACHE,
    /* 广告 */
    AD,
    /* 安装包 */
    APK,
    /* 残留文件 */
    RESIDUAL,
    /* 内存 */
    MEMORY,
}
