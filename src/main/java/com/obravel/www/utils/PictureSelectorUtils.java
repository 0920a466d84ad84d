/*
 * Opens the PictureSelector library's camera or gallery screens with preset limits, and copies a
 * chosen picture file into the app's picture folder under a timestamped name. Every gallery method
 * builds its request on the given activity and loads thumbnails through GlideEngine. Each one ends
 * with forResult(PictureConfig.CHOOSE_REQUEST), so the selection comes back in that activity's
 * onActivityResult; only takeOnePicture returns through a listener instead. getNewFilePath does
 * not depend on the selectors: it derives a target path with createTargetFilePath, then streams
 * the bytes across with copyFile.
 */
package com.obravel.www.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.obravel.www.constants.AppMediaConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PictureSelectorUtils {
    //单选时的选择数量
    public static final int SELECT_PICTURE_MAX_COUONT = 1;
    //开启相机
    public static void takeOnePicture(Activity activity) {
        // Camera only, images only. No request code is passed, so the outcome goes to the
        // anonymous listener rather than to onActivityResult.
        PictureSelector.create(activity)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Results arrive in the activity's onActivityResult with PictureConfig.CHOOSE_REQUEST. Opens in
     * the given selectionMode and allows up to 9 images and videos, at most 1 of them a video; GIFs
     * are hidden and selectList is shown preselected.
     */
    public static void selectAll(Activity activity, int selectionMode, List<LocalMedia> selectList) {
        // Unlike the single-pick methods, this sets isOriginalSkipCompress(true). The video cap
        // reuses SELECT_PICTURE_MAX_COUONT, so changing that constant also changes the cap here.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(9)// 最大选择数量
                .setMinSelectNum(1)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                .isAutomaticTitleRecyclerTop(true)// 连续点击标题栏RecyclerView是否自动回到顶部,默认true
                .setMaxVideoSelectNum(SELECT_PICTURE_MAX_COUONT)// 视频最大选择数量
                .setSelectionMode(selectionMode)// 单选或多选
                .isPreviewImage(true)// 是否可以预览图片
                .isPreviewVideo(true)// 是否可以预览视频
                .isDisplayCamera(true)// 是否显示拍照按钮
                .isSelectZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .isOriginalSkipCompress(true)
                .isGif(false)// 是否显示gif图片
                .setSelectedData(selectList)// 是否传入已选图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Picks exactly one image: min and max are both SELECT_PICTURE_MAX_COUONT, so the selector
     * cannot return an empty or larger list. isDisplayCamera decides whether a camera tile appears
     * in the grid.
     */
    public static void selectSinglePicturesNew(Activity activity, boolean isDisplayCamera) {
        PictureSelector.create(activity)
                //多类型选择器 SelectMimeType.ofAll()、仅图片 SelectMimeType.ofImage() 图片视频 SelectMimeType.ofVideo()、图
                //选择类型：仅图片
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(SELECT_PICTURE_MAX_COUONT)// 最大图片选择数量
                .setMinSelectNum(SELECT_PICTURE_MAX_COUONT)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                //加载方式
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)// 单选
                // 是否可以预览图片
                .isPreviewImage(true)
                //开启拍照
                .isDisplayCamera(isDisplayCamera)
                //图片裁剪后是否直接返回原图不压缩
                .isOriginalSkipCompress(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Same as the image-only single pick except for openGallery(ofAll()), so the one item may be
     * an image or a video.
     */
    public static void selectSingleAll(Activity activity, boolean isDisplayCamera) {
        PictureSelector.create(activity)
                //多类型选择器 SelectMimeType.ofAll()、仅图片 SelectMimeType.ofImage() 图片视频 SelectMimeType.ofVideo()、图
                //选择类型：图片或视频
                .openGallery(SelectMimeType.ofAll())
                .setMaxSelectNum(SELECT_PICTURE_MAX_COUONT)// 最大图片选择数量
                .setMinSelectNum(SELECT_PICTURE_MAX_COUONT)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)// 单选
                // 是否可以预览图片
                .isPreviewImage(true)
                //开启拍照
                .isDisplayCamera(isDisplayCamera)
                //图片裁剪后是否直接返回原图不压缩
                .isOriginalSkipCompress(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    /**
     * Overload of the single image pick that preselects selectData, so a previous choice shows as
     * checked. It omits isOriginalSkipCompress, which leaves that setting at the library's
     * default.
     */
    public static void selectSinglePicturesNew(Activity activity, boolean isDisplayCamera, List<LocalMedia> selectData) {
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(SELECT_PICTURE_MAX_COUONT)// 最大图片选择数量
                .setMinSelectNum(SELECT_PICTURE_MAX_COUONT)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)// 单选
                // 是否可以预览图片
                .isPreviewImage(true)
                //开启拍照
                .isDisplayCamera(isDisplayCamera)
                .setSelectedData(selectData)// 是否传入已选图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Multiple-choice image pick of 1 up to maxSelectNum items, with the camera tile always shown
     * and selectData preselected.
     */
    public static void selectPictures(Activity activity, int maxSelectNum, List<LocalMedia> selectData) {
        PictureSelector.create(activity)
                //选择类型：多选且不选视频
                .openGallery(SelectMimeType.ofImage())
                //最大选择数量
                .setMaxSelectNum(maxSelectNum)
                //最小选择数量
                .setMinSelectNum(1)
                .setImageSpanCount(4)// 每行显示个数
                //加载方式
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.MULTIPLE)// 多选
                // 是否可以预览图片
                .isPreviewImage(true)
                //开启拍照
                .isDisplayCamera(true)
                //是否传入已选图片
                .setSelectedData(selectData)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 获取新的文件路径(返回："" 时表示失败) <br>
     * 用于头像存储
     */
    public static String getNewFilePath(String originalFilePath, String prefixFileName) {
        // newPath is assigned only after copyFile returns, so an IOException from opening, reading
        // or writing leaves it empty. The original file is only read, never moved or deleted. Only
        // IOException is caught, so a null originalFilePath throws NullPointerException from new
        // File straight to the caller.
        String newPath = "";
        try {
            File originalFile = new File(originalFilePath);
            File newFile = new File(createTargetFilePath(prefixFileName));
            copyFile(originalFile, newFile);
            newPath = newFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newPath;
    }

    /**
     * Builds PicFolderName + optional prefix and "_" + a 17-digit millisecond timestamp +
     * "_pic.jpg". For example, the prefix "avatar" gives PicFolderName + "avatar_" + stamp +
     * "_pic.jpg", and a null or empty prefix drops the "avatar_" part. No separator is inserted
     * after PicFolderName, so the constant must carry its own. Two calls in the same millisecond
     * with the same prefix yield the same path, and the later copy overwrites the earlier file.
     */
    private static String createTargetFilePath(String prefixFileName) {
        // 文件名: 时间戳 + file名称(如果有前置文件名)，方面定位和分辨
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        String fileName = !TextUtils.isEmpty(prefixFileName)
                ? AppMediaConstant.PicFolderName + prefixFileName + "_" + timeStamp.format(new Date()) + "_pic.jpg"
                : AppMediaConstant.PicFolderName + timeStamp.format(new Date()) + "_pic.jpg";
        return fileName;
    }

    /**
     * Copies origin to target byte for byte in 5 KB chunks; FileOutputStream creates target or
     * truncates it. If opening the output fails, the input that is already open is still closed in
     * finally.
     */
    private static void copyFile(final File origin, final File target) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(origin));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target));
            byte[] buf = new byte[5 * 1024];
            int len;
            while ((len = bufferedInputStream.read(buf)) != -1) {
                // Writes only len bytes because read may fill just part of buf, especially on the
                // last chunk.
                bufferedOutputStream.write(buf, 0, len);
            }
            bufferedOutputStream.flush();
        } finally {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        }
    }
}
