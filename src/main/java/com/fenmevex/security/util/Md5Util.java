/*
 * Computes MD5 digests as 32-character lowercase hex strings from a file's bytes or a string's
 * bytes, plus an 8-character slice and a trimmed, case-insensitive string comparison. Errors are
 * printed rather than thrown, so a failed file read hashes only the bytes read before it.
 */
package com.fenmevex.security.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String emptyDigest="d41d8cd98f00b204e9800998ecf8427e";
		
	/**
	 * Throws NullPointerException if either argument is null.
	 */
	public static boolean equalsNormalized(String strA, String strB) {
		// 判断两个字符串是否相等，但是对它们进行一些格式化处理
		// 去掉两端的空格，并且全部转成小写来比较。
		return (strA.trim().toLowerCase().equals(strB.trim().toLowerCase()));		
	}

	
	public static String md5File(String fValue) {		
		MessageDigest md;  
	    FileInputStream in = null;  
	    byte buffer[] = new byte[1024];  
	    int len;  
	    StringBuffer md5 = new StringBuffer();  
	    try {   
	        md = MessageDigest.getInstance("MD5");  
	        md.reset();  
	        try {  
	            in = new FileInputStream(fValue);  
	            while ((len = in.read(buffer)) != -1) {  
	                md.update(buffer, 0, len);  
	            }  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        } finally {  
	            if (in != null) {  
	                try {  
	                    in.close();  
	                } catch (IOException e) {  
	                    e.printStackTrace();  
	                }  
	            }  
	        }  
	        byte[] digest = md.digest();  
	       
	        for(int i=0;i<digest.length;i++){  
	            // Each byte, negative or not, formats as exactly two hex digits, so the 16 digest
	            // bytes make 32 characters.
	            md5.append(String.format("%02x", digest[i]));  
	        }   
	    } catch (NoSuchAlgorithmException e) {  
	        e.printStackTrace();  
	    }  
	    return md5.toString().toLowerCase();  
	}
	
	public static String md5(String mValue) {
		MessageDigest ms;
		StringBuffer md5 = new StringBuffer(); 
		try {			
			ms = MessageDigest.getInstance("MD5");
			ms.reset();
			// Uses the platform default charset, so non-ASCII text can hash differently on
			// machines with other defaults.
			byte[] bytes=mValue.getBytes();
			ms.update(bytes,0,bytes.length);
			byte[] digest=ms.digest();	
			for(int i=0;i<digest.length;i++){
				md5.append(String.format("%02x", digest[i]));    
			}			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5.toString().toLowerCase();
	}

	public static String md5Short(String text) {
		// Takes characters 3 through 10 of the hex digest; if md5 returned an empty string this
		// substring call would throw.
		return md5(text).substring(3, 11);
	}

}
