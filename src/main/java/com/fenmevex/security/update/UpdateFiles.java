/*
 * Holds data file names and integer status constants, plus a blocking wait on DatabaseUpdater.
 * waitUntilUpdated polls isFinished every 500 ms. getClearPathOtherFile runs that wait before it
 * asks UpdateManager for the path registered under the clearpath_other database name, so callers
 * get the path only once the updater reports finished.
 */
package com.fenmevex.security.update;

public class UpdateFiles {

	public static final String ATS2_WL_CN_FILE_NAME = "ats2_wl_cn.dat";
	public static final String CLEAR_PROCESS_CN_FILTER_NAME = "clearprocess_cn_5.10.1.filter";
	public static final String MELIB_FILE_NAME = "melib.dat";
	public static final String CONFIG_DIR_NAME = "config";
	public static final String ATS2_SR_CN_FILE_NAME = "ats2_sr_cn.dat";
	public static final String STRB_CACHE_DB_NAME = "strb_cache_q.db";
	public static final String TAPP_FILE_NAME = "tapp.dat";
	public static final String CLEAR_PROCESS_EN_FILTER_NAME = "clearprocess_en_5.10.1.filter";
	public static final String JUNK_WHITELIST_DB_NAME = "junkwhite.db";
	public static final String PROCESS_TIPS_DB_NAME = "process_tips2.db";
	public static final String ANTIVIRUS_LW_DB_NAME = "antivirus_lw.db";
	public static final String ANTIVIRUS_DB_NAME = "antivirus.db";
	public static final String CLEARPATH5_SOFTDETAIL_DB_NAME = "clearpath5_softdetail.db";
	public static final String ATS2_WL_EN_FILE_NAME = "ats2_wl_en.dat";
	public static final int STATUS_ZERO = 0;
	public static final int STATUS_ONE = 1;
	public static final int STATUS_TWO = 2;
	public static final String PRIVACY_CACHE_DB_NAME = "privacy_cache.db";
	public static final String DATA_DIR_NAME = "data";
	public static final int STATUS_THREE = 3;
	public static final int STATUS_FOUR = 4;
	public static final String STRB_THERES_DB_NAME = "strb_theres_q.db";
	public static final String STRINGS2_SOFTDETAIL_DB_NAME = "strings2_softdetail.db";
	public static final String CLEARPATH_OTHER_DB_NAME = "clearpath_other_5.9.6.db";
	public static final String CLEARPATH_CACHE_DB_NAME = "clearpath_cache_5.9.6.db";
	
	/**
	 * Blocks the calling thread in 500 ms steps. An interruption is printed and polling goes on,
	 * so the method returns only once isFinished is true.
	 */
	public static void waitUntilUpdated(){
		boolean finished;
		
		do{
			finished = DatabaseUpdater.getInstance().isFinished();
			
			if(!finished){
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}while(!finished);
	}
	
	/**
	 * The lookup runs after the wait, so the path reflects a completed run rather than one in
	 * progress.
	 */
	public static String getClearPathOtherFile(){
		waitUntilUpdated();
		return UpdateManager.getInstance().getFilePath(CLEARPATH_OTHER_DB_NAME);
	}
}
