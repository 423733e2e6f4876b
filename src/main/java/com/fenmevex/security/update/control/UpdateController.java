/*
 * Turns update-flow events into calls on one registered UpdateCallback. The static send methods
 * post these events on the MonitorManager TYPE_LAST channel. reset() starts a fresh check and sets
 * running. The check ends when onEvent receives either a DatabaseUpdateTask result, which is kept
 * for start(), or a code such as MSG_CHECK_DONE, MSG_RETRY or MSG_CODE_FAIL, each of which clears
 * running. The flags checked, skipped and hasFailed are set by their own messages during the check
 * and decide which completion code those later messages report. setCallback must be called before
 * any event arrives, because every handler calls callback without a null test.
 */
package com.fenmevex.security.update.control;

import com.fenmevex.security.monitor.MonitorManager;
import com.fenmevex.security.update.UpdateCheck;
import com.fenmevex.security.update.UpdateTask;
import com.fenmevex.security.update.download.NetReqManager;
import com.fenmevex.security.update.zip.DatabaseUpdateTask;

public class UpdateController implements MonitorManager.MonitorListener {

	private UpdateCallback callback = null;
	/**
	 * True from reset() or start() until a result, error or completion message clears it; both
	 * methods throw while it is set.
	 */
	private boolean running = false;
	/**
	 * Set by MSG_SET_CHECKED; once true, MSG_RETRY no longer ends the check.
	 */
	private boolean checked = false;
	private boolean skipped = false; // set while a db update is pending; the check-done result then waits for it
	/**
	 * Set by MSG_SET_ERROR; it makes MSG_CHECK_DONE and MSG_CODE_FAIL report code 1 in place of
	 * their own codes.
	 */
	private boolean hasFailed = false;
	/**
	 * The task from the last successful check; start() needs it, and MSG_CODE_FAIL reports nothing
	 * while it is set.
	 */
	private DatabaseUpdateTask updateData = null;
	
	
	/**
	 * Message codes travel in the data slot of TYPE_LAST events; the codes from 10 up set check
	 * flags or choose a completion path.
	 */
	public static final int MSG_START = 1;
	public static final int MSG_RESULT = 2;
	public static final int MSG_FINISH = 3;
	public static final int MSG_ERROR = 4;
	public static final int MSG_RETRY = 10;
	public static final int MSG_SET_CHECKED = 11;
	public static final int MSG_CHECK_DONE = 12;
	public static final int MSG_SET_SKIPPED = 13;
	public static final int MSG_CODE_FAIL = 14;
	public static final int MSG_SET_ERROR = 17;
	
	
	
	
	public UpdateController() {
		// Registering for TYPE_LAST lets every instance hear what the static send methods
		// dispatch.
		MonitorManager.getInstance().addListener(MonitorManager.TYPE_LAST, this, MonitorManager.MASK_HIGH);
	}

	public static void sendStart() {
		MonitorManager.getInstance().dispatch(MonitorManager.TYPE_LAST, MSG_START, null);
	}
	
	public static void sendResult(UpdateTask arg) {
		// Sent as MSG_ERROR: onEvent calls onResult(0) when the task's error code is 0 and
		// onResult(1008) for any other code.
		MonitorManager.getInstance().dispatch(MonitorManager.TYPE_LAST, MSG_ERROR, arg);
	}
	
	public synchronized void start() {
		// reset() checks the same flag, so a download cannot start while a check or another
		// download is running.
		if (running)
			throw new RuntimeException("Update Is Already Running");	
		
		running = true;
		
		// updateData is filled only by a MSG_RESULT event carrying a DatabaseUpdateTask, so a
		// check must have completed first.
		if (updateData != null)
			updateData.startDataUpdate();
		else
			throw new RuntimeException("Need Update Check First");
	}
	
	public static void sendCode(Integer arg) {
		// The code goes in the data slot with no extra, which suits the flag-setting messages as
		// well as MSG_RETRY and MSG_CHECK_DONE.
		MonitorManager.getInstance().dispatch(MonitorManager.TYPE_LAST, arg, null);
	}
	
	public synchronized void reset() {
		if (running)
			throw new RuntimeException("Update Is Already Running");	
		
		// Clears the stored result and every flag of the previous check before forcing a new
		// network check, whose outcome comes back through onEvent.
		running = true;
		checked = false;
		skipped = false;
		updateData = null;
		hasFailed = false;
		
		NetReqManager.getInstance().forceCheck();
	}
	
	public static void sendCodeWithArg(Integer code, int arg) {
		// The int is boxed as the extra; MSG_CODE_FAIL reports it as the completion code when no
		// earlier failure was flagged.
		MonitorManager.getInstance().dispatch(MonitorManager.TYPE_LAST, code, arg);
	}
	
	public static void sendTask(DatabaseUpdateTask arg) {
		MonitorManager.getInstance().dispatch(MonitorManager.TYPE_LAST, MSG_RESULT, arg);
	}
	
	public static void sendTaskCode(int errorCode) {
		// The Integer extra makes onEvent report this code through onComplete with size 0 and no
		// version.
		MonitorManager.getInstance().dispatch(MonitorManager.TYPE_LAST, MSG_RESULT, errorCode);
	}
	
	public static void sendFinish(UpdateTask arg) {
		MonitorManager.getInstance().dispatch(MonitorManager.TYPE_LAST, MSG_FINISH, arg);
	}

	
	@Override
	public int onEvent(int what, Object data, Object extra) {
		
		
		if (what == MonitorManager.TYPE_LAST) {
			// The message code arrives in data and is unboxed for each comparison below.
			Integer oData = (Integer) data;
			
			if (oData == MSG_START) {
				callback.onStart();
			} else if (oData == MSG_RESULT) {
				// A task result ends the check with success: the task is stored for start(), and
				// its check result supplies the size and version.
				if (extra != null && extra instanceof DatabaseUpdateTask) {
					running = false;
					
					DatabaseUpdateTask task = (DatabaseUpdateTask) extra;
					updateData = task;
					
					UpdateCheck.UpdateCheckResult result = task.getTaskResult().getCheckResult();
					
					callback.onComplete(0, result.dataSize, result.dataUpdateVersion);
				} else if (extra != null && extra instanceof Integer) {
					
					running = false;
					Integer error = (Integer) extra;
					callback.onComplete(error, 0, null);
					
				}
			} else if (oData == MSG_FINISH) {
				callback.onStop();
			} else if (oData == MSG_ERROR) {
				
				// A task error code of 0 maps to result 0; every other code maps to 1008.
				UpdateTask task = (UpdateTask) extra;
				if (task.getErrorCode() == 0) {
					callback.onResult(0);
				} else {
					callback.onResult(1008);
				}
				
				running = false;
			}else if (oData == MSG_RETRY) {
				
				// Ignored once MSG_SET_CHECKED has arrived; before that it ends the check with
				// code 1005.
				if (!checked) {
					running = false;
					callback.onComplete(1005, 0, null);
				}
			} else if (oData == MSG_SET_CHECKED) {
				
				checked = true;
				
			} else if (oData == MSG_CHECK_DONE) {
				
				// While a database update is pending, MSG_RESULT reports the outcome instead;
				// otherwise the code is 1 after a flagged failure and 1006 without one.
				if (!skipped) {
					running = false;
					if (hasFailed) {
						callback.onComplete(1, 0, null);
					} else {
						callback.onComplete(1006, 0, null);
					}
					
				}
			} else if (oData == MSG_SET_SKIPPED) {
				skipped = true;
			} else if (oData == MSG_CODE_FAIL) {
				
				// Ignored once a task result is stored. Example: with no failure flagged and extra
				// 1002, this calls onComplete(1002, 0, null); a non-Integer extra gives 1007.
				if (updateData == null) {
					running = false;
					if (hasFailed) {
						callback.onComplete(1, 0, null);
					} else {
						if (extra != null && extra instanceof Integer) {
							Integer error = (Integer) extra;
							callback.onComplete(error, 0, null);
						} else {
							callback.onComplete(1007, 0, null);
						}
					}
				}
				
			} else if (oData == MSG_SET_ERROR) {
				hasFailed = true;
			}
			
		}
		
		// Every event returns the same value, whatever its type or code.
		return 1;
	}

	public void setCallback(UpdateCallback callback) {
		this.callback = callback;
	}
	
	public interface UpdateCallback {
		public void onResult(int result);
		
		public void onStart();
		public void onStop();
		
		public void onComplete(int result, long size, String version);
	}
}
