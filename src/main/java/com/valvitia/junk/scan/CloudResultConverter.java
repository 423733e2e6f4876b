/*
 * Turns scan results into CloudCleanItem records and submits them to the cloud clean policy. The
 * two static factories copy the fields of a cache entry or an SD-card rubbish result into a new
 * item. convertAndSubmit collects cloud-engine rubbish results from both input lists and expands
 * grouped results into their children. It then frames the items with a header, a summary and a
 * footer, and hands the list to the scan task from CloudFacade if one exists.
 */
package com.valvitia.junk.scan;

import com.valvitia.junk.bean.CacheInfo;
import com.valvitia.junk.bean.JunkInfoBase;
import com.valvitia.junk.bean.SDcardRubbishResult;
import com.valvitia.mecloud.CloudCleanPolicy;
import com.valvitia.mecloud.CloudCleanPolicy.CloudCleanItem;
import com.valvitia.mecloud.CloudFacade;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CloudResultConverter {

    /**
     * Returns true unconditionally.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * A null cacheInfo gives null. The file count is narrowed to int, so counts above
     * Integer.MAX_VALUE wrap.
     */
    public static CloudCleanItem fromCacheInfo(CacheInfo cacheInfo, byte type, boolean fromCloud) {
        if (cacheInfo == null) {
            return null;
        }
        CloudCleanItem cloudCleanItem = new CloudCleanItem();
        cloudCleanItem.type = type;
        cloudCleanItem.id = cacheInfo.getCacheId();
        cloudCleanItem.scanType = (byte) cacheInfo.getScanType();
        cloudCleanItem.fromCloud = fromCloud;
        cloudCleanItem.resultSource = cacheInfo.getResultSource();
        cloudCleanItem.count = (int) cacheInfo.getCacheFileNum();
        cloudCleanItem.size = cacheInfo.getSize();
        cloudCleanItem.haveNotCleaned = cacheInfo.getHaveNotCleaned();
        return cloudCleanItem;
    }

    /**
     * Uses the original size and file count rather than any cleaned values; the count is narrowed
     * to int the same way as in fromCacheInfo.
     */
    public static CloudCleanItem fromRubbishResult(SDcardRubbishResult sDcardRubbishResult, byte type, boolean fromCloud) {
        if (sDcardRubbishResult == null) {
            return null;
        }
        CloudCleanItem cloudCleanItem = new CloudCleanItem();
        cloudCleanItem.type = type;
        cloudCleanItem.id = sDcardRubbishResult.getSignId();
        cloudCleanItem.scanType = (byte) sDcardRubbishResult.getCleanType();
        cloudCleanItem.resultSource = sDcardRubbishResult.getResultSource();
        cloudCleanItem.haveNotCleaned = sDcardRubbishResult.getHaveNotCleaned();
        cloudCleanItem.fromCloud = fromCloud;
        cloudCleanItem.size = sDcardRubbishResult.getOriSize();
        cloudCleanItem.count = (int) sDcardRubbishResult.getOriFilesCount();
        return cloudCleanItem;
    }

    /**
     * A null first list or a null second list submits nothing, as do two empty lists. Items from
     * the second list come before items from the first.
     */
    public static void convertAndSubmit(List<JunkInfoBase> list, ArrayList<JunkInfoBase> arrayList, int countdownType) {
        if (list == null) {
            return;
        }
        if (arrayList != null && (!list.isEmpty() || !arrayList.isEmpty())) {
            // The step is reported before any filtering, so it is sent even when no item qualifies
            // later.
            CloudFacade.reportStep(6, (byte) 1, (byte) 2);

            list.size();
            arrayList.size();
            LinkedList<CloudCleanItem> linkedList = new LinkedList<>();
            for (JunkInfoBase junkInfoBase : arrayList) {
                if (junkInfoBase instanceof SDcardRubbishResult) {
                    SDcardRubbishResult sDcardRubbishResult = (SDcardRubbishResult) junkInfoBase;
                    // Only results of type 0 that came from the cloud engine are converted. A
                    // result with children contributes one item per child instead of itself.
                    if (!(sDcardRubbishResult == null || sDcardRubbishResult.getType() != 0 || !sDcardRubbishResult.getIsFromCloudEngine())) {
                        List<SDcardRubbishResult> rubbishResult = sDcardRubbishResult.getRubbishResult();
                        if (rubbishResult == null || rubbishResult.isEmpty()) {
                            CloudCleanItem fromRubbishResult = fromRubbishResult(sDcardRubbishResult, (byte) 1, true);
                            if (fromRubbishResult != null) {
                                linkedList.add(fromRubbishResult);
                            }
                        } else {
                            for (SDcardRubbishResult sDcardRubbishResult2 : rubbishResult) {
                                CloudCleanItem fromRubbishResult2 = fromRubbishResult(sDcardRubbishResult2, (byte) 1, true);
                                if (fromRubbishResult2 != null) {
                                    linkedList.add(fromRubbishResult2);
                                }
                            }
                        }
                    }
                }
            }
            for (JunkInfoBase junkInfoBase2 : list) {
                if (junkInfoBase2 instanceof SDcardRubbishResult) {
                    SDcardRubbishResult sDcardRubbishResult3 = (SDcardRubbishResult) junkInfoBase2;
                    if (!(sDcardRubbishResult3 == null || sDcardRubbishResult3.getType() != 0 || !sDcardRubbishResult3.getIsFromCloudEngine())) {
                        List<SDcardRubbishResult> rubbishResult2 = sDcardRubbishResult3.getRubbishResult();
                        if (rubbishResult2 == null || rubbishResult2.isEmpty()) {
                            CloudCleanItem fromRubbishResult3 = fromRubbishResult(sDcardRubbishResult3, (byte) 1, true);
                            if (fromRubbishResult3 != null) {
                                linkedList.add(fromRubbishResult3);
                            }
                        } else {
                            for (SDcardRubbishResult sDcardRubbishResult4 : rubbishResult2) {
                                CloudCleanItem fromRubbishResult4 = fromRubbishResult(sDcardRubbishResult4, (byte) 1, true);
                                if (fromRubbishResult4 != null) {
                                    linkedList.add(fromRubbishResult4);
                                }
                            }
                        }
                    }
                }
            }
            // Nothing is submitted when no result qualified, so the header is never built from an
            // empty list.
            if (linkedList.size() <= 0) {
                return;
            }
            CloudCleanItem cloudCleanItem = linkedList.getFirst();
            // The header counts the items plus the three framing entries; with 5 items the size is
            // 8, matching the final list length.
            int size = linkedList.size() + 3;
            byte haveNotCleaned = cloudCleanItem.haveNotCleaned;
            int type = 2;
            // The first item's haveNotCleaned picks the header type: 3 gives 0, 4 gives 3, 10 or
            // 11 gives 1, 20 or 21 keeps 2, and any other value gives 0.
            if (haveNotCleaned != 3) {
                if (haveNotCleaned == 4) {
                    type = 3;
                } else if (haveNotCleaned == 10 || haveNotCleaned == 11) {
                    type = 1;
                } else if (haveNotCleaned != 20 && haveNotCleaned != 21) {
                    type = 0;
                }
            } else {
                type = 0;
            }
            CloudCleanItem createHeader = CloudCleanItem.create((byte) 1, (byte) type, size, countdownType, haveNotCleaned);
            // The summary is built before the framing entries are inserted, so only the converted
            // items are passed to it.
            CloudCleanItem createSummary = CloudCleanItem.summarize(linkedList, createHeader, true);
            CloudCleanItem createFooter = CloudCleanItem.markSkipped(createHeader);
            // Adding the summary first and then the header puts the header at index 0 and the
            // summary at index 1; the footer goes last.
            linkedList.addFirst(createSummary);
            linkedList.addFirst(createHeader);
            linkedList.add(createFooter);
            CloudCleanPolicy cloudScanTask = CloudFacade.getScanTask();
            if (cloudScanTask != null) {
                cloudScanTask.applyPolicy(linkedList);
            }
        }
    }
}
