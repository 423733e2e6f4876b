/*
 * Keeps an in-memory map from normalized phone number to contact display name, filled in one pass
 * over the phone-number rows of the contacts provider. getInstance hands out one shared instance.
 * loadContacts must run before lookupName can find anything, and clear empties the map until the
 * next load. Stored keys and lookup numbers both have spaces and dashes removed, so formatting
 * differences do not block an exact match.
 */
package com.xiaomi.privacy.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.xiaomi.cache3.PrivacyLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactCache {
	private Context context;
	private static ContactCache instance;
	/**
	 * Keys are normalized numbers and values are display names; a later row with the same
	 * normalized number replaces the earlier name.
	 */
	private Map contacts = null;
	
	private ContactCache(Context context)
	{
		this.context = context.getApplicationContext();
		contacts = new HashMap();
	}
	
	public static ContactCache getInstance(Context context)
	{
		if (instance == null) {
			instance = new ContactCache(context);
		}
		return instance;
	}
	
	public void clear()
	{
		contacts.clear();
	}
	
	@SuppressLint("NewApi")
	public void loadContacts()
	{
		contacts.clear();
		String[] projection = {"display_name", "data1"};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone
        		.CONTENT_URI, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) { 
				PrivacyLogger.logPrivacy("GetContactsInfo-query-" + Integer.toString(cursor.getCount()));
				do {
					String displayName = cursor.getString(0);
					String phoneNumber = cursor.getString(1);
					
					phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
					
					contacts.put(phoneNumber,displayName);
				} 
				while (cursor.moveToNext());
			}else{
				if(cursor == null)
				{
					PrivacyLogger.logPrivacy("GetContactsInfo-query-cursor is null");
				}
				else
				PrivacyLogger.logPrivacy("GetContactsInfo-query-0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			PrivacyLogger.logPrivacy("GetContactsInfo-error-"+e.getMessage());
		}finally{
			if(cursor != null)
			{
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
					PrivacyLogger.logPrivacy("GetContactsInfo-cursor close faild " + e.getMessage());
				}catch(Error e){
					e.printStackTrace();
					PrivacyLogger.logPrivacy("GetContactsInfo-cursor close faild" + e.getMessage());
				}
			}
		}
		PrivacyLogger.logPrivacy("GetContactsInfo-completed");
	}
	
	public String lookupName(String phoneNumber, boolean fuzzy)
	{
		phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
		
		String name = (String) contacts.get(phoneNumber);
		if (name == null && fuzzy && phoneNumber.length() > 8)
		{
			if (phoneNumber.startsWith("+"))
			{
				// strip the country prefix step by step and try the shorter numbers
				for (int i = phoneNumber.length() - 2; i > 8; i -- )
				{
					String node = phoneNumber.substring(phoneNumber.length() - i, phoneNumber.length());
					name = (String) contacts.get(node);
					if (name != null)
					{
						break;
					}
				}
			}else
			{
				// look for a stored number that is this one with a country prefix
				Iterator iter = contacts.keySet().iterator();
				while ( iter.hasNext())
				{
					 String key = (String) iter.next();
					 // A stored key qualifies when it starts with a plus, is 2 to 5 characters
					 // longer than the input, and ends with it. For example, a 10-digit input
					 // matches a 13-character key made of a plus, two country digits and those
					 // same digits. When several keys match, HashMap iteration order decides which
					 // one wins.
					 if (key.startsWith("+") && (key.length() - phoneNumber.length() <= 5 && key.length() - phoneNumber.length() >= 2) && key.endsWith(phoneNumber))
					 {
						 name = (String) contacts.get(key);
						 break;
					 }
				}
			}
		}
		// Callers get an empty string, never null, when nothing matched.
		if (name == null)
		{
			name = "";
		}
		return name;
	}
	
	
}
