/*
 * Checks the picture helpers. Every picker call should start the library's supporter activity,
 * while the camera-only call should instead add its fragment to the calling activity.
 * getNewFilePath should copy a file into the app's picture folder under a stamped name, or give an
 * empty string when it cannot.
 */
package com.obravel.www;

import static com.obravel.www.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectModeConfig;
import com.obravel.www.constants.AppMediaConstant;
import com.obravel.www.utils.PictureSelectorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Job 21: the picture pickers (the camera one through its fragment) and the copy into the picture folder. */
@RunWith(RobolectricTestRunner.class)
public class PictureSelectorUtilsTest {

    @Test
    public void eachPickerOpensPictureSelector() {
        // launchApp leaves an activity on top for the pickers to be called from.
        launchApp();
        Activity activity = ActivityUtils.getTopActivity();
        Runnable[] pickers = {
                () -> PictureSelectorUtils.selectAll(activity, SelectModeConfig.MULTIPLE, new ArrayList<>()),
                () -> PictureSelectorUtils.selectSinglePicturesNew(activity, true),
                () -> PictureSelectorUtils.selectSingleAll(activity, false),
                () -> PictureSelectorUtils.selectSinglePicturesNew(activity, false, new ArrayList<>()),
                () -> PictureSelectorUtils.selectPictures(activity, 3, new ArrayList<>())};
        for (Runnable picker : pickers) {
            // Moves the main looper's clock a second before each call, so the launches are not
            // back to back in looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            picker.run();
            idle();
            assertEquals(PictureSelectorSupporterActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PictureSelectorUtils.takeOnePicture(activity);
        idle();
        // The camera picker is checked by its fragment tag on the calling activity rather than by
        // a started activity.
        assertNotNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("PictureOnlyCameraFragment"));
    }

    @Test
    public void getNewFilePathCopiesUnderATimestampedNameOrGivesEmpty() throws Exception {
        File source = File.createTempFile("avatar", ".jpg");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        // While the picture folder does not exist, the call gives an empty string.
        assertEquals("", PictureSelectorUtils.getNewFilePath(source.getPath(), "avatar"));

        new File(AppMediaConstant.PicFolderName).mkdirs();
        String copy = PictureSelectorUtils.getNewFilePath(source.getPath(), "avatar");
        // The copy is named "<name>_<seventeen digits>_pic.jpg" and keeps the source's three
        // bytes. An empty name drops the prefix and its underscore, and a missing source gives an
        // empty string.
        assertTrue(copy.matches(".*/anl_file/picture/avatar_\\d{17}_pic\\.jpg"));
        assertEquals(3, Files.readAllBytes(new File(copy).toPath()).length);
        assertTrue(PictureSelectorUtils.getNewFilePath(source.getPath(), "").matches(".*/picture/\\d{17}_pic\\.jpg"));
        assertEquals("", PictureSelectorUtils.getNewFilePath(source.getPath() + ".missing", "avatar"));
    }
}
