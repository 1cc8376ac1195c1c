/*
 * Keeps class-circle values in one named key-value store taken from the shared database manager.
 * It holds a boolean flag and a DataItem of task-publishing data, each read and written through a
 * static setter and getter pair under a fixed key.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.db.DataDbOperatorManager;
import com.zalvoria.libsv1.db.DataDbType;

/**
 * ClassCircle活动的变量存储
 *
 */
public class ClassCircleDb {
    /**
     * The store is fetched once into a static field, so every method below works on the same store
     * instance.
     */
    private static DataDbType mClassCircleInfo = DataDbOperatorManager.CORE.getDbType("ClassCircleDb");
    /**
     * Read once when the class loads; the methods below go to the store directly under a different
     * key and never touch this field.
     */
    private static Boolean mNotOpenCoursewareDeatilActivity = mClassCircleInfo.getBool("setmNotOpenCoursewareDeatilActivity");

    /**
     * 设置标志位
     */
    public static void setmNotOpenCoursewareDeatilActivity(boolean canOpenCoursewareDeatilActivity) {

        // Stores the argument unchanged, so passing true here makes
        // notOpenCoursewareDeatilActivity() return true.
        mClassCircleInfo.setBool("NotOpenCoursewareDeatilActivity",canOpenCoursewareDeatilActivity);
    }

    /**
     * 获取标志位
     */
    public static boolean notOpenCoursewareDeatilActivity() {
        return mClassCircleInfo.getBool("NotOpenCoursewareDeatilActivity");
    }


    /**
     * 存储老师布置任务时的相关数据
     */
    public static void setmClassCircleTasksPublishData(DataItem data){
        mClassCircleInfo.setDataItem("classcircleTaskPublishData",data);
    }

    /**
     * 获取存储的老师布置任务时的相关数据
     */
    public static DataItem getmClassCircleTasksPublishData(){
      return  mClassCircleInfo.getDataItem("classcircleTaskPublishData");
    }
}
