/*
 * Nests the enum of junk kinds; BigFileScanTask tags its finds UNKNOWN and ApkScanTask its results
 * TEMPFOLDER.
 */
package com.valvitia.junk.engine;

/**
 * A junk-engine request; its data types tag each result bean with the kind of junk it holds.
 */
public interface IJunkRequest {

    enum EM_JUNK_DATA_TYPE {
        UNKNOWN,
        SYSCACHE,
        TEMPFOLDER,
        TEMPFOLDER_ADV,
        APPLEFTOVER,
        APPLEFTOVER_ADV,
        ADVERTISEMENT,
        MYPHOTO
    }
}
