package app.resources;

/**
 * States of the scan and clean flow; comments give each meaning.
 */
public enum ScanState {
    /* 空闲 */
    STATE_IDLE,
    /* 扫描中 */
    STATE_SCANNING,
    /* 扫描完毕 */
    STATE_SCANNING_FINISH,
    /* 清理中 */
    STATE_CLEANING,
}
