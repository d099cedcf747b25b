/*
 * Scans the device's external image store on a background thread and keeps only existing files
 * whose names end in .png, .jpg or .jpeg. It groups their paths by parent folder name into
 * ImageGroup objects. The group list is the task's result from construction onward, so the
 * listener set through BaseTask receives it filled once the scan ends. Any exception makes the
 * outcome false but keeps the groups built so far.
 */
package com.galleno.imagechooser.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galleno.imagechooser.listener.OnTaskResultListener;
import com.galleno.imagechooser.log.L;
import com.galleno.imagechooser.model.ImageGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片加载线程
 */
public class ImageLoadTask extends BaseTask {
    /**
     * 上下文
     */
    private Context mContext = null;

    /**
     * Both constructors also store this list as BaseTask.result, so what is appended here is what
     * the listener receives.
     */
    private ArrayList<ImageGroup> mGruopList = new ArrayList<ImageGroup>();

    /**
     * 初始化加载图片的异步任务
     * 
     * @param context 上下文
     */
    public ImageLoadTask(Context context) {
        this.mContext = context;
        this.result = mGruopList;
    }

    /**
     * 初始化加载图片的异步任务
     * 
     * @param context 上下文
     * @param resultListener 结果回调
     */
    public ImageLoadTask(Context context, OnTaskResultListener resultListener) {
        this.mContext = context;
        this.result = mGruopList;
        setOnResultListener(resultListener);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = true;
        Cursor cursor = null;
        try {
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = mContext.getContentResolver();
            // 构造查询条件
            StringBuilder builder = new StringBuilder();
            // The selection reads MIME_TYPE=? or MIME_TYPE=?, with the two placeholders bound to
            // image/jpeg and image/png in that order.
            builder.append(MediaStore.Images.Media.MIME_TYPE).append("=?");
            builder.append(" or ");
            builder.append(MediaStore.Images.Media.MIME_TYPE).append("=?");
            // 构造查询条件的值
            String[] selectionArgs = {
                    "image/jpeg", "image/png"
            };
            // 按拍摄时间排序
            cursor = mContentResolver.query(mImageUri, null, builder.toString(), selectionArgs, MediaStore.Images.Media.DATE_TAKEN);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(path);
                // Groups key on the folder name only, not its full path, so /a/Camera/x.jpg and
                // /b/Camera/y.jpg land in the same group. A path with no parent falls back to the
                // file name.
                String pPath = file.getParentFile() == null ? file.getName() : file.getParentFile().getName();
                // 判断文件类型和文件是否存在
                if (!file.isFile()) {
                    continue;
                }
                if (file.isFile()) {
                    String name = file.getName().toLowerCase();
                    if (!name.endsWith(".png") //
                            && !name.endsWith(".jpg")//
                            && !name.endsWith(".jpeg")) {
                        // 去掉不支持的图片格式
                        continue;
                    }
                }
                ImageGroup group = new ImageGroup();
                group.setDirName(pPath);
                // indexOf uses ImageGroup's equals to find an existing group for this directory
                // name. The probe group itself is added only when no group matches.
                int index = mGruopList.indexOf(group);
                if (index < 0) {
                    group.addImage(path);
                    mGruopList.add(group);
                } else {
                    group = mGruopList.get(index);
                    group.addImage(path);
                }
            }
        } catch (Exception e) {
            L.e(e);
            result = false;
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

}
