/*
 * Shows a grid of share targets for a DataItem passed in the launching Intent, then sends the
 * chosen one to the class-circle publish page, to WeChat through IWXAPI, or to QQ/Qzone through
 * the Tencent SDK. setShareSettings must be called before showShare or setupViews, because app ids
 * and the default thumbnail come from the static settings. showShare stores the data under
 * "shareData", onInitParams copies it into mShareData, setupViews creates the static clients and
 * fills the grid from getShareList, and onItemClick routes by the boolean flags on the tapped row.
 * QQ results return through onActivityResult to qqShareListener, while WeChat sharing finishes the
 * activity right after sending.
 */
package com.zalvoria.libsv2.page.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.net.NetworkManager;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTaskPublishActivity;
import com.zalvoria.libsv2.page.classcircle.util.ClassCircleDb;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.contentshare.GetBitMapUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Created with the activity so onInitParams can merge the launch extra into it and later
     * handlers can read it without a null check.
     */
    private DataItem mShareData = new DataItem();
    private DataGridView mGridView;
    /**
     * Static so the static shareWebpage can reach it; shareWebpage creates it on demand when
     * setupViews has not run, for example when initImageView is called from another activity.
     */
    private static IWXAPI mApi;
    /**
     * Checked for null by onActivityResult and by the posted share runnables before use.
     */
    public static Tencent mTencent;
    /**
     * When this is null, showShare shows an alert and returns without launching, since setupViews
     * reads ids from it.
     */
    private static ShareSettingsAbstract mShareSettings = null;


    /**
     * Stored statically, so the settings outlive any single ShareActivity and serve later
     * showShare and initImageView calls.
     */
    public static void setShareSettings(ShareSettingsAbstract shareSettings) {
        mShareSettings = shareSettings;
    }




    /**
     * Puts shareData under the same "shareData" key that onInitParams reads back.
     */
    public static void showShare(Activity rootActivity, DataItem shareData) {
        if (null == mShareSettings) {
            Tips.showAlert("分享功能暂不可用！");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("shareData", shareData);
        intent.setClass(rootActivity, ShareActivity.class);
        intent.putExtras(bundle);
        rootActivity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle paramBundle) {
        mShareData.append((DataItem) paramBundle.getParcelable("shareData"));
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.share_dialog);
        // Both ids come from mShareSettings, which showShare has already checked for null;
        // registerApp uses the same WeChat id the client was created with.
        mApi = WXAPIFactory.createWXAPI(this, mShareSettings.getAppId(), true);
        mApi.registerApp(mShareSettings.getAppId());
        mTencent = Tencent.createInstance(mShareSettings.getQQAppId(), this);

        mGridView = (DataGridView) findViewById(R.id.share_dialog_gridview);
        mGridView.setOnItemClickListener(this);
        // ColorDrawable(0) is fully transparent, so tapped cells show no highlight.
        mGridView.setSelector(new ColorDrawable(0));
        // The grid builds one ShareGridViewCell per DataItem passed to setupData.
        mGridView.setDataCellClass(ShareGridViewCell.class);

        mGridView.setupData(getShareList());
    }


    /**
     * Builds four rows in display order: class circle, WeChat chat, WeChat timeline, Qzone. Each
     * row carries imageID, appname, isAvilible and one target flag that onItemClick tests. An
     * unavailable target gets a grey icon and isAvilible false but stays in the grid, so tapping
     * it shows an explanation instead.
     */
    private DataResult getShareList() {
        DataResult shareList = new DataResult();
        DataItem oneItem;


        // 第一个分享到班级圈
        oneItem = new DataItem();
        oneItem.setInt("imageID", R.drawable.zalvoria);
        // The class-circle target is inside the app, so it is marked available without a package
        // check.
        oneItem.setBool("isAvilible", true);
        oneItem.setBool("isClassCircle", true);
        oneItem.setString("appname", getString(R.string.util_share_text_classcircle));
        shareList.addItem(oneItem);


        // 第二个分享到微信
        oneItem = new DataItem();
        // Each call scans the installed packages again, so the WeChat and timeline rows trigger
        // two scans.
        if (isWeixinAvilible()) {
            oneItem.setInt("imageID", R.drawable.share_weixin_icon);
            oneItem.setBool("isAvilible", true);
        } else {
            oneItem.setInt("imageID", R.drawable.share_weixin_grey_icon);
            oneItem.setBool("isAvilible", false);
        }
        oneItem.setBool("isWeixin", true);
        oneItem.setString("appname", getString(R.string.util_share_text_wx));
        shareList.addItem(oneItem);

        // 第三个显示的分享到微信朋友圈
        oneItem = new DataItem();
        if (isWeixinAvilible()) {
            oneItem.setInt("imageID", R.drawable.share_weixin_timeline_icon);
            oneItem.setBool("isAvilible", true);
        } else {
            oneItem.setInt("imageID", R.drawable.share_weixin_timeline_grey_icon);
            oneItem.setBool("isAvilible", false);
        }

        oneItem.setBool("isTimeline", true);
        oneItem.setString("appname", getString(R.string.util_share_text_wx_timeline));
        shareList.addItem(oneItem);

        // 第四个分享到QQ空间
        oneItem = new DataItem();
        if (isQQAvilible()) {
            oneItem.setInt("imageID", R.drawable.share_qq_zone_icon);
            oneItem.setBool("isAvilible", true);
        } else {
            oneItem.setInt("imageID", R.drawable.share_qq_zone_grey_icon);
            oneItem.setBool("isAvilible", false);
        }

        oneItem.setBool("isQQZone", true);
        oneItem.setString("appname", getString(R.string.util_share_text_qq_zone));
        shareList.addItem(oneItem);

        return shareList;
    }

    /**
     * Collects every installed package name and checks it for the WeChat package; a null package
     * list yields false.
     */
    private boolean isWeixinAvilible() {
        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = (pinfo.get(i)).packageName;
                pName.add(pn);
            }
        }
        return pName.contains("com.tencent.mm");
    }

    /**
     * Same scan as isWeixinAvilible but for the QQ package, which decides the Qzone row.
     */
    private boolean isQQAvilible() {

        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = (pinfo.get(i)).packageName;
                pName.add(pn);
            }
        }
        return pName.contains("com.tencent.mobileqq");
    }

    /**
     * bindView looks up the two child views, and bindData fills them from mDetail, the DataItem
     * the grid assigned to this cell.
     */
    private static class ShareGridViewCell extends DataCell {

        private ImageView imageView;
        private TextView textView;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.share_dialog_item;
        }

        @Override
        public void bindView() {
            imageView = (ImageView) findViewById(R.id.share_dialog_item_img);
            textView = (TextView) findViewById(R.id.share_dialog_item_text);
        }

        @Override
        public void bindData() {
            // imageID is a drawable resource id chosen in getShareList, grey or colored by
            // availability.
            imageView.setImageResource(mDetail.getInt("imageID"));
            textView.setText(mDetail.getString("appname"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mGridView) {
            // Flags are tested in a fixed order and each row from getShareList sets one of them.
            // Failure paths show a tip and finish; successful paths leave finishing to the share
            // code (shareWebpage for WeChat, qqShareListener for QQ), and the class-circle branch
            // does not finish here.
            DataItem dataItem = mGridView.getDataItem(position);
            if (dataItem != null) {
                if (dataItem.getBool("isWeixin")) {
                    if (dataItem.getBool("isAvilible")) {
                        if (NetworkManager.networkIsConnected()) {
                            // false selects the WeChat chat session; the timeline branch passes
                            // true.
                            initImageView(this, false, mShareData);
                        } else {
                            Tips.showTips(R.string.util_share_but_no_network_to_authorize);
                            finish();
                        }
                    } else {
                        // 未安装微信客户端
                        Tips.showTips(R.string.util_share_errcode_wx_not_exist);
                        finish();
                    }
                } else if (dataItem.getBool("isTimeline")) {
                    if (dataItem.getBool("isAvilible")) {
                        if (NetworkManager.networkIsConnected()) {
                            initImageView(this, true, mShareData);
                        } else {
                            Tips.showTips(R.string.util_share_but_no_network_to_authorize);
                            finish();
                        }
                    } else {
                        // 未安装微信客户端
                        Tips.showTips(R.string.util_share_errcode_wx_not_exist);
                        finish();
                    }
                } else if (dataItem.getBool("isQQ")) {
                    if (dataItem.getBool("isAvilible")) {
                        if (NetworkManager.networkIsConnected()) {
                            shareToQQ(mShareData);
                        } else {
                            Tips.showTips(R.string.util_share_but_no_network_to_authorize);
                            finish();
                        }
                    } else {
                        // 未安装QQ客户端
                        Tips.showTips(R.string.util_share_errcode_qq_not_exist);
                        finish();
                    }
                } else if (dataItem.getBool("isQQZone")) {
                    if (dataItem.getBool("isAvilible")) {
                        if (NetworkManager.networkIsConnected()) {
                            shareToQzone(mShareData);
                        } else {
                            Tips.showTips(R.string.util_share_but_no_network_to_authorize);
                            finish();
                        }
                    } else {
                        // 未安装QQ客户端
                        Tips.showTips(R.string.util_share_errcode_qq_not_exist);
                        finish();
                    }
                }else if (dataItem.getBool("isClassCircle")) {
                    // When ClassCircleDb reports false, only a tip is shown and the page stays
                    // open.
                    Boolean res = ClassCircleDb.notOpenCoursewareDeatilActivity();
                    if (res) {
                        shareToClassCircle(mShareData);
                    } else {
                        Tips.showTips("此处不支持班级圈分享");
                    }
                }


            }
        }
    }

    /**
     * Opens the SMS composer with a prefilled body; any failure, such as no app handling the
     * intent, is caught and shown as a tip instead of crashing.
     */
    public static void shareToSms(Activity activity, String smsContent) {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", smsContent);
            activity.startActivity(intent);
        }catch (Throwable e){
            Tips.showTips(activity.getString(R.string.util_share_message_not_has_function));
            AppUtil.print(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 将QQ分享的结果交给分享回调处理
        if (mTencent != null) {
            // Forwarding here is what lets the Tencent SDK deliver the QQ outcome to
            // qqShareListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every outcome shows a tip and finishes, so the page closes once QQ returns.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Tips.showTips("取消分享");
            finish();
        }

        @Override
        public void onComplete(Object response) {
            Tips.showTips("分享完成");
            finish();
        }

        @Override
        public void onError(UiError e) {
            Tips.showTips("分享失败");
            finish();
        }
    };

    /**
     * Fills the Tencent share Bundle from the share fields with req_type 1, then posts the SDK
     * call to the SDK's main-thread handler so it runs on the UI thread.
     */
    public void shareToQQ(final DataItem shareDetail) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareDetail.getString("shareSubject"));
        params.putString("imageUrl", shareDetail.getString("shareIconUrl"));
        params.putString("summary", shareDetail.getString("shareContent"));
        params.putString("targetUrl", shareDetail.getString("shareUrl"));
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQQ(ShareActivity.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * Same as shareToQQ except imageUrl is passed as a one-element string list rather than a
     * single string.
     */
    private void shareToQzone(final DataItem shareDetail) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareDetail.getString("shareSubject"));
        params.putString("summary", shareDetail.getString("shareContent"));
        params.putString("targetUrl", shareDetail.getString("shareUrl"));
        ArrayList<String> strings = new ArrayList<>();
        strings.add(shareDetail.getString("shareIconUrl"));
        params.putStringArrayList("imageUrl", strings);
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQzone(ShareActivity.this, params, qqShareListener);
                }
            }
        });
    }


    /**
     * Reads id and title from mShareData, merges them into the pending publish data in
     * ClassCircleDb or into a new item, marks the publish page for refresh, then opens it.
     */
    public void shareToClassCircle(final DataItem shareDetail){
        DataItem publishData = ClassCircleDb.getmClassCircleTasksPublishData();
        if (publishData == null) {
            publishData = new DataItem();
        }
        publishData.setString("coursewareId", mShareData.getString("id"));
        publishData.setString("coursewareTitle", mShareData.getString("title"));
        ClassCircleDb.setmClassCircleTasksPublishData(publishData);
        ClassCircleTaskPublishActivity.setDataNeedRefresh();
        ClassCircleTaskPublishActivity.showActivity(this);
    }
    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Variant that addresses the message to mTelephoneNumber through an smsto: URI; failures are
     * handled as in the one-argument version.
     */
    public static void shareToSms(Activity activity, String smsContent, String mTelephoneNumber) {
        try{
            Uri smsToUri = Uri.parse("smsto:" + mTelephoneNumber);
            Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
            intent.putExtra("sms_body", smsContent);
            activity.startActivity(intent);
        }catch (Throwable e){
            Tips.showTips(activity.getString(R.string.util_share_message_not_has_function));
            AppUtil.print(e);
        }
    }

    /**
     * Requires mShareSettings to be set, and does nothing when shareDetail is null. With a
     * non-empty shareIconUrl it shows a waiting tip and downloads the icon through GetBitMapUtil;
     * otherwise it goes straight to the default icon. The thumbnail is scaled to 150x150 either
     * way, and isFrends true selects the WeChat timeline.
     */
    public static void initImageView(final Activity activity, final boolean isFrends, final DataItem shareDetail) {
        if (shareDetail != null) {
            if (shareDetail.getString("shareIconUrl") != null && shareDetail.getString("shareIconUrl").length() > 0) {
                Tips.showWaitingTips();
                GetBitMapUtil mGetBitMapUtil = new GetBitMapUtil(activity, shareDetail.getString("shareIconUrl"), null, null, new GetBitMapUtil.ImageViewFinish() {
                    @Override
                    public void onSetImageFinish(byte[] bitmapBytes) {
                        Bitmap mThumb;
                        if (bitmapBytes == null || bitmapBytes.length < 1) {
                            // A null or empty download result falls back to the default icon
                            // resource from the settings.
                            mThumb = BitmapUtil.getBitmapForResourceID(mShareSettings.getShareDefaultIconResourceID(), 150, 150);
                        } else {
                            mThumb = BitmapUtil.getBitmapForBytes(bitmapBytes, 150, 150);
                        }

                        // The waiting tip is hidden before sharing, because shareWebpage may
                        // finish the activity.
                        Tips.hiddenWaitingTips();
                        shareWebpage(activity, shareDetail, isFrends, mThumb);
                    }
                });
                mGetBitMapUtil.execute();
            } else {
                Bitmap mThumb = BitmapUtil.getBitmapForResourceID(mShareSettings.getShareDefaultIconResourceID(), 150, 150);
                shareWebpage(activity, shareDetail, isFrends, mThumb);
            }
        }
    }

    // isTimeline判断是分享到朋友圈还是微信好友, 0. 微信好友  1. 微信朋友圈
    private static void shareWebpage(Activity activity, DataItem mShareData, boolean isTimeline, Bitmap mThumb) {
        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        // A null or blank shareUrl gets a fixed fallback page so WeChat always receives a URL;
        // otherwise the trimmed value is used.
        if (mShareData.getString("shareUrl") == null || "".equals(mShareData.getString("shareUrl").trim())) {
            webpage.webpageUrl = "http://www.baidu.com";
        } else {
            webpage.webpageUrl = mShareData.getString("shareUrl").trim();
        }

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mShareData.getString("shareSubject");
        msg.description = mShareData.getString("shareContent");
        try {
            // Passing true recycles mThumb after compression; a failure is logged and the message
            // is sent without a thumbnail.
            msg.thumbData = ShareActivity.bmpToByteArray(mThumb, true);
        } catch (Throwable e) {
            AppUtil.print(e);
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type plus the current millis, for example "webpage" at 1234 ms
        // gives "webpage1234".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口，发送数据到微信
        if (mApi == null) {
            // Created here when setupViews has not run in this process.
            mApi = WXAPIFactory.createWXAPI(activity, mShareSettings.getAppId(), true);
            mApi.registerApp(mShareSettings.getAppId());
        }
        // sendReq returning false is reported with a tip; the page still finishes below.
        if (!mApi.sendReq(req)) {
            Tips.showTips("此功能必须安装微信客户端，你还没有安装哦~");
        }

        // Only a ShareActivity caller is finished, so other activities that call initImageView
        // stay open.
        if (activity instanceof ShareActivity) {
            activity.finish();
        }
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so the 100 quality value has no effect; with
     * needRecycle true the bitmap is recycled and the caller must not use it again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle)
            bmp.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String buildTransaction(final String type) {
        // A null type yields the bare millis string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
