/*
 * Runnable that performs one ContentResolver query with the arguments fixed at construction. It
 * appends the resulting cursor to a list shared with its creator, so the query can run on another
 * thread while the caller collects results from that list.
 */
package com.valvitia.junk.util;

import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayList;

class QueryTask implements Runnable {
    final ResolverQueryRunner resolverHolder;
    final Uri uri;
    final String[] columnNames;
    final String selection;
    final String[] selectionData;
    final String order;
    final ArrayList queriedCursors;
    final long startTime;


    QueryTask(ResolverQueryRunner resolverHolder, Uri uri, String[] columnNames,
                     String selection, String[] selectionData, String order, ArrayList queriedCursors,
                     long startTime) {
        this.resolverHolder = resolverHolder;
        this.uri = uri;
        this.columnNames = columnNames;
        this.selection = selection;
        this.selectionData = selectionData;
        this.order = order;
        this.queriedCursors = queriedCursors;
        this.startTime = startTime;
    }


    @Override
    public void run() {
        SystemClock.uptimeMillis();
        // Whatever query returns, null included, is appended. If the query throws, the trace is
        // printed and nothing is added, so the list can end up shorter than the number of tasks
        // run.
        try {
            Cursor cursor = resolverHolder.resolver.query(uri, columnNames,
                    selection, selectionData, order);
            queriedCursors.add(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SystemClock.uptimeMillis();
    }
}
