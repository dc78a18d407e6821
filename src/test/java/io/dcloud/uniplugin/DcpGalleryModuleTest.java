/*
 * Drives the gallery plug-in on Robolectric the way a uni-app host would. Each test writes files
 * to a temporary folder, scans them into the in-memory media store, grants permission through
 * GalleryHostExample.allow and calls module methods by name. Answers come back through the
 * callback that call() stores in answer. Order matters: scan must run before the query, and allow
 * only after the module has asked, because allow grants just the last request.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The Geocoder shadow makes parseLocation answer from ShadowPlacesGeocoder's static list of
 * places.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlacesGeocoder.class)
public class DcpGalleryModuleTest {

    /**
     * Read once when the class loads, so all tests share one clock; DAY is in milliseconds, as
     * File.setLastModified expects.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * A fresh folder for each test, so each scan sees only the files that test made.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private DcpGalleryModule module;
    private JSONObject answer;

    @Before
    public void load() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = GalleryHostExample.load(activity);
    }

    /**
     * Clears answer first, so a method that never calls back yields null rather than the previous
     * call's answer.
     */
    private JSONObject call(String name, String options) throws Exception {
        answer = null;
        GalleryHostExample.call(module, name, JSON.parseObject(options), data -> answer = (JSONObject) data);
        return answer;
    }

    /**
     * A .jpg gets a real 8 by 6 JPEG so that scan can read its width and height through
     * ExifInterface; other names stay empty. The time is set last because writing the file changes
     * it, and scan stores lastModified / 1000 as date_added.
     */
    private File file(String name, long modified) throws Exception {
        File file = folder.newFile(name);
        if (name.endsWith(".jpg")) {
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        file.setLastModified(modified);
        return file;
    }

    private static String[] field(JSONArray items, String key) {
        return items.stream().map(item -> ((JSONObject) item).getString(key)).toArray(String[]::new);
    }

    @Test
    public void imagesNeedThePermissionThenComeWithFieldsAndExif() throws Exception {
        File beach = file("beach.jpg", NOW);
        ExifInterface exif = new ExifInterface(beach.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        exif.saveAttributes();
        // Saving the EXIF tag rewrites the file and moves its modified time, so the time is set
        // again after the save.
        beach.setLastModified(NOW - DAY);
        // A media row whose file does not exist: it counts in total (2) but is left out of data,
        // which holds beach alone.
        ContentValues gone = new ContentValues();
        gone.put(MediaStore.MediaColumns.DATA, folder.getRoot() + "/gone.jpg");
        gone.put(MediaStore.MediaColumns.DATE_ADDED, NOW / 1000);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gone);
        GalleryHostExample.scan(activity.getContentResolver(), folder.getRoot());

        // Before permission is granted, the module answers 401 and asks for the permission, which
        // gives allow a request to grant.
        assertEquals(401, call("getGalleryImages", "{}").getIntValue("status"));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        GalleryHostExample.allow(activity);

        JSONObject res = call("getGalleryImages", "{\"exif\":true}");
        assertEquals(200, res.getIntValue("status"));
        assertEquals(2, res.getIntValue("total"));
        assertEquals(1, res.getIntValue("current"));
        JSONArray data = res.getJSONArray("data");
        assertEquals(1, data.size());
        JSONObject image = data.getJSONObject(0);
        assertEquals("beach", image.getString("filename"));
        assertEquals(folder.getRoot() + "/beach.jpg", image.getString("path"));
        assertEquals(8, image.getIntValue("width"));
        assertEquals(6, image.getIntValue("height"));
        // date_added keeps whole seconds, so the time comes back cut to a multiple of 1000 ms:
        // 5999 ms is stored as 5 s and returned as 5000.
        assertEquals((NOW - DAY) / 1000 * 1000, image.getLongValue("add_time"));
        assertEquals(new File(image.getString("path")).length(), image.getLongValue("size"));
        assertEquals("TestCam", image.getJSONObject("exif").getString("Make"));
    }

    @Test
    public void imageTypeTimePageAndOrderRules() throws Exception {
        file("old.jpg", NOW - 3 * DAY);
        file("Screenshot_1.jpg", NOW - 2 * DAY);
        file("new.jpg", NOW - 1000);
        GalleryHostExample.scan(activity.getContentResolver(), folder.getRoot());
        // Only makes the module ask for the permission, so that allow has a request to grant.
        call("checkPermission", "{}");
        GalleryHostExample.allow(activity);

        JSONArray all = call("getGalleryImages", "{}").getJSONArray("data");
        assertArrayEquals(new String[]{"new", "Screenshot_1", "old"}, field(all, "filename"));
        JSONArray ascending = call("getGalleryImages", "{\"\":true}").getJSONArray("data");
        assertArrayEquals(new String[]{"old", "Screenshot_1", "new"}, field(ascending, "filename"));
        // imageType 1 keeps only the screenshot and 2 keeps the rest, still newest first.
        JSONArray screenshots = call("getGalleryImages", "{\"imageType\":1}").getJSONArray("data");
        assertArrayEquals(new String[]{"Screenshot_1"}, field(screenshots, "filename"));
        JSONArray others = call("getGalleryImages", "{\"imageType\":2}").getJSONArray("data");
        assertArrayEquals(new String[]{"new", "old"}, field(others, "filename"));
        // Only new, added one second ago, passes; the images two and three days old drop out, and
        // total counts only what passes.
        JSONObject recent = call("getGalleryImages", "{\"time\":-86400}");
        assertArrayEquals(new String[]{"new"}, field(recent.getJSONArray("data"), "filename"));
        assertEquals(1, recent.getIntValue("total"));
        // In newest-first order, page 1 holds new and Screenshot_1, so page 2 of size 2 holds only
        // old; total stays 3 and current echoes the page.
        JSONObject page = call("getGalleryImages", "{\"count\":2,\"page\":2}");
        assertArrayEquals(new String[]{"old"}, field(page.getJSONArray("data"), "filename"));
        assertEquals(3, page.getIntValue("total"));
        assertEquals(2, page.getIntValue("current"));
    }

    @Test
    public void videosComeWithDurationAndThumbnail() throws Exception {
        // scan gives each video a duration of 0 and one 320 by 240 frame; the answer must carry
        // that duration and a non-empty thumb.
        file("clip.mp4", NOW);
        file("older.mp4", NOW - DAY);
        GalleryHostExample.scan(activity.getContentResolver(), folder.getRoot());
        assertEquals(401, call("getGalleryVideos", "{}").getIntValue("status"));
        GalleryHostExample.allow(activity);

        JSONObject res = call("getGalleryVideos", "{}");
        assertEquals(200, res.getIntValue("status"));
        assertEquals(2, res.getIntValue("total"));
        JSONObject video = res.getJSONArray("data").getJSONObject(0);
        assertEquals("clip", video.getString("filename"));
        assertEquals(0, video.getLongValue("duration"));
        assertFalse(video.getString("thumb").isEmpty());
        // Count 1 on page 2 gives the second-newest video, older, while total still counts both.
        JSONObject page = call("getGalleryVideos", "{\"count\":1,\"page\":2}");
        assertArrayEquals(new String[]{"older"}, field(page.getJSONArray("data"), "filename"));
        assertEquals(2, page.getIntValue("total"));
    }

    @Test
    public void checkPermissionAsksUntilGrantedAndLogsTheAnswer() throws Exception {
        assertEquals(401, call("checkPermission", "{}").getIntValue("status"));
        assertEquals(DcpGalleryModule.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        GalleryHostExample.allow(activity);
        assertEquals(200, call("checkPermission", "{}").getIntValue("status"));

        // The three forwarded answers, one granted and one denied with REQUEST_CODE and one with
        // code 7, must add exactly two entries under the module's log tag.
        int before = ShadowLog.getLogsForTag("DcpGalleryModule").size();
        module.onRequestPermissionsResult(DcpGalleryModule.REQUEST_CODE, new String[]{""},
                new int[]{PackageManager.PERMISSION_GRANTED});
        module.onRequestPermissionsResult(DcpGalleryModule.REQUEST_CODE, new String[]{""},
                new int[]{PackageManager.PERMISSION_DENIED});
        module.onRequestPermissionsResult(7, new String[]{""}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(before + 2, ShadowLog.getLogsForTag("DcpGalleryModule").size());
    }

    @Test
    public void parseLocationGivesTheNearestAddressOr201() throws Exception {
        String coordinates = "{\"latitude\":\"31.0\",\"longitude\":\"121.0\"}";
        // With the place list empty, the geocoder finds nothing and the module answers 201.
        assertEquals(201, call("parseLocation", coordinates).getIntValue("status"));

        // From (31.0, 121.0), Beijing lies about 10.0 degrees away and Shanghai about 0.54 (0.2
        // north, 0.5 east), so the shadow puts Shanghai first.
        ShadowPlacesGeocoder.places.add(GalleryHostExample.place(
                "39.9", "116.4", "China", "Beijing", "Beijing", "Dongcheng", "Chang An", "1 Chang An"));
        ShadowPlacesGeocoder.places.add(GalleryHostExample.place(
                "31.2", "121.5", "China", "Shanghai", "Shanghai City", "Huangpu", "Nanjing Road", "1 Nanjing Road"));
        try {
            JSONObject res = call("parseLocation", coordinates);
            assertEquals(200, res.getIntValue("status"));
            // The expected fields take province from adminArea, city from locality, area from
            // subAdminArea, street from thoroughfare and address from the first address line.
            assertEquals(JSON.parseObject("{\"country\":\"China\",\"province\":\"Shanghai\",\"city\":\"Shanghai City\","
                    + "\"area\":\"Huangpu\",\"street\":\"Nanjing Road\",\"address\":\"1 Nanjing Road\"}"),
                    res.getJSONObject("data"));
        } finally {
            // places is static, so it is emptied even when an assertion fails, keeping these
            // places out of other tests.
            ShadowPlacesGeocoder.places.clear();
        }
    }

    @Test
    public void openSettingStartsThisAppsSettingsPage() throws Exception {
        // The started intent's data must be "package:" followed by this app's package name.
        assertEquals(200, call("openSetting", "{}").getIntValue("status"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
    }
}
