/*
 * Adds an MD5 check to ZipUpdater. It opens the downloaded archive at the delegate's path, copies
 * only its first entry to localPath plus ".unzip" and hashes the bytes as it writes them. The hex
 * digest is compared, ignoring case, with the expected value given to the constructor.
 */
package com.fenmevex.security.update.download;

import com.fenmevex.security.update.StringUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Md5ZipUpdater extends ZipUpdater {
	String expectedMd5 = null;
	public Md5ZipUpdater(String md5,String expectedMd5) {
		super(md5);
		this.expectedMd5 = expectedMd5;
	}
    protected void deleteFile()
    {
        ZipFile zf = null;
        InputStream is = null;
        FileOutputStream f_os = null;
    	try
    	{
    		zf = new ZipFile(delegate.getLocalPath()); 
    		Enumeration<? extends ZipEntry> entries = zf.entries();
    		if(entries.hasMoreElements()){
    			ZipEntry entry = entries.nextElement();
    			is = zf.getInputStream(entry);	
    		}
    		else
    		{
    			// An archive with no entries ends the task with status 3 and -1004.
    			listener.onStatus(3, -1004, delegate.getDownloadedBytes(), null);
    			return;
    		}
    		
    		MessageDigest m = null;
    		m = MessageDigest.getInstance("MD5");
    		byte[] b = new byte[4096];
    		int n;
    		
    		
    		f_os = new FileOutputStream(localPath + ".unzip");
    		while ((n = is.read(b, 0, b.length)) > 0) {
    			f_os.write(b, 0, n);
    			if (m != null) {
    				m.update(b, 0, n);
    			}		
    		}
    		f_os.flush();
    		String hash = null;
    		if (m != null) {
    			byte[] hashBytes = m.digest();
    			hash = StringUtils.toHex(hashBytes);
    			if (hash != null && hash.compareToIgnoreCase(expectedMd5) != 0) {
    				// A mismatch ends the task with -1009. On a match no status is sent from here,
    				// and exceptions are only printed.
    				listener.onStatus(3, -1009, getDownloadedBytes(), null);
    				return; 
    			}
    		}
    		f_os.close();
    		is.close();
    		zf.close();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally{
    		// This runs on every exit, including the early returns above, so whatever was opened
    		// so far is closed.
    		try
    		{
    			if(f_os != null)
    				f_os.close();
    			if(is != null)
    				is.close();
    			if(zf != null)
    				zf.close();
    		}
    		catch(Exception ff)
    		{
    			ff.printStackTrace();
    		}
    		
    	}
    }
}
