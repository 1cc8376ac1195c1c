/*
 * Shows a class-and-student filter in a popup and reports the user's choice, or an exit, through a
 * ClassFilterView.OnClickBackListener. Every show method runs initFilterData first. Data handed in
 * through setupData is drawn at once; when none was given, GetStudentDataTask loads the list in
 * the background and then shows either the filter or an error text. setClickBackListener must be
 * called before the user acts in the filter, because the forwarding callbacks call the listener
 * without a null check.
 */
package com.zalvoria.libsv2.page.log;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGrowth;
import com.zalvoria.libsv2.page.activities.cell.ClassFilterView;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class PublishGrowthLogPopupWindow extends PopupWindow
{
    protected Context mContext;
    private LoadingTextView mLoadingTextView;
    private ClassFilterView mFilterView;
    private GetStudentDataTask mGetDataTask;
    protected ClassFilterView.OnClickBackListener mClickBackListener;
    private DataResult mPopupWindowData;

    public PublishGrowthLogPopupWindow(Context context)
    {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public PublishGrowthLogPopupWindow(Context context, int width, int height)
    {
        this(context, width, height, R.layout.classes_filter_popupwindow_layout);
    }

    /**
     * The popup is focusable, ignores outside touches and has a transparent background. Its layout
     * is inflated with no parent, and its views are wired in setupViews.
     */
    public PublishGrowthLogPopupWindow(Context context, int width, int height, int layoutResId)
    {
        this.mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(mContext);
        setContentView(inflater.inflate(layoutResId, null));
        setupViews();
    }

    /**
     * Uses the application context from AppMain rather than an activity.
     */
    public static PublishGrowthLogPopupWindow build()
    {
        return new PublishGrowthLogPopupWindow(AppMain.getApp());
    }

    /**
     * A null value makes the next show fetch the student list; a non-null result is drawn as
     * given.
     */
    public void setupData(DataResult dataResult)
    {
        mPopupWindowData = dataResult;
    }

    public DataResult getmPopupWindowData()
    {
        return mPopupWindowData;
    }

    public void setClickBackListener(ClassFilterView.OnClickBackListener listener)
    {
        this.mClickBackListener = listener;
    }

    protected void setupViews()
    {
        mLoadingTextView = getContentView().findViewById(R.id.loading_textview);
        mFilterView = getContentView().findViewById(R.id.class_filter_view);
        // Forwards both callbacks unchanged to mClickBackListener.
        mFilterView.setOnbackClickListener(new ClassFilterView.OnClickBackListener()
        {
            @Override
            public void back(DataResult dataResult)
            {
                mClickBackListener.back(dataResult);
            }

            @Override
            public void exit()
            {
                mClickBackListener.exit();
            }
        });
    }

    /**
     * Centers the popup on the anchor's window through showAtLocation, which loads the data first.
     */
    public void showATopDropDown(@NonNull View anchor)
    {
        int [] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor,Gravity.CENTER,0,0);
    }


    /**
     * Each show override loads or draws the data before the popup appears.
     */
    @Override
    public void showAsDropDown(@NonNull View anchor, int xoff, int yoff, int gravity)
    {
        initFilterData(mPopupWindowData);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAsDropDown(@NonNull View anchor)
    {
        initFilterData(mPopupWindowData);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(@NonNull View anchor, int xoff, int yoff)
    {
        initFilterData(mPopupWindowData);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(@NonNull View parent, int gravity, int x, int y)
    {
        initFilterData(mPopupWindowData);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The second initView argument is true for freshly fetched data and false for data passed in
     * through setupData.
     */
    private void initFilterData(DataResult data)
    {
        if (data == null)
        {
            mGetDataTask = new GetStudentDataTask();
            mGetDataTask.execute();
        }
        else
        {
            mFilterView.initView(data,false);
            mLoadingTextView.setVisibility(View.GONE);
            mFilterView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fetches the student list. On success it shows the filter and hides the loading text; on
     * error it hides the filter and shows the server message.
     */
    private class GetStudentDataTask extends SilentTask
    {
        @Override
        protected DataResult doInBackground(String... strings)
        {
            return ApiGrowth.getRelStudentIList();
        }

        @Override
        protected void onTaskFinished(DataResult dataResult)
        {
            if (!dataResult.hasError)
            {
                mFilterView.initView(dataResult,true);
                mFilterView.setVisibility(View.VISIBLE);
                mLoadingTextView.setVisibility(View.GONE);
            }
            else
            {
                mFilterView.setVisibility(View.GONE);
                mLoadingTextView.showErrorText(dataResult.message);
            }
        }
    }
}
