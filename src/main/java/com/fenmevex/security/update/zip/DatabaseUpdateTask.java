/*
 * Drives the database part of an update across two MonitorManager channels. A server config map
 * arriving on TYPE_SLOT_9 is compared with the local version. If the server version is newer, it
 * tells UpdateController that an update is pending and starts check task 5; otherwise it flags a
 * failure. The check result arrives on TYPE_SLOT_5, fills an UpdateTask with the data ini contents
 * and hands this object to UpdateController, which later calls startDataUpdate to run that task.
 * Completion of that run also comes back on TYPE_SLOT_5 and is only logged.
 */
package com.fenmevex.security.update.zip;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.monitor.MonitorManager;
import com.fenmevex.security.update.UpdateCheck;
import com.fenmevex.security.update.UpdateLogger;
import com.fenmevex.security.update.UpdateManager;
import com.fenmevex.security.update.UpdateTask;
import com.fenmevex.security.update.VersionUtils;
import com.fenmevex.security.update.control.UpdateController;
import com.fenmevex.security.update.download.NetLog;

import androidx.collection.ArrayMap;

public class DatabaseUpdateTask extends AbstractTask {

	private UpdateTask updateData = null;
	/**
	 * Set only after a check reports a nonzero data size; UpdateController reads its check result
	 * when this task is reported.
	 */
	private UpdateCheck taskResult;
	
	/**
	 * Adds TYPE_SLOT_5 to the TYPE_SLOT_9 registration made by the base constructor, so one
	 * instance handles both the config events and the task events.
	 */
	public DatabaseUpdateTask() {
		MonitorManager.getInstance().addListener(MonitorManager.TYPE_SLOT_5, this, MonitorManager.MASK_HIGH);
	}
	
	public void startDataUpdate() {
    	UpdateLogger.getInstance().logDbUpdate(" itemDBDataReq  updatedata started ");
		// updateData is created only once a check has reported data, so this call must come after
		// that report.
		UpdateManager.getInstance().startTask(updateData);
	}
	
	public UpdateCheck getTaskResult() {
		return taskResult;
	}
	
	@Override
	public int onEvent(int what, Object data, Object extra) {
		
		if (what == MonitorManager.TYPE_SLOT_9 && data != null && data instanceof ArrayMap) {
			NetLog.getInstance().log("ItemDbDataReqVersion + type = TYPE_CLOUD_DATA_VERSION_INDEX");
			
			String serverDbDataVer = null;
			// Stays -1 when the map holds no version or an empty one, which leads to the failure
			// branch. A positive comparison, where the server version ranks above the local one,
			// starts a check; equal versions flag an error.
			int nResult = -1;
			serverDbDataVer = (String) ((ArrayMap) data).get(ConfigKeys.KEY_UP_DATABASE);
			String localDataVer = null;
			if (serverDbDataVer != null && serverDbDataVer.length() > 0) {
				localDataVer = getVersion();
				
				NetLog.getInstance().log("need update db from current = "
						+ localDataVer + " to target version = "
						+ serverDbDataVer);
				
				nResult = VersionUtils.compareVersion(serverDbDataVer, localDataVer);
			} 
			
			if (nResult > 0) {
				XiaomiSecurityApplication.getInstance().getApplicationContext();
				NetLog.getInstance().log(" nResult > 0 need update db from current = "
						+ localDataVer + " to target version = "
						+ serverDbDataVer);
				
				// Sent before the check starts, so that a MSG_CHECK_DONE does not end the
				// controller's check before this task reports its result.
				UpdateController.sendCode(UpdateController.MSG_SET_SKIPPED);
				
				// 5: database check task
				UpdateManager.getInstance().startTask(new UpdateCheck(5));
				
			} else {
				UpdateController.sendCode(UpdateController.MSG_SET_ERROR);
			}
		}
		
		if (what == MonitorManager.TYPE_SLOT_5) {
			// Events for the running update task carry that task as the extra and are matched by
			// identity.
			if (extra == updateData) {
				// Only status 8 with no error is logged as finished; any error code logs the
				// result whatever the status.
				if (updateData.getStatus() == 8 && updateData.getErrorCode() == 0) {
					// data update is ok
					UpdateLogger.getInstance().logDbUpdate("---finished  db update----");
					updateData.logUpdateResult();
				}
				
				if (updateData.getErrorCode() != 0) {
					updateData.logUpdateResult();
				}
				
			} else if (((Integer)data) == 5) {
				
				// A data value of 5 marks the result of the check task started above.
				UpdateLogger.getInstance().logDbUpdate(" check finished ");
				UpdateCheck result = (UpdateCheck) extra;
				// Returns without telling UpdateController when the check did not reach status 2
				// or ended with an error.
				if (result.getStatus() != 2) {
					UpdateLogger.getInstance().logDbUpdate(" != UpdateTask.STATE_CHECK_END  ");
					return 1;
				} else if (result.getErrorCode() != 0) {
					UpdateLogger.getInstance().logDbUpdate(" != UpdateTask.ERROR_SUCCESS error = " + result.getErrorCode());
					return 1;
				}
				// A zero data size means there is nothing to download; it is flagged as a failure
				// and no task is reported.
				if (result.getCheckResult().dataSize != 0) {
					
					// The UpdateTask is created once and then reused, so later events from it
					// still pass the identity test above.
					if (updateData == null) {
						UpdateLogger.getInstance().logDbUpdate(" mUpdateData == null, create updatedata ");
						updateData = new UpdateTask();
					}
					
					updateData.setData(result.getDataVersionIni(),
							result.getDataInfoIni());
					
					// everything is ready, just report at now
					taskResult = result;
					// Reports this object rather than updateData, so the controller can later call
					// startDataUpdate on it.
					UpdateController.sendTask(this);
					
				} else {
					UpdateLogger.getInstance().logDbUpdate(" ItemDbDataReqVer result.dataSize == 0 ");
					UpdateController.sendCode(UpdateController.MSG_SET_ERROR);
				}
				
				return 0;

			}
			
			return 0;
		}
		
		return 0;
	}
	
	public String getVersion() {
		return UpdateManager.getInstance().getCurrentVersion();
	}

	@Override
	public void logMessage(String msg) {
	}
}
