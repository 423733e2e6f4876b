/*
 * Checks a remote server for a newer data version and builds an UpdateCheckResult that lists the
 * files to download. run() resets the error code and calls runUpdateCheck. runUpdateCheck fetches
 * the version ini and, when its data version is newer, the info ini, both through downloadIni.
 * prepareUpdate then compares each listed file's version with the local one and collects URLs, ids
 * and sizes. The parsed ini files live in static fields shared by every instance, so one check can
 * reuse an info ini fetched by an earlier check. Failures are recorded with setErrorCode and
 * reported through UpdateController when run finishes.
 */
package com.fenmevex.security.update;

import android.text.TextUtils;

import com.fenmevex.security.AppInfo;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.control.UpdateController;
import com.xiaomi.device.RequestUrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateCheck extends BaseUpdateTask {
	/**
	 * Static, so the parsed ini files outlive each instance and each run. A successful info
	 * download replaces dataVersionIni and dataInfoIni together, keeping them a matched pair.
	 */
	private static ConfigData dataVersionIni;
	private static ConfigData dataInfoIni;
	private static ConfigData packageIni;
	private static ConfigData cachedIni;
	private UpdateCheckResult checkResult;
	/**
	 * Mode passed at construction. runUpdateCheck performs the data check only for modes 3 and 5.
	 */
	private int updateMode;
	
	public UpdateCheck(int aftrflag) {
		super(aftrflag);
		updateMode = aftrflag;
	}
	
	private void runUpdateCheck() {
		boolean packageneedupdate = false;
		int updateDataSwitch = 0;
		// Cleared first, so a failed run leaves getCheckResult returning null rather than an older
		// result.
		checkResult = null;
		try
		{
			// A pending package update takes priority. When checkPackageStatus is true the data
			// check is skipped and the finally block reports update type 5.
			UpdateManager mgr = UpdateManager.getInstance();
			
			// 先看package要不要更新
			if (checkPackageStatus(mgr.getPackageName()))
			{
				packageneedupdate = true;
			} else {
				String UrlRoot = mgr.getUrlRoot();
				UpdateLogger.getInstance().logDbUpdate("--- urlRoot: " + UrlRoot);
				
				int flag = updateMode;
				// Only modes 3 and 5 satisfy this. For example, mode 1 fails on 1 != flag, and
				// modes 2 and 4 fail the same way. Other modes go straight to prepareUpdate with
				// switch 0.
				if (2 != flag && 1 != flag && 4 != flag && (1 == flag || 3 == flag || 5 == flag)) {
					UpdateLogger.getInstance().logDbUpdate("--- auto check for db ----");
					
					// load data_switch & version_data.ini
					FilePaths.FileInfo item = new FilePaths.FileInfo();
					item.reset();
					item.path = mgr.getIniBase() + RequestUrlBuilder.plainUrl();
					// With cacheIt false the version ini is always downloaded fresh instead of
					// being taken from the cache.
					ConfigData versionIni = downloadIni(UrlRoot, item, false);
					UpdateLogger.getInstance().logDbUpdate("--- after version_data.ini download 111----");
					if (versionIni == null) {
						UpdateLogger.getInstance().logDbUpdate("dataVersionIni == null");
						// Returning still runs the finally block. downloadIni sets a nonzero error
						// code on every null return, so prepareUpdate is skipped.
						return;
					}
					String updateDataVersion;
					
					updateDataVersion = mgr.getDataVersion();
					updateDataSwitch = FilePaths.parseSwitch(versionIni.getValue("version", "data_switch"));
					UpdateLogger.getInstance().logDbUpdate("update data module  the updateDataSwitch = "+ updateDataSwitch);
					
					// When the data version is not newer, only the fresh version ini is kept.
					// prepareUpdate still runs in the finally block, reaches the same answer, and
					// leaves the result without file lists.
					if (!BaseUpdateTask.needToUpdate(versionIni, "data", updateDataVersion)) {
						dataVersionIni = versionIni;
						return;
					}
					
					// load data_info.ini
					if(dataVersionIni != null && dataVersionIni.isSameVersion(versionIni)){
						// 已有相同版本，不需要再次下載data_info.ini
					} else {
						// The info ini is fetched only when the stored version ini differs from
						// this one. Otherwise the static dataInfoIni from an earlier check is
						// reused. The item is reloaded from the version ini's info section.
						item.readFrom(versionIni, "info");
						ConfigData infoIni = downloadIni(UrlRoot, item, true);
						UpdateLogger.getInstance().logDbUpdate("--- after data_info.ini download 222----");
						if (infoIni == null) {
							UpdateLogger.getInstance().logDbUpdate(" UpdateCheck dataInfoIni == null");
							return;
						}
						// Both statics are assigned only after the info ini parsed, so a failed
						// info download keeps the previous pair intact.
						dataVersionIni = versionIni;
						dataInfoIni = infoIni;
						UpdateLogger.getInstance().logDbUpdate("mDataInfoIni: " + dataInfoIni.toString());
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any unexpected exception maps to 3001, which also stops the finally block from
			// calling prepareUpdate.
			setErrorCode(3001);
		}
		finally
		{
			// 升级apk时类型为5，否则为0
			if (0 == getErrorCode()) {
				// Runs after the early returns too, so every error-free path ends with a result.
				prepareUpdate(packageneedupdate ? 5 : 0, updateDataSwitch);
			} else {
				UpdateLogger.getInstance().logDbUpdate(" updatecheck error = " + getErrorCode());
			}
		}		
	}
	
	/*
	 * run()执行完成后调用该方法获取检查版本反馈信息
	 * */
	public UpdateCheckResult getCheckResult()
	{
		return checkResult;
	}	
	
	public ConfigData getCachedIni() {
		return cachedIni;
	}
		
	public ConfigData getPackageIni() {
		return packageIni;
	}	
	
	public ConfigData getDataVersionIni() {
		return dataVersionIni;
	}	

	public ConfigData getDataInfoIni() {
		return dataInfoIni;
	}	

	@Override
	public void run() {
		// Reset before each run because runUpdateCheck builds a result only when the code is still
		// 0.
		setErrorCode(0);
		updateStatus(1);
		runUpdateCheck();
		updateStatus(2);
		// The final error code, 0 on success, is sent with MSG_CODE_FAIL after the status moves to
		// 2.
		UpdateController.sendCodeWithArg(UpdateController.MSG_CODE_FAIL, getErrorCode());
	}		

	/**
	 * Downloads urlRoot + item.path into a cache file named by the md5 of that URL. The file is
	 * parsed directly, or from its first zip entry when item.compressed is set. On failure it
	 * returns null after setting 3003 (unparsable), 3004 (empty zip), 3009 (md5 mismatch), 3001
	 * (exception) or the fetch error.
	 */
	private ConfigData downloadIni(String urlRoot, FilePaths.FileInfo item, boolean cacheIt) {
		ConfigData ret = null;
		
		try {
			UpdateLogger.getInstance().logDbUpdate(" UpdateCheck downloadIni start...");
			UpdateLogger.getInstance().logDbUpdate(" urlRoot: " + urlRoot);
			
			DownloadCache cache = DownloadCache.getInstance();
			String plainUrl = urlRoot + item.path;
			String id = cache.md5(plainUrl);
			UpdateLogger.getInstance().logDbUpdate(" id: " + id);
			
			String downPath = cache.getCachePath(id);
			UpdateLogger.getInstance().logDbUpdate(" downPath: " + downPath);
			
			UpdateLogger.getInstance().logDbUpdate(" useCache: " + cacheIt + "; hasCache = " + (!cache.isValidFile(id, item.size, item.md5)));
			// A cached copy is reused only when the caller allows it and the cache validates it
			// against the item's size and md5. Otherwise downPath is overwritten.
			if(cacheIt && cache.isValidFile(id, item.size, item.md5)) {
				// Uses cached file. Don't do anything.
			} else {
				UpdateLogger.getInstance().logDbUpdate(" if useCache start...");
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(downPath);
					UrlNotifyWriter notifyWriter = new UrlNotifyWriter(this, output);
					UpdateLogger.getInstance().logDbUpdate(" urlDownload before");
					int errorcode = fetchUrl(urlRoot + item.path, item, notifyWriter);
					UpdateLogger.getInstance().logDbUpdate(" urlDownload after");
					if(errorcode != 0) {
						UpdateLogger.getInstance().logDbUpdate(" urlDownload failed...");
						setErrorCode(errorcode);
						return ret;
					}
				} catch(Exception e) {
					UpdateLogger.getInstance().logDbUpdate(" catch exception :" + e.toString());
				} finally {
					if (output != null) {
						output.close();
					}
				}
			}
			
			UpdateLogger.getInstance().logDbUpdate(" item.compressed = " + item.compressed);			
			if(!item.compressed) {
				ConfigData inf = new ConfigData();
                File file = new File(downPath);
				if(inf.loadFile(file) == true) {
					ret = inf;
				} else {
					setErrorCode(3003);
					UpdateLogger.getInstance().logDbUpdate(" ERROR_INVALID_INF_2");
					return ret;
				}
			} else {				
				ZipFile zipFile = null;
				InputStream input = null;
				try {
					zipFile = new ZipFile(downPath);
					UpdateLogger.getInstance().logDbUpdate(" downPath: " + downPath);
					Enumeration<? extends ZipEntry> entryEnum = zipFile.entries();
					// Only the first zip entry is read, and any later entries are ignored.
					if (entryEnum.hasMoreElements()) {
						ZipEntry entry = entryEnum.nextElement();
						input = zipFile.getInputStream(entry);
					} else {
						setErrorCode(3004);
						UpdateLogger.getInstance().logDbUpdate(" ERROR_INVALID_ZIP");
						return ret; // Invalid ZIP
					}
					
					MessageDigest md5 = null;
					// The md5 is checked against the uncompressed entry bytes, and only when the
					// item carries an md5.
					if(!StringUtils.isEmpty(item.md5)) {
						md5 = MessageDigest.getInstance("MD5");
						UpdateLogger.getInstance().logDbUpdate("md5: " + md5);
					}
					
					int bytes;
					byte[] buffer = new byte[4096];
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					do {
						bytes = input.read(buffer, 0, 4096);
						UpdateLogger.getInstance().logDbUpdate(" bytes:" + bytes);
						
						// read returns -1 at the end of the entry, and a zero-length read is also
						// treated as the end.
						if(bytes > 0) {
							output.write(buffer, 0, bytes);
						} else {
							break;
						}
						
						if(md5 != null) {
							md5.update(buffer, 0, bytes);
						}
					} while(true);
										
	        		if(md5 != null) {
	        			String md5String = StringUtils.toHex(md5.digest());
	        			UpdateLogger.getInstance().logDbUpdate(" md5String=" + md5String);
	        			// Hex digests are compared ignoring case, so an upper-case md5 in the ini
	        			// still matches.
	        			if(md5String.compareToIgnoreCase(item.md5) != 0) {
							setErrorCode(3009);
							UpdateLogger.getInstance().logDbUpdate(" ERROR_MD5_MISMATCH");
							return ret;
	        			}
	        		}
					
					ConfigData inf = new ConfigData();
					if(inf.load(output.toByteArray()) == true) {
						ret = inf;
					} else {
						setErrorCode(3003);
						UpdateLogger.getInstance().logDbUpdate(" ERROR_INVALID_INF_1");
						return ret;
					}
				} finally {
					// Closing here releases the entry stream and the zip on the early error
					// returns as well.
					if (input != null) {
						input.close();
					}
					if (zipFile != null) {
						zipFile.close();
					}
				}
			}
			// ret is non-null here because every failed parse has already returned.
			UpdateLogger.getInstance().logDbUpdate("ini :" + ret.toString());
		} catch(Exception e) {
			setErrorCode(3001);
			return null;
		}
		
		return ret;
	}
	
	/**
	 * Filled by prepareUpdate. downloadUrls, fileIds and fileSizes are parallel lists with one
	 * file per index, and dataSize is the sum of fileSizes.
	 */
	static public class UpdateCheckResult
	{
		public String cacheKey;
		/**
		 * 5 when a package update is pending, otherwise 0.
		 */
		public int updateType = 0;
		public int dataSize;
		public String cacheVersion;
		public String dataUpdateVersion;
		public ArrayList downloadUrls;
		public ArrayList fileIds;
		public ArrayList fileSizes;
		public String description;
		public int flag;
	}
			
	private void prepareUpdate(int type, int updatedataswitch) {
		try {
			// Built in a local and stored in the field only at the end, so an exception leaves
			// getCheckResult null.
			UpdateCheckResult checkResult = new UpdateCheckResult();
			checkResult.dataSize = 0;
			UpdateManager mgr = UpdateManager.getInstance();
			boolean reqUpdate = false;
			
			// The data_switch value from the version ini must allow data updates before any file
			// is considered.
			if(!BaseUpdateTask.canUpdateData(updatedataswitch)) {
				UpdateLogger.getInstance().logDbUpdate(" canUpdateData return false");
				reqUpdate = false;
			} else {
				String updateDataVersion;
				
				updateDataVersion = mgr.getDataVersion();
				// Uses the static dataVersionIni, which can come from an earlier run when this run
				// skipped the data check.
				reqUpdate = BaseUpdateTask.needToUpdate(dataVersionIni, "data", updateDataVersion);
				if (!reqUpdate) {
					UpdateLogger.getInstance().logDbUpdate(" needToUpdate return false");
				}
			}
			
			if (reqUpdate) {										
				UpdateLogger.getInstance().logDbUpdate(" needToUpdate return true");				
				String dataVersion;
				checkResult.downloadUrls = new ArrayList();
				checkResult.fileIds = new ArrayList();
				checkResult.fileSizes = new ArrayList();
				int versionCode = AppInfo.getVersionCode(XiaomiSecurityApplication.getInstance().getApplicationContext());
                                                        
				// A key counts only if the manager knows it as a file id. The file is kept only
				// when the app meets its minimum version code, the ini version is newer than the
				// local one, and its branch has a size.
				for (String fileId : dataVersionIni.getKeys("version")) {
					UpdateLogger.getInstance().logDbUpdate("filedId : " + fileId);
					if(!mgr.hasFileId(fileId)) {
						UpdateLogger.getInstance().logDbUpdate(" updateMgr did not have the  " + fileId);
						continue;
					}
					
					String minverCodeString = dataVersionIni.getValue("version", fileId + "_minvercode");
					UpdateLogger.getInstance().logDbUpdate(" updateMgr minVersionCodeString =" +minverCodeString);
					// -1 means no minimum, so a missing or non-numeric _minvercode lets any app
					// pass. Example: _minvercode 120 with app version code 118 gives 118 < 120, so
					// the file is skipped.
					int versionCode_Reqived = -1;
					if (minverCodeString != null){
						try {
								versionCode_Reqived = Integer.parseInt(minverCodeString);
								UpdateLogger.getInstance().logDbUpdate(" updateMgr minVersionCode =" + versionCode_Reqived);
							} catch (NumberFormatException e) {
								UpdateLogger.getInstance().logDbUpdate(" updateMgr NumberFormatException");
								}
						}

					UpdateLogger.getInstance().logDbUpdate(" updateMgr nowVersionCode =" + versionCode + "; minVersionCode = " + versionCode_Reqived);
					if (versionCode < versionCode_Reqived ) {
						continue;}
										
					String localVersion = mgr.getLocalVersion(fileId);
					UpdateLogger.getInstance().logDbUpdate(" updateMgr localVersion =" +localVersion);
					String updateVersion = dataVersionIni.getValue("version", fileId);
					UpdateLogger.getInstance().logDbUpdate(" updateMgr updateVersion =" + updateVersion);
					if(VersionUtils.compareVersion(updateVersion, localVersion) <= 0) {
						UpdateLogger.getInstance().logDbUpdate(" updateMgr VersionUtils.compare(updateVersion, localVersion) <= 0");
						continue;		}					
					
					// The info ini section is chosen by file id and installed version, so size
					// describes the download for what is installed.
					String itemName = FilePaths.getBranch(dataInfoIni, fileId, mgr.getLocalVersion(fileId));
					UpdateLogger.getInstance().logDbUpdate(" updateMgr branch =" + itemName);
					
					String strFileSize = dataInfoIni.getValue(itemName, "size");
					UpdateLogger.getInstance().logDbUpdate(" updateMgr fileSize =" + strFileSize);
					if(TextUtils.isEmpty(strFileSize)) {	
						UpdateLogger.getInstance().logDbUpdate(" updateMgr fileSize ==null");
						continue;
					}
					// A non-numeric size throws here, which aborts the whole result with 3003.
					int size = Integer.parseInt(strFileSize);					
					UpdateLogger.getInstance().logDbUpdate(" updateMgr size =" + size);
					// Example: two files of sizes 1200 and 800 give dataSize 2000 and two entries
					// in each list.
					checkResult.dataSize += size;					
				
					checkResult.downloadUrls.add(mgr.getDownloadUrl(fileId));
					checkResult.fileIds.add(fileId);
					checkResult.fileSizes.add(size);	
					
					UpdateLogger.getInstance().logDbUpdate(" updateMgr checkResult.dataSize =" +checkResult.dataSize);
				}
				
				// read data_version
				dataVersion = dataVersionIni.getValue("version", "data");
				UpdateLogger.getInstance().logDbUpdate(" updateMgr dataUpdateVersion =" + dataVersion);
				
				// A newer data version with nothing to download is stored locally at once, so the
				// next check compares against it.
				if (checkResult.dataSize == 0)							
                {
                  UpdateLogger.getInstance().logDbUpdate(" checkResult.dataSize == 0 ");
                  mgr.setDataVersion(dataVersion);
                }

				checkResult.cacheVersion = dataVersion;
				checkResult.dataUpdateVersion = dataVersion;
				checkResult.description = dataInfoIni.getValue("global", "description");
			
			}

			// Recorded even when no data update is required.
			checkResult.updateType = type;
			this.checkResult = checkResult;
		} catch(Exception e) {
			setErrorCode(3003);
		}
	}		
	
	/**
	 * True only when packageIni is loaded and FilePaths reports status 5 for the package. Without
	 * packageIni it is false.
	 */
	private static boolean checkPackageStatus(String packageName) {
		boolean ret = false;
		
		boolean available = false;		
		if(packageIni != null) {
			if(FilePaths.checkStatus(packageIni, packageName) == 5) {
				available = true;
			}
		}
		ret = available;
		
		return ret;
	}	


}
