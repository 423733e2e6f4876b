/*
 * Builds the content uris for the dir and pkg caches under the given authority, returning null
 * when the authority is null or empty.
 */
package com.xiaomi.mecloud.core.residual;

import android.net.Uri;
import android.text.TextUtils;

public class ResidualUris
{	
	public static Uri getDirCacheUri(String authority) {
		return TextUtils.isEmpty(authority) ? null : Uri.parse("content://" + authority + "/xiaomi_clean_cloud/residual/residual_dircache");
	}
	
	public static Uri getPkgCacheUri(String authority) {
		return TextUtils.isEmpty(authority) ? null : Uri.parse("content://" + authority + "/xiaomi_clean_cloud/residual/residual_pkgcache");
	}
	
}
