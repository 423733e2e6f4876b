/*
 * Moves a running WorkManager job into the foreground on a background thread and reports the
 * outcome through a future. It reads the job's state from the work database, has the foreground
 * processor start foreground for the job, then starts the system foreground dispatcher service
 * with an intent that carries the foreground info. Every failure, including a job that has already
 * finished, completes the future exceptionally instead of being thrown.
 */
package app.foreground;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.work.ForegroundInfo;
import androidx.work.ForegroundUpdater;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.foreground.ForegroundProcessor;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ForegroundServiceUpdater implements ForegroundUpdater {

    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");

    final ForegroundProcessor foregroundProcessor;

    final WorkSpecDao workSpecDao;

    private final TaskExecutor taskExecutor;

    public ForegroundServiceUpdater(
            @NonNull WorkDatabase workDatabase,
            @NonNull ForegroundProcessor foregroundProcessor,
            @NonNull TaskExecutor taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        // Only the WorkSpec DAO is kept from the database, for state lookups.
        workSpecDao = workDatabase.workSpecDao();
    }

    @Override
    @NonNull
    public ListenableFuture<Void> setForegroundAsync(
            @NonNull final Context context,
            @NonNull final UUID id,
            @NonNull final ForegroundInfo foregroundInfo) {
        final SettableFuture<Void> future = SettableFuture.create();
        taskExecutor.executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A future cancelled before the task runs skips the lookup and the
                            // service start.
                            if (!future.isCancelled()) {
                                String workSpecId = id.toString();
                                WorkInfo.State state = workSpecDao.getState(workSpecId);
                                // A null state means no such job is stored, and a finished state
                                // means the worker has already returned its Result; either case
                                // fails the future.
                                if (state == null || state.isFinished()) {
                                    throw new IllegalStateException(
                                        "Calls to setForegroundAsync() must complete before a "
                                                + "ListenableWorker signals completion of work by "
                                                + "returning an instance of Result.");
                                }
                                // The processor is told first, then the dispatcher service is
                                // started with the same id and info.
                                foregroundProcessor.startForeground(workSpecId, foregroundInfo);
                                Intent intent

                                        = SystemForegroundDispatcher.createStartForegroundIntent(context, workSpecId, foregroundInfo);
                                context.startService(intent);
                            }
                            future.set(null);
                        } catch (Throwable throwable) {
                            future.setException(throwable);
                        }
                    }
                }
        );
        return future;
    }
}
