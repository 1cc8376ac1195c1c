/*
 * Checks whether a newer app version exists, caches the outcome, and hands the download or install
 * of the package to other code. A check starts on a background thread from either public entry
 * point. It uses the cached server result, or posts device details to the server, then compares
 * the returned version numbers with the installed version code. The resulting status goes to the
 * registered UpgradeAction callback. The static fields are shared between threads, and the last
 * result, the force-upgrade flag and the last prompt time persist in the core DB under the
 * "CORE_APP_UPGRADE" group.
 */
package com.zalvoria.libsv1.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.ObjectSessionStore;
import com.zalvoria.libsv1.data.digest.Md5;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.BaseDataProcess;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv1.net.NetworkManager;
import com.zalvoria.libsv1.settings.LocalSettings;

import java.io.File;
import java.util.Locale;

public class AppVersionCheck {
	/**
	 * Callback for the most recent check; each entry point replaces it, and
	 * onAppVersionCheckFinished invokes it.
	 */
	private static UpgradeAction upGradeAction;
	/**
	 * Set at the start of executeAppVersionCheck and cleared in onAppVersionCheckFinished; while
	 * it is true, both entry points ignore new requests.
	 */
	private static boolean isCheckingAppVersionNow = false;// 是否正在检查版本
	/**
	 * Decides whether tips are shown; only a user-started check reports "already latest" or
	 * network errors.
	 */
	private static boolean isUserCheckAppVersion = false;// 是否用户主动检查版本
	private static boolean hasNewVersion = false;// 是否有新版本
	private static int fresh_time =0;//刷新时间
	
	/**
	 * Stays FORCEUP_UPGRADE until a check finishes and assigns a real status.
	 */
	public static VERSION_CHECK_STATUS versionCheckStatus=VERSION_CHECK_STATUS.FORCEUP_UPGRADE;
	
	public static final int CHECK_VERSION_DURATION =1;
	/**
	 * 45 * 60 * 1000 = 2,700,000 ms, the minimum gap between two update prompts.
	 */
	public static final int CHECK_VERSION_SHOWDIALOG_DURATION =45*60*1000;//检查版本显示的时间间隔/ms
	
	private static AppVersionCheck appVersionCheck=null;
	
	public static AppVersionCheck getAppVersionCheck(){
		// Created lazily on the first call; all working state lives in static fields, so the
		// instance carries none.
		if(appVersionCheck==null){
			appVersionCheck=new AppVersionCheck();
		}
		return appVersionCheck;
	}
	public enum VERSION_CHECK_STATUS{
		FORCEUP_UPGRADE,
		NORMAL_UPGRADE,
		NO_VERSION_UPGRADE,
		
	}
	/**
	 * 用户主动检查版本
	 * @param upgradeActionimpl
	 */
	public static void checkAppVersionByUser(UpgradeAction upgradeActionimpl) {
		if (!isCheckingAppVersionNow) {
			isUserCheckAppVersion = true;
			upGradeAction=upgradeActionimpl;
			// The network request and DB access run on a new thread, and the caller returns at
			// once.
			new Thread() {
				public void run() {
					executeAppVersionCheck();
				};
			}.start();
		}
	}

	/**
	 * 非用户主动检查应用版本
	 * @param upgradeActionimpl
	 */
	public static void autoCheckAppVersion(UpgradeAction upgradeActionimpl) {
		if (!isCheckingAppVersionNow) {
			isUserCheckAppVersion = false;
			upGradeAction=upgradeActionimpl;
			new Thread() {
				public void run() {
					executeAppVersionCheck();
				};
			}.start();
		}
	}
	/**
	 * 设置刷新时间
	 * @param value
	 */
	public static void setFreshTime(int value){
		fresh_time=value;
	}
	/**
	 * 获取是否需要显示提示
	 * @return
	 */
	public static boolean needShowDialog(){
		// The stored prompt time is reset whenever a prompt is allowed. For example, a stored time
		// of 1,000,000 and a current time of 2,000,000 give a difference below 2,700,000, so the
		// result is false and nothing is saved. Math.abs also lets a clock that moved backwards
		// count as elapsed time.
		boolean isNeedShow = true;
		long lastTime= getLastCheckVersionTime();
		//第一次setLastShowDialogTime = 0 需要保存至数据库
		if(lastTime ==0){
			setLastShowDialogTime(System.currentTimeMillis());
		}else{
			if(Math.abs(System.currentTimeMillis() - lastTime) > CHECK_VERSION_SHOWDIALOG_DURATION){
				setLastShowDialogTime(System.currentTimeMillis());
			}else{
				isNeedShow = false;
			}
		}
		return isNeedShow;
	}

	/**
	 * 执行检查应用版本
	 */
	private static void executeAppVersionCheck() {
		// Reads the flag persisted by the previous run before this run can overwrite it in
		// checkAppClientVersion.
		boolean isForceUpgradeStatus = getLastForceUpgradeStatus();
		isCheckingAppVersionNow = true;
		DataResult items = null;
		// 优先使用缓存的检查结果，没有缓存时从服务器检查
		
		if(isUserCheckAppVersion){
			//用户主动检测，则清空上次的检测数据
			AppCoreInfo.getCoreDB().clearItemsDataType("CORE_APP_UPGRADE",
					"LastAppVersionCheckResult",1);
			// Reads the cache after the clear above; a null result triggers a server request built
			// from getActiveData.
			items = getLastAppVersionCheckResult();
			if(items==null){
				items=BaseDataProcess.checkVersion(getActiveData());
			}
		}else{
			items = getLastAppVersionCheckResult();
			if(items==null){
				items=BaseDataProcess.checkVersion(getActiveData());
			}
			
			
		}
		
		// Only a result with valid detail data and an "appVersion" item is cached and compared.
		if (items.isValidDetailData()) {
			DataItem clientInfo = items.detailinfo
					.getDataItem("appVersion"); // 获取appVersion
			
			//保存获取最新的应用版本信息
			if(null!=clientInfo){
				saveLastAppVersionCheckResult(items);
			}
			
			if (clientInfo != null) {
				checkAppClientVersion(clientInfo);// 检查应用升级
			} else {
				// A force-upgrade decided earlier is re-applied from the stored version info, so a
				// reply without "appVersion" does not lift it.
				if(isForceUpgradeStatus){
					//上次是强制升级状态，则立即进行下次检测
					checkAppClientVersion(null);
				}else{
					versionCheckStatus=VERSION_CHECK_STATUS.NO_VERSION_UPGRADE;
					setCheckVersionStatus(false);
					if(isUserCheckAppVersion){
						showNoNewVersionInfo(); // 已经是最新版本
					}
					onAppVersionCheckFinished(null);
				}
				
			}
		} else {
			//上次是强制升级状态，则立即进行下次检测
			if(isForceUpgradeStatus){
				checkAppClientVersion(null);
			}else{
				if (isUserCheckAppVersion) {
					showNetworkErrorInfo(items.message); // 网络错误
				}
				onAppVersionCheckFinished(null);
			}
		}

	}

	/**
	 * Builds the form-encoded POST body. The device fields are serialized into "data", sent with
	 * "dataver" 1 and a "datacheck" checksum.
	 */
	private static byte[] getActiveData() {
		DataItem data = new DataItem();
		DataItem postItem = new DataItem();
		String udid = DeviceUtil.getUDID();
		String uuid = DeviceUtil.getUUID();
		String os = "Android OS " + DeviceUtil.getOSMainVersion();
		String device = getDeviceTypeName();
		String client = getClientName();
		String partner = AppCoreInfo.getPartner();
		String activetime=getActiveTime();
		// Height comes before width, so a 1920x1080 screen gives "1920.000000,1080.000000".
		String screenSize = String.format(Locale.US, "%d.000000,%d.000000",
				DeviceUtil.getScreenPixelsHeight(), DeviceUtil.getScreenPixelsWidth());
		// Locale.US plus the replace keeps a dot as the decimal separator whatever the device
		// locale.
		String screenScale = String.format(Locale.US, "%f", DeviceUtil.getScreenScale())
				.replace(',', '.');
		String netType = NetworkManager.isWIFI() ? "1" : "0";
		String macAddr=DeviceUtil.getMacAddr();
		String simNum=DeviceUtil.getSubscriberId();
		String androidID=DeviceUtil.getAndroidID();
		String imei=DeviceUtil.getImeiID();
		String guid=DeviceUtil.getAppGuid();
		// A null GUID is sent as an empty string.
		if(guid == null){
			guid="";
		}
		
		data.setString("guid", guid);	
		data.setString("uuid", uuid);
		data.setString("udid", udid);
		data.setString("os", os);
		data.setString("device", device);
		data.setString("client", client);
		data.setString("partner", partner);
		data.setString("screenSize", screenSize);
		data.setString("screenScale", screenScale);
		data.setString("nettype", netType);
		data.setString("simNum", simNum);
		data.setString("androidID", androidID);
		data.setString("imei", imei);
		data.setString("macAddr", macAddr);
		data.setString("activetime", activetime);
		String stringData=data.toString();
		
		postItem.setString("data", stringData);
		postItem.setInt("dataver", 1);
		// The checksum is the MD5 of the data string's MD5 hex with a fixed suffix appended. The
		// server can recompute it only from the exact same "data" string.
		String data_md5_md5=Md5.md5(stringData.getBytes());
		data_md5_md5+="DATACHECK_APP_ID_PLACEHOLDER";
		data_md5_md5=Md5.md5(data_md5_md5.getBytes());
		
		postItem.setString("datacheck", data_md5_md5);
		byte[] rawPostData = postItem.toUriBytes();
		return rawPostData;
	}
	/*
	 * 获取服务器显示的客户端id
	 */
	public static String getClientName() {
		// Produces "<product>-android-<versionName>".
		String client=LocalSettings.getProductName() + "-android-";
		client+=AppUtil.appVersionName();
		return client;
	}
	/**
	 * get device type;
	 * @return
	 */
	private static String getDeviceTypeName() {
		// Parts that are null or empty are skipped. For example, model "Pixel 3" with release
		// "9.0" gives "Android_Pixel 3_9_0".
		String result = "Android";
		String model=Build.MODEL;
		String version=Build.VERSION.RELEASE;
		if( model == null || model.length() == 0){
			// Do nothing.
		}else{
			result += '_' + model;
		}
		if( version == null || version.length() == 0){
			// Do nothing.
		}else{
			String str_ver = version.replace(".", "_");
			result += '_' + str_ver ;	
		}
		
		return result;
	}
    /*
     * 获取当前时间格式format
     */
    private static String getActiveTime(){
    	// Uses the "PRC" time zone ID. Time.month is zero-based, hence the +1.
    	Time t = new Time("PRC"); 
    	t.setToNow();
    	return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",t.year,t.month+1,
                t.monthDay, t.hour,t.minute,t.second); 
    }

	/**
	 * 保存检测应用版本的结果
	 * @param items
	 */
	public static synchronized void saveLastAppVersionCheckResult(DataResult items) {
		AppCoreInfo.getCoreDB().saveItemsCache("CORE_APP_UPGRADE",
				"LastAppVersionCheckResult", items);
	}

	/**
	 * 获取上次应用检测版本的结果
	 * @return
	 */
	private static synchronized DataResult getLastAppVersionCheckResult() {
		DataResult items = AppCoreInfo.getCoreDB().getItemsCache(
				"CORE_APP_UPGRADE",
				"LastAppVersionCheckResult");
		return items;
	}
	
	
	
	/**
	 * 保存服务器最新的应用版本信息
	 * @param clientInfo
	 */
	private static synchronized void saveLastAppVersionCheckInfo(DataItem clientInfo) {
		AppCoreInfo.getCoreDB().saveItemCache("CORE_APP_UPGRADE",
				"LastAppVersionCheckResult", clientInfo);
	}

	/**
	 * 获取上次服务器端最新的版本信息 
	 * @return
	 */
	private static synchronized DataItem getLastAppVersionCheckInfo() {
		DataItem clientInfo = AppCoreInfo.getCoreDB().getItemCache(
				"CORE_APP_UPGRADE",
				"LastAppVersionCheckResult");
		return clientInfo;
	}
	
	
	/**
	 * 获取上次显示提示的时间
	 * @return
	 */
	private static synchronized long getLastCheckVersionTime(){
		// An empty string yields 0, which needShowDialog treats as "never prompted". Unparsable or
		// null values are logged and also yield 0.
		String strTime=AppCoreInfo.getCoreDB().getStrValue("CORE_APP_UPGRADE","LastShowDialogTime");
		long lastTime=0;
		if(!"".equals(strTime)){
			try {
				lastTime=Long.parseLong(strTime);
			} catch (Throwable e) {
				AppUtil.print(e);
			}
		}
		return lastTime;
	}
	
	/**
	 * 保存显示提示的时间
	 * @param time
	 * @return
	 */
	private static synchronized boolean setLastShowDialogTime(long time){
		// The time is stored as a decimal string and reported as saved when setStrValue returns a
		// positive count.
		return AppCoreInfo.getCoreDB().setStrValue("CORE_APP_UPGRADE", "LastShowDialogTime", time+"") >0;
	}
	
	/**
	 * 设置上次检测版本状态（本地缓存）
	 * @param isForceUpgrade
	 */
	private static synchronized void setLastForceUpgradeStatus(boolean isForceUpgrade){
		AppCoreInfo.getCoreDB().setIntValue("CORE_APP_UPGRADE",
				"isForceUpgrade", isForceUpgrade?1L:0L);
	}
	
	private static synchronized boolean getLastForceUpgradeStatus(){
		long force_status = AppCoreInfo.getCoreDB().getIntValue("CORE_APP_UPGRADE",
				"isForceUpgrade");
		// Only a stored value of exactly 1 counts as forced.
		boolean isForceUpgradeStatus=(force_status==1)?true:false;
		return isForceUpgradeStatus;
	}
	
	/**
	 * 检查客户端版本
	 * @param clientInfo 从服务器获得的最新应用信息
	 */
	private static void checkAppClientVersion(DataItem clientInfo) {

		// Records whether the info came fresh from the server, because a null argument is replaced
		// below with the stored copy.
		boolean isNewAppInfo=(clientInfo!=null)?true:false;
		if(clientInfo==null){
			clientInfo = getLastAppVersionCheckInfo(); //获取上次应用的升级信息
			if(clientInfo==null){
				//上次检测不需要升级，则不做数据检测，不显示信息
				versionCheckStatus=VERSION_CHECK_STATUS.NO_VERSION_UPGRADE;
				setCheckVersionStatus(false);
				onAppVersionCheckFinished(null);
				return;
			}
		}
		if(isNewAppInfo){
			//如果是新的服务器数据，保存信息
			saveLastAppVersionCheckInfo(clientInfo);
		}
		
		// Versions are compared against the installed code. With compatible 5 and versionCode 8,
		// installed 4 forces an upgrade, installed 6 gives a normal upgrade, and installed 8 gives
		// none.
		int compatible=clientInfo.getInt("compatible");
		
		int versionCode=clientInfo.getInt("versionCode");
		// A minimum compatible version above the latest one is treated as 0, so that reply can
		// never force an upgrade.
		if(compatible>versionCode){
			compatible=0;
		}
		// Persisted before branching so the next executeAppVersionCheck can re-apply a forced
		// state.
		setLastForceUpgradeStatus(AppUtil.appVersionCode() < compatible);
		if ( AppUtil.appVersionCode() < compatible) {	
			// 需要强制升级
			versionCheckStatus=VERSION_CHECK_STATUS.FORCEUP_UPGRADE; //提升级别
			setCheckVersionStatus(true);
		} else if (AppUtil.appVersionCode() < versionCode) {
			// 不需要强制升级
			versionCheckStatus=VERSION_CHECK_STATUS.NORMAL_UPGRADE;
			setCheckVersionStatus(true);
		} else {
			// 最新版本，不需要升级
			versionCheckStatus=VERSION_CHECK_STATUS.NO_VERSION_UPGRADE;
			setCheckVersionStatus(false);
			if (isUserCheckAppVersion) {
				showNoNewVersionInfo();
			}
		}
		onAppVersionCheckFinished(clientInfo);
	}



	
	public static boolean hasCheckingVersion(){
		return isCheckingAppVersionNow;
	}
	/**
	 * 检查版本升级结果状态，设置检查结束标志
	 * @param clientInfo 
	 */
	public static void onAppVersionCheckFinished(DataItem clientInfo) {
		// The flag is cleared before the callback so the callback can start another check. When
		// reached from a check, this runs on the worker thread.
		isCheckingAppVersionNow = false;
		upGradeAction.versionCheckSuccess(versionCheckStatus,clientInfo);
	}

	private static void showNetworkErrorInfo(String errMessage) {
		Tips.showTips(errMessage);
	}

	private static void showNoNewVersionInfo() {
		// Also sets the status, so callers that only show the tip still leave NO_VERSION_UPGRADE
		// behind.
		versionCheckStatus=VERSION_CHECK_STATUS.NO_VERSION_UPGRADE;
		Tips.showTips("当前应用已经是最新版本！");
	}

	
	/**
	 * 检测文件版本，启动下载服务或者直接进行安装
	 * @param clientInfo
	 * @param saveFolder
	 * @param handler
	 */
	public static void checkIntent(DataItem clientInfo,String saveFolder,MessageHandler handler){
		// Requires mounted external storage, because the package is stored there.
		String sdcardState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			Tips.showAlert("你没有安装SD卡，无法升级应用程序！");
		} else {
			String versionName = clientInfo.getString("versionName").trim();
			// Names containing a path separator are rejected silently, so the built file name
			// cannot point outside saveFolder.
			if (versionName.indexOf('/') >= 0 || versionName.indexOf(File.separatorChar) >= 0) {
				return;
			}
			String fileName = LocalSettings.getProductName() + "-"
					+ versionName + ".apk";
			// saveFolder is concatenated directly with the storage root and the file name. It must
			// therefore begin and end with a separator for the package to land inside the folder.
			String filePath=Environment.getExternalStorageDirectory()
					.getPath()+saveFolder;
			try {
				File dir=new File(filePath);
				if(dir.exists()||dir.mkdirs()){
					// A package already on disk is installed directly when its MD5 matches
					// "packageValid". A mismatch starts a new download.
					String file_md5 = Md5.md5_file(filePath+fileName);
					String file_valid = clientInfo.getString("packageValid").trim();
					if (file_valid.equals(file_md5)) {
						AppActivities.getCurrentActivity().startActivity(getIntentFromFile(filePath+fileName));
					} else {
						intentToUpgradeService(clientInfo,saveFolder,handler);
					}
				}else{
					Tips.showTips("系统存储空间已满！");
				}
				
			} catch (Throwable e) {
				AppUtil.print(e);
				intentToUpgradeService(clientInfo,saveFolder,handler);
			}
		}
	}
	
	/**
	 * 启动service下载文件
	 * @param clientInfo
	 * @param saveFolder
	 * @param handler
	 */
	private static void intentToUpgradeService(DataItem clientInfo,String saveFolder,MessageHandler handler){
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putParcelable("upgradeInfo", clientInfo);
		// The handler is not put in the Bundle. It is registered in ObjectSessionStore, and only
		// the returned key string is passed to the service.
		bundle.putString("upgradeHandler", ObjectSessionStore.insertObject(handler));
		bundle.putString("folderPath", saveFolder);
		// Passes the value last given to setFreshTime, or 0 if it was never called.
		bundle.putInt("freshTime", fresh_time);
		intent.putExtras(bundle);
		intent.setClass(AppActivities.getCurrentActivity(), AppUpgradeService.class);
		AppActivities.getCurrentActivity().startService(intent);
	}
	
	
	// Android获取一个用于打开APK文件的intent
		public static Intent getIntentFromFile(String jsonUrl){
			// Targets the system package installer activity explicitly, with the APK as a file
			// Uri.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			try {
				File jsonFile=new File(jsonUrl);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setType("application/vnd.android.package-archive");
				intent.setClassName("com.android.packageinstaller","com.android.packageinstaller.PackageInstallerActivity");  
				intent.setData(Uri.fromFile(jsonFile));
			} catch (Throwable e) {
				AppUtil.print(e);
			}
			return intent;
		}
	
	/**
	 * 应用版本检查完成的回调事件
	 *
	 */
	public interface UpgradeAction {
		/**
		 * Called with a null clientInfo when there is no version info to report.
		 */
		public void versionCheckSuccess(VERSION_CHECK_STATUS version_status, DataItem clientInfo);
	}
	private static void setCheckVersionStatus(boolean hasVersion){
		// True only for NORMAL_UPGRADE or FORCEUP_UPGRADE outcomes; every other finished check
		// sets it to false.
		hasNewVersion=hasVersion;
	}
	public static boolean hasNewVersion(){
		return hasNewVersion;
	
	}
}
