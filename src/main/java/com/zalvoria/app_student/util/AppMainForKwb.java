/*
 * Application class. attachBaseContext installs MultiDex before onCreate runs. onCreate registers
 * app-wide handlers, requests a location outside the share process, registers push only in the
 * main process, starts auto-login, configures ImageLoader, and begins an asynchronous SDK init
 * that stores a MediaService in AppMainForBoth. Static helpers build a double-back-press exit;
 * appConfirmExit, hiddenExitTipsLayer and resetFirstTimeOfClickBackKey share the last-press time
 * and the toast reference.
 */
package com.zalvoria.app_student.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.utils.Cache;
import com.zalvoria.app_student.R;
import com.zalvoria.app_student.constant.AppConfig;
import com.zalvoria.app_student.constant.AppShareSettings;
import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppOpenTrace;
import com.zalvoria.libsv1.app.AppOpenTraceListener;
import com.zalvoria.libsv1.app.AppUrlScheme;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.upgrade.AppVersionCheck;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.setting.ListViewDefaultCellProvider;
import com.zalvoria.libsv2.setting.URLCallBack;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.AppMainForBoth;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 应用相关的存储和实用工具
 * 
 * zalvoria 课外表
 */
public class AppMainForKwb extends AppMain {

    /**
     * The push app id and key handed to MiPushClient.registerPush in onCreate.
     */
    public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";


    public static final String NAMESPACE        = "kwbandroid";

    /**
     * Time in milliseconds of the back press that opened the current two-second exit window; 0
     * means no window is open.
     */
    private static long mFirstTimeOfClickBackKey = 0;
    /**
     * The exit toast now on screen, kept so it can be cancelled before a new one is shown or on
     * reset.
     */
    private static Toast mExitTipsLayer = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded by then.
        MultiDex.install(this);
    }


    private static final String TAG = "AppMainForKwb";

    /**
     * Null until onCreate builds it under the name "demo".
     */
    public static Cache.DiskBasedCache mCache;
    @Override
    public void onCreate() {
        super.onCreate();
        LocalSettings.setAppSettingsHandler(new AppConfig());
        // 设置默认的列表单元格
        DataListCellCenter.setDefaultCellProvider(new ListViewDefaultCellProvider());

        AppUrlScheme.setUrlSchemeCallbackClass(URLCallBack.class);
        ShareActivity.setShareSettings(new AppShareSettings());

        // 设置应用开启监听
        AppOpenTrace.setListener(new AppOpenTraceListener() {
            @Override
            public void onSuccess(DataResult dataResult) {
                // 记录检测到的应用版本信息
                AppVersionCheck.saveLastAppVersionCheckResult(dataResult);
            }
        });
        // The location request is skipped when this process is the share process.
        if(!AppUtil.currentProcessIsShareProcess()){
            BDLocationManager.requestLocation();
        }
        //小米推送
        if(shouldInit()) {
            // onCreate runs once in each process the app starts. shouldInit limits push
            // registration to the process whose name equals the package name.
            MiPushClient.registerPush(getApplicationContext(), MIPUSH_APP_ID, MIPUSH_APP_KEY);
        }
        // 启动检测是否可登录
        UserInfo.detectAndAutoLogin(null);

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this.getApp().getBaseContext());
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        // The memory cache gets a quarter of the maximum heap; a 256 MB heap gives 64 MB.
        config.memoryCacheSize((int) (Runtime.getRuntime().maxMemory()/4));
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(100 * 1024 * 1024); // 100 Mb
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Connect and read timeouts are each 5000 ms.
        config.imageDownloader(new BaseImageDownloader(this.getApp().getBaseContext(), 5 * 1000, 5 * 1000));
        ImageLoader.getInstance().init(config.build());



        //qupai 初始化
        AlibabaSDK.turnOnDebug();
        mCache = new Cache.DiskBasedCache(AppMainForKwb.this, "demo");

        // The init is asynchronous, so AppMainForBoth.mediaService stays unset until onSuccess
        // runs. onFailure shows a short toast that includes msg.
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
                // 此处表示初始化成功。
                Log.e("dev_AlibabaSDK.asyncInit", "初始化成功");


                AppMainForBoth.mediaService = AlibabaSDK.getService(MediaService.class);

            }

            @Override
            public void onFailure(int code, String msg) {
                // 此处表示初始化失败。
                Log.e("dev_AlibabaSDK.asyncInit", "初始化失败");
                Toast.makeText(AppMainForKwb.this, "趣拍初始化失败，无法录制短视频 " + msg, Toast.LENGTH_SHORT).show();

            }
        });
    }
    
    /**
     * 先把任务移到后台，再退出应用
     */
    public static void appExit(){
        // Needs a current activity. The task moves to the background before AppMain.appExit is
        // called.
        AppActivities.getCurrentActivity().moveTaskToBack(true);
        AppMain.appExit();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Uses the gap since the recorded press. On the first press after start or reset the stored
     * value is 0, so the gap is over 2000; the time is recorded and the toast shows. A press 1500
     * ms later exits. One 2500 ms later opens a new window. A gap under 50 ms does nothing and
     * changes no state.
     */
    public static void appConfirmExit(){
        long secondTime = System.currentTimeMillis();  
        long internalTime = secondTime - mFirstTimeOfClickBackKey; 
        if (internalTime >= 50 && internalTime <= 2000) {
            appExit();
        }else if (internalTime > 2000) {
            mFirstTimeOfClickBackKey = secondTime;
            // The old toast is cancelled before a new one is made, so toasts don't queue up.
            hiddenExitTipsLayer();
            mExitTipsLayer = Toast.makeText(getApp(), R.string.common_text_system_exit_msg, Toast.LENGTH_LONG);
            mExitTipsLayer.show();
        }
    }
    
    private static void hiddenExitTipsLayer(){
        if(null != mExitTipsLayer){
            // A failure while cancelling is printed and swallowed, and the reference is cleared
            // anyway.
            try {
                mExitTipsLayer.cancel();
            } catch (Throwable e) {
                AppUtil.print(e);
            }
            mExitTipsLayer = null;
        }
    }

    /**
     * Looks through the running processes for the one with this pid and the package name as its
     * process name, and returns false if none matches.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Clears the window so the next back press starts over, and hides any exit toast.
     */
    public static void resetFirstTimeOfClickBackKey(){
        mFirstTimeOfClickBackKey = 0;
        hiddenExitTipsLayer();
    }
}
