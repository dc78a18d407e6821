package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * Does the host app's part for the plug-in, as a uni-app host would, on a folder of the user's files:
 * mvn -B test -Dtest=GalleryHostExample -Dgallery.dir=DIR -Dgallery.call=METHOD [-Dgallery.options=JSON]
 * [-Dgallery.places=FILE]. It prints each answer the module gives its callback, the activity it started,
 * and its log. The default test run leaves it out (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlacesGeocoder.class)
public class GalleryHostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DcpGalleryModule module = load(activity);
        scan(activity.getContentResolver(), new File(System.getProperty("gallery.dir", ".")));
        String places = System.getProperty("gallery.places");
        if (places != null) {
            for (String line : Files.readAllLines(new File(places).toPath())) {
                if (!line.isBlank()) {
                    ShadowPlacesGeocoder.places.add(place(line.split(";")));
                }
            }
        }
        String call = System.getProperty("gallery.call", "checkPermission");
        JSONObject options = JSON.parseObject(System.getProperty("gallery.options", "{}"));
        UniJSCallback print = data -> System.out.println(call + " -> " + JSON.toJSONString(data));

        call(module, call, options, print);
        ShadowActivity.PermissionsRequest asked = allow(activity);
        if (asked != null) {
            // The system's permission dialog was the started activity; the host hands the answer on and calls again.
            shadowOf(activity).getNextStartedActivity();
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            module.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            call(module, call, options, print);
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started activity: " + started.toUri(0));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
    }

    /** Loads the module as the host does: a new instance, handed an SDK instance on the host's Activity. */
    static DcpGalleryModule load(Activity activity) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        DcpGalleryModule module = new DcpGalleryModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        return module;
    }

    /** Plays the user who allows what the module last asked for; returns that request, or null if none. */
    static ShadowActivity.PermissionsRequest allow(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        return asked;
    }

    /** Calls a @UniJSMethod by name, as JavaScript does; a method without options gets only the callback. */
    static void call(DcpGalleryModule module, String name, JSONObject options, UniJSCallback callback)
            throws Exception {
        for (Method method : DcpGalleryModule.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                if (method.getParameterCount() == 2) {
                    method.invoke(module, options, callback);
                } else {
                    method.invoke(module, callback);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }

    /** Adds a row for each image and video in the folder, as the phone's media scanner would. */
    static void scan(ContentResolver resolver, File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            boolean video = name.matches(".*\\.(mp4|3gp|mkv|webm|mov)");
            if (!video && !name.matches(".*\\.(jpe?g|png)")) {
                continue;
            }
            String path = file.getAbsolutePath();
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
            row.put(MediaStore.MediaColumns.DATA, path);
            row.put(MediaStore.MediaColumns.SIZE, file.length());
            row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
            if (video) {
                // The phone's decoder: one plain frame, small enough to be the thumbnail as it is.
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
                ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            } else {
                ExifInterface exif = new ExifInterface(path);
                row.put(MediaStore.MediaColumns.WIDTH, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
                row.put(MediaStore.MediaColumns.HEIGHT, exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            }
        }
    }

    /** A place from latitude;longitude;country;province;city;area;street;address. */
    static Address place(String... fields) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(Double.parseDouble(fields[0]));
        address.setLongitude(Double.parseDouble(fields[1]));
        address.setCountryName(fields[2]);
        address.setAdminArea(fields[3]);
        address.setLocality(fields[4]);
        address.setSubAdminArea(fields[5]);
        address.setThoroughfare(fields[6]);
        address.setAddressLine(0, fields[7]);
        return address;
    }
}
