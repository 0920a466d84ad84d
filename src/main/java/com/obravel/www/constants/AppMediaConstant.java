/*
 * Builds media folder paths under the external storage root: an anl_file folder with picture,
 * video and voice subfolders. Each path ends in a slash so a file name can be appended directly.
 * Also holds media type codes and photo type tags.
 */
package com.obravel.www.constants;

import android.os.Environment;

public class AppMediaConstant {

    /**
     * Computed once when the class loads, from the storage root at that moment.
     */
    public static final String AppFolderName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/anl_file/";
    public static final String PicFolderName = AppFolderName + "picture/";
    public static final String VideoFolderName = AppFolderName + "video/";
    public static final String VoiceFolderName = AppFolderName + "voice/";

    public static String MediaTypePicture = "0";
    public static String MediaTypeVoice = "1";
    public static String MediaTypeVideo = "2";

    public static final String RegisterPhotoSfz = "SFZ";

    public static final String RegisterPhotoZyz = "ZYZ";

}
