package com.xiaomi.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.xiaomi.teg.config.AppContextProvider;

import com.xiaomi.miglobaladsdk.MiAdManager;

import s9.OperatorHelper;

public final class Commons {
  private static final String TAG = "Commons";
  private static final String UNKNOWN_STR = "unknown";
  private static final String CHANNEL_MIUI = "miui";
  private static final String CHANNEL_GOOGLE_PLAY = "gp";
  private static final String ROM_ALPHA = "alpha";
  private static final String ROM_STABLE = "stable";
  private static final String ROM_DEV = "development";
  private static final String META_AD = "meta_ad_info";
  public static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";
  private static final String MI_GLOBAL_AD_SDK = "miglobaladsdk";
  private static final String VERSION_CODE = "VersionCode";
  private static ArrayList<PendingIntent> pendingIntents = new ArrayList<>();
  private static AtomicInteger requestCode = new AtomicInteger(666666);
  private static volatile boolean sIsPersonalizedAdEnabled = true;
  private static volatile Boolean sIsDarkMode = null;
  private static long startTime;
  private static final Set<String> EU = new HashSet<>(
      Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR",
          "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT",
          "RO", "SE", "SI", "SK"));
  private static boolean smiuiPersonalizedAdEnabled = true;
  private static ScreenReceiver screenReceiver = null;

  private static SharedPreferences sSPMeta;
  private static SharedPreferences sSPPersonalAd;

  private static SharedPreferences.Editor sEditMeta;
  private static SharedPreferences.Editor sEditPersonalAd;
  private static ApplicationInfo sApplicationInfo;

  private static final String PKG_NAME_SYSTEMPROPERTIES = "android.os.SystemProperties";

  public static final String FILE_MA = "8AtfmuHr9L3Tqf0xu5uMW20LrElQ4nRCZnwuEoaCFpE=";

  private static final String PERSONAL_AD = "personal_ad_info";
  private static final String KEY_PERSONAL_AD = "key_personal_ad";

  public static String getDevice() {
    return getSystemVariable("ro.product.device", UNKNOWN_STR);
  }

  public static String getModel() {
    return getSystemVariable("ro.product.model", UNKNOWN_STR);
  }

  public static boolean isMiui() {
    String miuiVersionName = getSystemVariable("ro.miui.ui.version.name", null);
    return !TextUtils.isEmpty(miuiVersionName);
  }

  public static String getMiuiVersionName() {
    return getSystemVariable("ro.miui.ui.version.name", UNKNOWN_STR);
  }

  public static String getMiuiVersion() {
    return getSystemVariable("ro.build.version.incremental", UNKNOWN_STR);
  }

  public static String getRegion() {
    String region = getSystemProperties("ro.miui.region");

    if (TextUtils.isEmpty(region)) {
      LocaleList localeList = LocaleList.getDefault();
      if (localeList.size() > 0) {
        region = localeList.get(0).getCountry();
      }

      if (TextUtils.isEmpty(region)) {
        region = Locale.getDefault().getCountry();
      }
    }

    return TextUtils.isEmpty(region) ? UNKNOWN_STR : region;
  }

  public static String getChannel() {
    return isMiui() ? CHANNEL_MIUI : CHANNEL_GOOGLE_PLAY;
  }

  public static String getBuildType() {
    if (isAlphaBuild()) {
      return ROM_ALPHA;
    } else if (isDevelopmentBuild()) {
      return ROM_DEV;
    } else if (isStableBuild()) {
      return ROM_STABLE;
    } else {
      return UNKNOWN_STR;
    }
  }

  private static boolean isAlphaBuild() {
    return getSystemVariable("ro.product.mod_device", "").contains("_alpha");
  }

  private static boolean isDevelopmentBuild() {
    return !TextUtils.isEmpty(Build.VERSION.INCREMENTAL)
        && Build.VERSION.INCREMENTAL.matches("\\d+.\\d+.\\d+(-internal)?");
  }

  private static boolean isStableBuild() {
    return "user".equals(Build.TYPE) && !isDevelopmentBuild();
  }

  public static boolean isMainProcess(Context context) {
    if (context == null) {
      return false;
    }
    String mainProcessName = context.getPackageName();
    try {
      String processName = ProcessUtil.getProcessName();
      return mainProcessName.equals(processName);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public static String toHexString(byte[] bytes) {
    StringBuilder ret = new StringBuilder("");
    if ((null != bytes) && (bytes.length > 0)) {
      for (int i = 0; i < bytes.length; i++) {
        int v = bytes[i] & 0xFF;
        String hv = Integer.toHexString(v);
        if (hv.length() < 2) {
          ret.append(0);
        }
        ret.append(hv);
      }
      return ret.toString();
    } else {
      return null;
    }
  }

  public static byte[] hexString2Bytes(String hex) {

    int len = (hex.length() / 2);
    byte[] result = new byte[len];

    int i = 0, j = 0;
    char[] achar = hex.toCharArray();
    while (j < len) {
      int pos = j * 2;
      result[i] = (byte) (parse(achar[pos]) << 4 | parse(achar[pos + 1]));
      i++;
      j++;
    }
    return result;

  }

  private static int parse(char c) {
    if (c >= 'a') {
      return (c - 'a' + 10) & 0x0f;
    } else if (c >= 'A') {
      return (c - 'A' + 10) & 0x0f;
    } else {
      return (c - '0') & 0x0f;
    }
  }

  public static String getImageType(String newSplash) {
    if (newSplash != null) {
      String[] splashArray = newSplash.split("\\.");
      return splashArray.length > 0 ? splashArray[splashArray.length - 1] : "";
    }
    return null;
  }

  public static String getAppPackageName(Context context) {
    String pName;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      pName = packageInfo.packageName;
    } catch (Exception e) {
      MLog.e(TAG, "stackError", e);
      pName = "";
    }
    return pName;
  }

  public static int getAppVersionCode(Context context) {
    int versionCode;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = packageInfo.versionCode;
    } catch (Exception e) {
      MLog.e(TAG, "stackError", e);
      versionCode = 0;
    }
    return versionCode;
  }

  public static boolean containIntKey(int[] array, int key) {
    for (int entry : array) {
      if (entry == key) {
        return true;
      }
    }
    return false;
  }

  public static boolean openAppByDeeplink(Context context, String pkgName, String deeplik) {
    if (TextUtils.isEmpty(deeplik)) {
      openApp(context, pkgName);
      return true;
    }
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplik));
    return startActivity(context, i);
  }

  public static void openGooglePlayByUrl(String url, Context context) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(context, intent);
  }

  public static void openApp(Context context, String packageName) {
    PackageManager pm = AppContextProvider.getContext().getPackageManager();
    Intent intent = null;
    try {
      intent = pm.getLaunchIntentForPackage(packageName);
    } catch (Exception e) {
      MLog.e(TAG, "stackError", e);
    }

    if (intent != null) {
      startActivity(context, intent);
    }
  }

  public static boolean startActivity(Context context, Intent intent) {
    boolean started = false;
    try {
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      if (km != null && km.inKeyguardRestrictedInputMode()) {
        addPendingIntent(context, intent);
      } else {
        context.startActivity(intent);
      }
      started = true;
    } catch (Throwable e) {
      started = false;
    }
    return started;
  }

  private static void addPendingIntent(Context context, Intent intent) {
    synchronized (pendingIntents) {
      PendingIntent pIntent =
          PendingIntent.getActivity(context, requestCode.addAndGet(1), intent,
              PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
      pendingIntents.add(pIntent);
      registerScreenReceiver(context);
    }
  }

  private static synchronized void registerScreenReceiver(Context context) {
    if (screenReceiver == null) {
      screenReceiver = new ScreenReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_USER_PRESENT);
      context.registerReceiver(screenReceiver, filter);
    }
  }

  private static synchronized void unregisterScreenReceiver(Context context) {
    if (screenReceiver != null) {
      context.unregisterReceiver(screenReceiver);
      screenReceiver = null;
    }
  }

  /**
   * Sends the intents queued while the keyguard was shown once the user unlocks the device.
   */
  private static class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
        synchronized (pendingIntents) {
          try {
            for (PendingIntent pendingIntent : pendingIntents) {
              if (pendingIntent != null) {
                pendingIntent.send();
              }
            }
            pendingIntents.clear();
            unregisterScreenReceiver(context);
          } catch (Exception e) {
          }
        }
      }
    }
  }

  public static boolean isGooglePlayUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    return url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com")
        || url.startsWith("market:");
  }

  public static String getCountry(Context context) {
    Locale sysLocale = getLocale(context);
    return sysLocale != null ? sysLocale.getCountry() : null;
  }

  public static String getLanguage(Context context) {
    Locale sysLocale = getLocale(context);
    return sysLocale != null ? sysLocale.getLanguage() : null;
  }

  private static Locale getLocale(Context context) {
    Locale sysLocale;
    if (context == null) {
      sysLocale = Locale.getDefault();
    } else {
      Resources resources = context.getResources();

      if (resources == null) {
        sysLocale = Locale.getDefault();
      } else {
        Configuration configuration = resources.getConfiguration();
        sysLocale = configuration != null ? configuration.locale : null;
        if (sysLocale == null) {
          sysLocale = Locale.getDefault();
        }
      }
    }
    return sysLocale;
  }

  public static String getMetaData(Context context, String metaCode) {
    if (context == null || TextUtils.isEmpty(metaCode)) {
      MLog.e(TAG, "application is null or name is null");
      return null;
    }

    if (null == sSPMeta) {
      sSPMeta = context.getApplicationContext().getSharedPreferences(META_AD, Context.MODE_PRIVATE);
    }

    String appId = MiAdManager.getAppId();

    String value, key = MI_GLOBAL_AD_SDK + appId + metaCode;
    value = sSPMeta.getString(key, "");

    if (!TextUtils.isEmpty(value)) {
      return value;
    }

    try {

      if (sApplicationInfo == null) {
        sApplicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      }

      Bundle bundle = sApplicationInfo.metaData;
      if (bundle != null) {
        Object adTag = bundle.get(metaCode);
        if (adTag instanceof Integer || adTag instanceof String) {
          value = adTag.toString();
          if (null == sEditMeta) {
            sEditMeta = sSPMeta.edit();
          }
          sEditMeta.putString(key, value);
          sEditMeta.apply();
          return value;
        }
      }

    } catch (Exception e) {
      MLog.e(TAG, "GetMetaData Exception", e);
    }

    return "";
  }

  public static String SP2(String userHome, String model) {
    String sp2 = getSystemProperties(userHome);
    if (TextUtils.isEmpty(sp2)) {
      sp2 = Build.MODEL;
    }

    if (TextUtils.isEmpty(sp2)) {
      sp2 = model;
    }
    return sp2;
  }

  public static Boolean getPersonalAd(Context context) {
    if (null != sSPPersonalAd) {
      return sSPPersonalAd.getBoolean(KEY_PERSONAL_AD, true);
    } else {
      if (context == null || context.getApplicationContext() == null) {
        return true;
      }
      sSPPersonalAd = context.getApplicationContext().getSharedPreferences(PERSONAL_AD, Context.MODE_PRIVATE);
    }

    return sSPPersonalAd.getBoolean(KEY_PERSONAL_AD, true);
  }

  public static void setPersonalAd(Context context, Boolean value) {
    if (null != sEditPersonalAd) {
      sEditPersonalAd.putBoolean(KEY_PERSONAL_AD, value).apply();
    } else {
      if (context == null || context.getApplicationContext() == null) {
        return;
      }
      sSPPersonalAd = context.getApplicationContext().getSharedPreferences(PERSONAL_AD, Context.MODE_PRIVATE);
      sEditPersonalAd = sSPPersonalAd.edit();
      sEditPersonalAd.putBoolean(KEY_PERSONAL_AD, value).apply();
    }
  }

  public static void setPersonalizedAdEnabled(boolean enabled) {
    sIsPersonalizedAdEnabled = enabled;
  }

  public static void clearSPMeta(Context context) {
    if (null == sSPMeta) {
      sSPMeta = context.getApplicationContext().getSharedPreferences(META_AD, Context.MODE_PRIVATE);
      sEditMeta = sSPMeta.edit();
    }
    Map<String, ?> metaAdInfo = sSPMeta.getAll();
    Set<? extends Map.Entry<String, ?>> entrySets = metaAdInfo.entrySet();
    for (Map.Entry<String, ?> entrySet : entrySets) {
      String key = entrySet.getKey();
      if (!TextUtils.isEmpty(key)) {
        if (!key.startsWith(MI_GLOBAL_AD_SDK + MiAdManager.getAppId())) {
          if (null == sEditMeta) {
            sEditMeta = sSPMeta.edit();
          }
          sEditMeta.remove(key);
        }
      }
    }
  }

  public static int parseInt(String maxSameNumber) {
    int num;
    try {
      num = Integer.parseInt(maxSameNumber);
    } catch (Exception e) {
      MLog.e(TAG, "stackError", e);
      num = 0;
    }
    return num;
  }

  public static String getMCC_MNC(Context context) {
    if (TextUtils.isEmpty(MCC_MNC)) {
      return initMNC_MNC(context);
    } else {
      return MCC_MNC;
    }
  }

  private static String MCC_MNC;

  public static String initMNC_MNC(Context context) {
    if (context == null) {
      return "";
    }
    MCC_MNC = OperatorHelper.getMccMnc(context);
    return MCC_MNC;
  }

  public static String getRequestUrl(String... params) {
    StringBuilder url = new StringBuilder();
    if (params != null && params.length > 0) {
      for (String param : params) {
        String bufPara = param;
        url.append(bufPara);
      }
    }
    return url.toString();
  }

  @SuppressWarnings("unchecked")
  private static String getSystemProperties(String key) {
    Class<?> SystemProperties;
    Method method;
    String value = "";
    try {
      SystemProperties = Class.forName(PKG_NAME_SYSTEMPROPERTIES);
      method = SystemProperties.getMethod("get", String.class);
      value = (String) method.invoke(null, key);
    } catch (Exception e) {
    }
    return value;
  }

  @SuppressWarnings("unchecked")
  private static String getSystemVariable(String key, String def) {
    Class<?> SystemProperties;
    Method method;
    String value = def;
    try {
      SystemProperties = Class.forName(PKG_NAME_SYSTEMPROPERTIES);
      method = SystemProperties.getMethod("get", String.class, String.class);
      value = (String) method.invoke(null, key, def);
    } catch (Exception e) {
    }
    return value;
  }

  public static byte[] encrypt(byte[] pass, byte[] src) throws InvalidKeyException,
      NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    // create a desKey
    Key desKey = keyGenerator(new String(pass));
    // use ECB model
    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
    cipher.init(Cipher.ENCRYPT_MODE, desKey);
    // encrypt
    return cipher.doFinal(src);
  }

  private static Key keyGenerator(String password) throws InvalidKeyException,
      NoSuchAlgorithmException, InvalidKeySpecException {
    byte[] encryIv = hexString2Bytes(password);
    DESKeySpec desKS = new DESKeySpec(encryIv);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    return keyFactory.generateSecret(desKS);
  }

  public static String decodeString(String key) {
    try {
      byte[] keyBytes = StringDecoder.decodeToBytes(key);
      String dkey = new String(KeyHolder.getInstance().decrypt(keyBytes));
      return dkey;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String obtainTriggerId() {
    return UUID.randomUUID().toString();
  }

  @SuppressWarnings("unchecked")
  public static <T> T createObject(String clsName, Class<? extends T> clazz) {
    T instance = null;
    try {
      instance = Class.forName(clsName).asSubclass(clazz)
          .getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      MLog.w(TAG, e.toString());
    }
    return instance;
  }

  public static boolean isNativeBanner(String adType) {
    try {
      ArrayList<String> al = new ArrayList<>();
      al.add("fbnb");
      al.add("mtnb");
      if (!TextUtils.isEmpty(adType)) {
        String[] adTypeArr = adType.split("_");
        if (adTypeArr.length > 0) {
          return al.contains(adTypeArr[0]);
        }
      }
    } catch (Exception e) {
      MLog.e(TAG, "isNativeBanner exception : " + e.getMessage());
    }
    return false;
  }

  public static boolean isUseNativeBannerTemplated(String adType) {
    try {
      ArrayList<String> al = new ArrayList<>();
      al.add("fbnb");
      al.add("mtnb");
      al.add("abnb");
      al.add("minb");
      al.add("mpnb");
      al.add("ydnb");
      if (!TextUtils.isEmpty(adType)) {
        String[] adTypeArr = adType.split("_");
        if (adTypeArr.length > 0) {
          return al.contains(adTypeArr[0]);
        }
      }
    } catch (Exception e) {
      MLog.e(TAG, "isNativeBanner exception : " + e.getMessage());
    }
    return false;
  }

  public static boolean isPersonalizedAdEnabled(Context context) {
    if (!getPersonalAd(context)) {
      MLog.i(TAG, "isPersonalizedAdEnabled: false");
      return false;
    }

    // the system setting is re-read at most every 15 minutes
    if (System.currentTimeMillis() - startTime > 15 * 60 * 1000) {
      smiuiPersonalizedAdEnabled = getMIUIPersonalizedAdEnabled(context);
      startTime = System.currentTimeMillis();
    }
    return smiuiPersonalizedAdEnabled;
  }

  private static boolean getMIUIPersonalizedAdEnabled(Context context) {
    try {
      Class<?> c = Class.forName("android.provider.MiuiSettings$Ad");
      if (c.getDeclaredMethods().length == 0) {
        MLog.i(TAG, "No get systemPersonalizedAdEnabled");
        MLog.i(TAG, "isPersonalizedAdEnabled: " + true);
        return true;
      }
      Object isPersonalizedAdEnabled = c.getDeclaredMethod("isPersonalizedAdEnabled", ContentResolver.class)
          .invoke(null, context.getContentResolver());
      MLog.i(TAG, "isPersonalizedAdEnabled: ", isPersonalizedAdEnabled.toString());
      if (isPersonalizedAdEnabled instanceof Boolean) {
        return (Boolean) isPersonalizedAdEnabled;
      }

    } catch (Exception e) {
      MLog.e(TAG, "isPersonalizedAdEnabled exception: ", e);
    }
    return true;
  }

  public static boolean isAdEnableInEURegion(Context context) {
    return isPersonalizedAdEnabled(context);
  }

  private static boolean isInEURegion() {
    String region = getRegion();
    return TextUtils.isEmpty(region) || TextUtils.equals(region, UNKNOWN_STR) || EU.contains(region);
  }

  public static boolean isDigitsOnly(String str) {
    return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
  }

  public static Boolean getDarkModeFromMedia() {
    return sIsDarkMode;
  }

  public static void setDarkModeFromMedia(Boolean isDark) {
    sIsDarkMode = isDark;
    setDarkModeToMi(isDark);
  }

  private static boolean setDarkModeToMi(Boolean isDark) {
    try {
      int apiVersion = AdGlobalSdk.API_VERSION;
      Constructor<AdGlobalSdk> privateConstructor = AdGlobalSdk.class.getDeclaredConstructor();
      privateConstructor.setAccessible(true);
      Method setDarkModeMethod = AdGlobalSdk.class.getDeclaredMethod("setDarkMode", Boolean.class);
      setDarkModeMethod.setAccessible(true);
      setDarkModeMethod.invoke(privateConstructor.newInstance(), isDark);
      return true;
    } catch (Exception e) {
      MLog.e(TAG, "Columbus version mismatch!", e);
      return false;
    }
  }
}
