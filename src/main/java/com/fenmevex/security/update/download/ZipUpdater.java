/*
 * Wraps another DownloadTask and unpacks the zip it downloads. It registers itself as the
 * delegate's listener and forwards start and progress events to the caller's listener. On a
 * successful finish it extracts the archive into a folder beside it before passing the final
 * result on. Failed downloads first have their local file removed.
 */
package com.fenmevex.security.update.download;

import com.fenmevex.security.update.SecurityFileUtils;
import com.fenmevex.security.update.zip.extract.ZipLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUpdater extends DownloadTask implements DownloadTask.DownloadListener{
	private String md52;
	
	protected DownloadTask delegate = null;
	/**
	 * A null or empty md5 selects Downloader and stores null. Otherwise HttpDownloader is used,
	 * and md5 is later handed to it as the extra argument.
	 */
	public ZipUpdater(String md5)
	{
		md52 = md5;
		if(md5 == null || md5.length() == 0)
		{
			md52 = null;
			delegate = new Downloader();
		}
		else
		{
			delegate = new HttpDownloader();
		}
	}
	private void deleteFile()
	{
		String name = localPath;
		ZipLog.getInstance().logToConsole(" remove the logs "  + name);
		
   	 	File file = new File(name);
   	 	if(file.exists())
   	 		file.delete();
	}
	@Override
	public void startDownload(String url, String localPath, DownloadListener l,
			Object extra) {
		md5 = url;
		this.localPath = localPath;
		listener = l;
		// Passing this as the listener routes every delegate event through onStatus below.
		delegate.startDownload(url, localPath, this, md52);
	}
	
	@Override
	public void onStatus(int status, int result, int downloaded, Object extra) {
		if (status == 1) 
		{
			listener.onStatus(status, result, downloaded, extra);
		}else if(status == 2)
		{
			downloadedBytes = downloaded;
			listener.onStatus(status, result, downloaded, extra);
		}else if(status == 3)
		{
			// Any code other than -1000 counts as failure.
			if(result != -1000)
			{
				//delete the file if is not succeeded
				deleteFile();
				listener.onStatus(status, result, downloaded, extra);
			}
			else
			{
				downloadedBytes = downloaded;
				String srcpath = delegate.getLocalPath();
				String despath= srcpath+ ".unzip";
				ZipLog.getInstance().logToConsole("srcpath=" + srcpath + " despath = " + despath);
				
				// If extraction fails, a successful download is reported as -1004, keeping the
				// byte count.
				boolean state = unzip(srcpath, despath);
				if(!state)
				{
					result = -1004;
				}
				listener.onStatus(status, result, downloaded, extra);
			}
		}
	}
	
	/**
	 * Returns false on any IOException, including an entry that escapes the target folder. Entries
	 * are handled in archive order, so files written before a failure stay on disk.
	 */
	public boolean unzip(String sourcefile, String destpath)
	{
		boolean valid = true;
		File srcfile = new File(sourcefile);
		File despath = new File(destpath);
		despath.mkdir();
		int BUFFER = 2048; 
		ZipFile zip;
		try {
			zip = new ZipFile(srcfile , ZipFile.OPEN_READ );
		      Enumeration<? extends ZipEntry> emu =  zip.entries();
		      // top-level folder of the first entry that has one
		      String subpath = destpath;
		      boolean flag = false;
		      while(emu.hasMoreElements())
		      {
		         ZipEntry entry = (ZipEntry)emu.nextElement();
		         String name = entry.getName();
		         if(!flag)
		         {
		        	 String seperator = File.separator;
			         if(name.contains(seperator))
			         {
			        	ZipLog.getInstance().logToConsole("currently have seperator");
			        	flag = true;
			        	int ind = name.indexOf(seperator);
			        	subpath= subpath + seperator + name.substring(0,ind);
			         }
		         }
		         ZipLog.getInstance().logToConsole("currentEntry is " + name);
		         // With destpath /d, an entry named ../x resolves to /x and fails the prefix check
		         // below.
		         File file = new File(despath, name);
		         // reject entries that would be written outside the target folder
		         if (!file.getCanonicalPath().startsWith(despath.getCanonicalPath() + File.separator))
		         {
		            throw new IOException("Entry is outside of the target dir: " + name);
		         }
		         // For a directory entry only its parent is created here. Its own folder appears
		         // once a file inside it is written.
		         file.getParentFile().mkdirs(); 
		         if (!entry.isDirectory())
		         {
		            BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(entry));
		            int count;
		            byte data[] = new byte[BUFFER];
		            FileOutputStream fos = new FileOutputStream(file);
		            BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
		            while ((count = bis.read(data, 0, BUFFER)) != -1)
		            {
		               bos.write(data, 0, count);
		            }
		            bos.flush();
		            bos.close();
		            bis.close();
		         }
		      }
		      zip.close();
		      // Called only after every entry has been extracted and the archive closed, with the
		      // extraction folder and the archive path.
		      SecurityFileUtils.renameWithRetry(destpath, sourcefile);
		}
		catch (IOException e) {
			e.printStackTrace();
			valid = false;
		}
		return valid;
	}
}
