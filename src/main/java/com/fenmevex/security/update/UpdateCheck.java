package com.fenmevex.security.update;

import android.text.TextUtils;

import com.fenmevex.security.AppInfo;
import com.fenmevex.security.XiaomiSecurityApplication;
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

public class UpdateCheck extends UpdateTask2 {
	private static ConfigData dataVersionIni;
	private static ConfigData dataInfoIni;
	private static ConfigData packageIni;
	private static ConfigData cachedIni;
	private UpdateCheckResult checkResult;
	private int updateMode;
	
	public UpdateCheck(int aftrflag) {
		super(aftrflag);
		updateMode = aftrflag;
	}
	
	private void runUpdateCheck() {
		boolean packageneedupdate = false;
		int updateDataSwitch = 0;
		checkResult = null;
		try
		{
			UpdateManager mgr = UpdateManager.getInstance();
			
			// 先看package要不要更新
			if (checkPackageStatus(mgr.getPackageName()))
			{
				packageneedupdate = true;
			} else {
				String UrlRoot = mgr.getUrlRoot();
				LogUtils.getInstance().d("--- urlRoot: " + UrlRoot);
				
				int flag = updateMode;
				if (2 != flag && 1 != flag && 4 != flag && (1 == flag || 3 == flag || 5 == flag)) {
					LogUtils.getInstance().d("--- auto check for db ----");
					
					// load data_switch & version_data.ini
					FilePaths.FileInfo item = new FilePaths.FileInfo();
					item.reset();
					item.path = mgr.getIniBase() + RequestUrlBuilder.plainUrl();
					ConfigData versionIni = downloadIni(UrlRoot, item, false);
					LogUtils.getInstance().d("--- after version_data.ini download 111----");
					if (versionIni == null) {
						LogUtils.getInstance().d("dataVersionIni == null");
						return;
					}
					String updateDataVersion;
					
					updateDataVersion = mgr.getDataVersion();
					updateDataSwitch = FilePaths.parseSwitch(versionIni.getValue("version", "data_switch"));
					LogUtils.getInstance().d("update data module  the updateDataSwitch = "+ updateDataSwitch);
					
					if (!UpdateTask2.needToUpdate(versionIni, "data", updateDataVersion)) {
						dataVersionIni = versionIni;
						return;
					}
					
					// load data_info.ini
					if(dataVersionIni != null && dataVersionIni.isSameVersion(versionIni)){
						// 已有相同版本，不需要再次下載data_info.ini
					} else {
						item.readFrom(versionIni, "info");
						ConfigData infoIni = downloadIni(UrlRoot, item, true);
						LogUtils.getInstance().d("--- after data_info.ini download 222----");
						if (infoIni == null) {
							LogUtils.getInstance().d(" UpdateCheck dataInfoIni == null");
							return;
						}
						dataVersionIni = versionIni;
						dataInfoIni = infoIni;
						LogUtils.getInstance().d("mDataInfoIni: " + dataInfoIni.toString());
					}
				}
			}
		}
		catch (Exception e)
		{
			setErrorCode(3001);
		}
		finally
		{
			// 升级apk时类型为5，否则为0
			if (0 == getErrorCode()) {
				prepareUpdate(packageneedupdate ? 5 : 0, updateDataSwitch);
			} else {
				LogUtils.getInstance().d(" updatecheck error = " + getErrorCode());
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
		setErrorCode(0);
		sendCode(1);
		runUpdateCheck();
		sendCode(2);
		UpdateController.Notifier.sendCodeWithArg(14, getErrorCode());
	}		

	private ConfigData downloadIni(String urlRoot, FilePaths.FileInfo item, boolean cacheIt) {
		ConfigData ret = null;
		
		try {
			LogUtils.getInstance().d(" UpdateCheck downloadIni start...");
			LogUtils.getInstance().d(" urlRoot: " + urlRoot);
			
			DownloadCache cache = DownloadCache.getInstance();
			String plainUrl = urlRoot + item.path;
			String id = cache.md5(plainUrl);
			LogUtils.getInstance().d(" id: " + id);
			
			String downPath = cache.getCachePath(id);
			LogUtils.getInstance().d(" downPath: " + downPath);
			
			LogUtils.getInstance().d(" useCache: " + cacheIt + "; hasCache = " + (!cache.isValidFile(id, item.version, item.branch)));
			if(cacheIt && cache.isValidFile(id, item.version, item.branch)) {
				// Uses cached file. Don't do anything.
			} else {
				LogUtils.getInstance().d(" if useCache start...");
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(downPath);
					UrlNotifyWriter notifyWriter = new UrlNotifyWriter(this, output);
					LogUtils.getInstance().d(" urlDownload before");
					int errorcode = urlDownload(urlRoot, item, notifyWriter);
					LogUtils.getInstance().d(" urlDownload after");
					if(errorcode != 0) {
						LogUtils.getInstance().d(" urlDownload failed...");
						setErrorCode(errorcode);
						return ret;
					}
				} catch(Exception e) {
					LogUtils.getInstance().d(" catch exception :" + e.toString());
				} finally {
					if (output != null) {
						output.close();
					}
				}
			}
			
			LogUtils.getInstance().d(" item.compressed = " + item.compressed);			
			if(!item.compressed) {
				ConfigData inf = new ConfigData();
                File file = new File(downPath);
				if(inf.loadFile(file) == true) {
					ret = inf;
				} else {
					setErrorCode(3003);
					LogUtils.getInstance().d(" ERROR_INVALID_INF_2");
					return ret;
				}
			} else {				
				ZipFile zipFile = null;
				InputStream input = null;
				try {
					zipFile = new ZipFile(downPath);
					LogUtils.getInstance().d(" downPath: " + downPath);
					Enumeration<? extends ZipEntry> entryEnum = zipFile.entries();
					if (entryEnum.hasMoreElements()) {
						ZipEntry entry = entryEnum.nextElement();
						input = zipFile.getInputStream(entry);
					} else {
						setErrorCode(3004);
						LogUtils.getInstance().d(" ERROR_INVALID_ZIP");
						return ret; // Invalid ZIP
					}
					
					MessageDigest md5 = null;
					if(!StringUtils.isEmpty(item.md5)) {
						md5 = MessageDigest.getInstance("MD5");
						LogUtils.getInstance().d("md5: " + md5);
					}
					
					int bytes;
					byte[] buffer = new byte[4096];
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					do {
						bytes = input.read(buffer, 0, 4096);
						LogUtils.getInstance().d(" bytes:" + bytes);
						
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
	        			LogUtils.getInstance().d(" md5String=" + md5String);
	        			if(md5String.compareToIgnoreCase(item.md5) != 0) {
							setErrorCode(3009);
							LogUtils.getInstance().d(" ERROR_MD5_MISMATCH");
							return ret;
	        			}
	        		}
					
					ConfigData inf = new ConfigData();
					if(inf.load(output.toByteArray()) == true) {
						ret = inf;
					} else {
						setErrorCode(3003);
						LogUtils.getInstance().d(" ERROR_INVALID_INF_1");
						return ret;
					}
				} finally {
					if (input != null) {
						input.close();
					}
					if (zipFile != null) {
						zipFile.close();
					}
				}
			}
			LogUtils.getInstance().d("ini :" + ret.toString());
		} catch(Exception e) {
			setErrorCode(3001);
			return null;
		}
		
		return ret;
	}
	
	static public class UpdateCheckResult
	{
		public String cacheKey;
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
			UpdateCheckResult checkResult = new UpdateCheckResult();
			checkResult.dataSize = 0;
			UpdateManager mgr = UpdateManager.getInstance();
			boolean reqUpdate = false;
			
			if(!UpdateTask2.canUpdateData(updatedataswitch)) {
				LogUtils.getInstance().d(" canUpdateData return false");
				reqUpdate = false;
			} else {
				String updateDataVersion;
				
				updateDataVersion = mgr.getDataVersion();
				reqUpdate = UpdateTask2.needToUpdate(dataVersionIni, "data", updateDataVersion);
				if (!reqUpdate) {
					LogUtils.getInstance().d(" needToUpdate return false");
				}
			}
			
			if (reqUpdate) {										
				LogUtils.getInstance().d(" needToUpdate return true");				
				String dataVersion;
				checkResult.downloadUrls = new ArrayList();
				checkResult.fileIds = new ArrayList();
				checkResult.fileSizes = new ArrayList();
				int versionCode = AppInfo.getVersionCode(XiaomiSecurityApplication.getInstance().getApplicationContext());
                                                        
				for (String fileId : (Collection<String>) dataVersionIni.getKeys("version")) {
					LogUtils.getInstance().d("filedId : " + fileId);
					if(!mgr.hasFileId(fileId)) {
						LogUtils.getInstance().d(" updateMgr did not have the  " + fileId);
						continue;
					}
					
					String minverCodeString = dataVersionIni.getValue("version", fileId + "_minvercode");
					LogUtils.getInstance().d(" updateMgr minVersionCodeString =" +minverCodeString);
					int versionCode_Reqived = -1;
					if (minverCodeString != null){
						try {
								versionCode_Reqived = Integer.parseInt(minverCodeString);
								LogUtils.getInstance().d(" updateMgr minVersionCode =" + versionCode_Reqived);
							} catch (NumberFormatException e) {
								LogUtils.getInstance().d(" updateMgr NumberFormatException");
								}
						}

					LogUtils.getInstance().d(" updateMgr nowVersionCode =" + versionCode + "; minVersionCode = " + versionCode_Reqived);
					if (versionCode < versionCode_Reqived ) {
						continue;}
										
					String localVersion = mgr.getLocalVersion(fileId);
					LogUtils.getInstance().d(" updateMgr localVersion =" +localVersion);
					String updateVersion = dataVersionIni.getValue("version", fileId);
					LogUtils.getInstance().d(" updateMgr updateVersion =" + updateVersion);
					if(VersionUtils.compareVersion(updateVersion, localVersion) <= 0) {
						LogUtils.getInstance().d(" updateMgr VersionUtils.compare(updateVersion, localVersion) <= 0");
						continue;		}					
					
					String itemName = FilePaths.getBranch(dataInfoIni, fileId, mgr.getLocalVersion(fileId));
					LogUtils.getInstance().d(" updateMgr branch =" + itemName);
					
					String strFileSize = dataInfoIni.getValue(itemName, "size");
					LogUtils.getInstance().d(" updateMgr fileSize =" + strFileSize);
					if(TextUtils.isEmpty(strFileSize)) {	
						LogUtils.getInstance().d(" updateMgr fileSize ==null");
						continue;
					}
					int size = Integer.parseInt(strFileSize);					
					LogUtils.getInstance().d(" updateMgr size =" + size);
					checkResult.dataSize += size;					
				
					checkResult.downloadUrls.add(mgr.getDownloadUrl(fileId));
					checkResult.fileIds.add(fileId);
					checkResult.fileSizes.add(size);	
					
					LogUtils.getInstance().d(" updateMgr checkResult.dataSize =" +checkResult.dataSize);
				}
				
				// read data_version
				dataVersion = dataVersionIni.getValue("version", "data");
				LogUtils.getInstance().d(" updateMgr dataUpdateVersion =" + dataVersion);
				
				if (checkResult.dataSize == 0)							
                {
                  LogUtils.getInstance().d(" checkResult.dataSize == 0 ");
                  mgr.setDataVersion(dataVersion);
                }

				checkResult.cacheVersion = dataVersion;
				checkResult.description = dataInfoIni.getValue("global", "description");
			
			}

			checkResult.updateType = type;
			this.checkResult = checkResult;
		} catch(Exception e) {
			setErrorCode(3003);
		}
	}		
	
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
