package com.obravel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obravel.www.update.CustomUpdateParser;
import com.xuexiang.xupdate.entity.UpdateEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the server's version JSON becomes an UpdateEntity (the app is versionCode 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateParserTest {

    private static String json(boolean success, String version) {
        return "{\"success\":" + success + ",\"result\":{\"version\":\"" + version
                + "\",\"versionCode\":\"1.0." + version + "\",\"note\":\"修复问题\",\"url\":\"https://app.example/app.apk\"}}";
    }

    @Test
    public void aHigherServerVersionIsAForcedUpdate() throws Exception {
        UpdateEntity entity = new CustomUpdateParser().parseJson(json(true, "2"));
        assertTrue(entity.isHasUpdate());
        assertTrue(entity.isForce());
        assertFalse(entity.isIgnorable());
        assertEquals(2, entity.getVersionCode());
        assertEquals("1.0.2", entity.getVersionName());
        assertEquals("修复问题", entity.getUpdateContent());
        assertEquals("https://app.example/app.apk", entity.getDownloadUrl());

        UpdateEntity[] handed = new UpdateEntity[1];
        new CustomUpdateParser().parseJson(json(true, "2"), result -> handed[0] = result);
        assertEquals(2, handed[0].getVersionCode());
    }

    @Test
    public void theSameVersionIsNoUpdateAndBadInputGivesNull() throws Exception {
        CustomUpdateParser parser = new CustomUpdateParser();
        assertFalse(parser.parseJson(json(true, "1")).isHasUpdate());
        assertNull(parser.parseJson(json(false, "2")));
        assertNull(parser.parseJson(json(true, "v2")));
        assertNull(parser.parseJson("{not json"));
        assertFalse(parser.isAsyncParser());
    }
}
