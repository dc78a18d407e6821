/*
 * Gives uni-app script code access to the device media library: paged image and video lists from
 * MediaStore, a runtime permission check, reverse geocoding of coordinates, and a jump to the
 * app's settings screen. Both gallery methods follow the same flow. They read paging and filter
 * options, check a permission (requesting it and answering with status 401 if it is missing),
 * count all matching rows, and then fetch one page through queryPage. Each row becomes a fastjson
 * object with path, size, dimensions and a thumbnail, and the page goes back as {status, data,
 * current, total, msg}. Results are passed to the supplied callback, never returned directly.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.Size;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import obfuse.NPStringFog;

/**
 * A uni-app module whose public methods marked with UniJSMethod can be called from script. They
 * use mUniSDKInstance's context for content queries, permission checks and starting activities.
 * When a permission request is needed, that context is cast to Activity, so it must be one.
 */
public class DcpGalleryModule extends UniModule {

    /**
     * Request code shared by all three permission requests in this class;
     * onRequestPermissionsResult reacts only to results carrying this value.
     */
    public static int REQUEST_CODE = 1001;
    /**
     * Log tag used by most log calls below; a few calls use their own literal tags instead.
     */
    String TAG = "DcpGalleryModule";

    /**
     * Lists one page of images, filtered by an optional screenshot type and an optional "added
     * after" offset, newest first unless the ascend flag is set. The total count covers every
     * matching row, not just the page, so callers can page with current and total. Runs on the UI
     * thread as the annotation requests, so every query, thumbnail and EXIF read here blocks it.
     */
    @UniJSMethod(uiThread = true)
    public void getGalleryImages(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "getGalleryImages--" + options);
        // 添加默认参数
        int count = options.getIntValue("count");   // 数量
        // A page below 1 (including a missing key, which reads as 0) is clamped to 1 on the next
        // lines.
        int page = options.getIntValue("page");   // 页码
        // Seconds added to the current time to form a lower bound on DATE_ADDED; 0 disables the
        // filter.
        int time = options.getIntValue("time");  // 时间
        // A missing key reads as false, so the default order is descending.
        Boolean ascend = options.getBooleanValue(""); // 是否升序
        Boolean internal = options.getBooleanValue("internal"); // 是否内部存储
        Boolean exif = options.getBooleanValue("exif"); // 是否读取exif
        int imageType = options.getIntValue("imageType"); // 图片类型，0-全部图片，1-截图，2-非截图
        // Example: count 0 or absent gives 20 rows per page; with page 3 the offset passed to
        // queryPage is (3 - 1) * 20 = 40.
        int pageSize = count == 0 ? 20 : count;
        int currentPage = page < 1 ? 1 : page;

        // An empty suffix leaves SQL's default ascending order; otherwise the sort becomes
        // "date_added DESC".
        String order = ascend ? "" : " DESC";
        // With no callback there is nobody to answer, so the method does nothing at all, not even
        // the permission check.
        if (callback != null) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String sort = MediaStore.Images.ImageColumns.DATE_ADDED + order;
            // The internal flag switches to the internal-storage image collection; the same uri is
            // reused later to build per-item content URIs for thumbnails and EXIF.
            if (internal) {
                uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            JSONArray result = new JSONArray();
            Context context = mUniSDKInstance.getContext();
            if (context != null) {
                // get permission
                if (ContextCompat.checkSelfPermission(context, NPStringFog.decode("")) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{NPStringFog.decode("")}, REQUEST_CODE);
                    // Answers straight away with 401 and an empty data array; it does not wait for
                    // the user's choice. The caller must call again after granting.
                    JSONObject res = new JSONObject();
                    res.put("status", 401);
                    res.put("data", result);
                    res.put("msg", NPStringFog.decode(""));
                    callback.invoke(res);
                } else {
                    StringBuilder where = new StringBuilder();
                    List<String> selectionArgs = new ArrayList<>();
                    // Only 1 and 2 add a filter; 0 or any other value lists all images. For 1 the
                    // clause is "(_data LIKE ? OR title LIKE ?)", and for 2 the same shape is
                    // built with NOT LIKE. Both placeholders are bound to the same pattern.
                    if (imageType == 1 || imageType == 2) {
                        String like = imageType == 1 ? "LIKE" : "NOT LIKE";
                        where.append("(").append(MediaStore.Images.Media.DATA).append(" ").append(like).append(" ?")
                                .append(" OR ")
                                .append(MediaStore.Images.Media.TITLE).append(" ").append(like).append(" ?").append(")");
                        // Two identical arguments because the clause has two placeholders, one for
                        // the path and one for the title; the count must match.
                        selectionArgs.add("%Screenshot%");
                        selectionArgs.add("%Screenshot%");
                    }

                    if (time != 0) {
                        // Joins the time filter to an existing screenshot clause with AND, so both
                        // must hold.
                        if (where.length() > 0) {
                            where.append(" AND ");
                        }
                        // Example: time = -3600 gives now_in_seconds - 3600, so only images added
                        // during the last hour pass; a positive time puts the bound in the future.
                        long timestampSeconds = (System.currentTimeMillis() / 1000) + time;
                        where.append(MediaStore.Images.ImageColumns.DATE_ADDED).append(" > ?");
                        selectionArgs.add(String.valueOf(timestampSeconds));
                    }

                    // Null selection and null arguments when no filter was built, so the query
                    // matches every row of the collection.
                    String selection = where.length() > 0 ? where.toString() : null;
                    String[] selectionArgumentsArray = selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);

                    // Separate query with the same filter and sort but no limit, used only for its
                    // row count; it is closed at once, so only the paged cursor stays open.
                    Cursor countCursor = context.getContentResolver().query(uri, null, selection, selectionArgumentsArray, sort);
                    int total = 0;
                    if (countCursor != null) {
                        total = countCursor.getCount();
                        countCursor.close();
                    }

                    // The offset skips the rows of earlier pages, based on the clamped page number
                    // and page size.
                    Cursor cursor = queryPage(context.getContentResolver(), uri, selection, selectionArgumentsArray, sort,
                            pageSize, (currentPage - 1) * pageSize);

                    // A null cursor still produces status 200 with an empty data array and the
                    // total from the count query.
                    if (cursor != null) {
                        int rowCount = cursor.getCount();
                        // Loops exactly rowCount times; each pass calls moveToNext first because a
                        // fresh cursor sits before its first row.
                        for (int j = 0; j < rowCount; j++) {
                            // The per-row try sends any exception from a missing column or bad
                            // value to the catch below, which logs and drops only that row.
                            try {
                                cursor.moveToNext();
                                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                                String width = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                                String height = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                // DATE_ADDED is in seconds; it is kept as text for creationDate
                                // and converted to milliseconds for add_time below.
                                String dateTime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                                // Rows whose file path is null or no longer exists on disk are
                                // left out. A page can then hold fewer than pageSize items even
                                // though total still counts them.
                                if (data == null || !new File(data).exists()) {
                                    Log.w(TAG, "Skip invalid image file: " + data);
                                    continue; // 跳过该图片
                                }

                                // 经纬度列不存在时抛出异常
                                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
                                // Either lookup throwing means the row is dropped by the outer
                                // catch; the returned indexes are not used.
                                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
                                // If width fails to parse, both stay 0. If only height fails, the
                                // parsed width is kept and h is set to 0. Example: width "1080"
                                // and height null give w = 1080, h = 0.
                                int w = 0;
                                int h;
                                try {
                                    w = Integer.parseInt(width);
                                    h = Integer.parseInt(height);
                                } catch (NumberFormatException e) {
                                    Log.e("parseInt", "Error: " + e.getMessage());
                                    h = 0;
                                }

                                JSONObject json = new JSONObject();
                                // The MediaStore row id is stored under the key shown; the same id
                                // names the cached thumbnail file.
                                json.put("", id);
                                json.put("filename", title);
                                json.put("creationDate", dateTime);
                                // Long.parseLong throws on a null date, which drops the row
                                // through the outer catch. Example: 1000 seconds becomes 1000000
                                // ms.
                                json.put("add_time", Long.parseLong(dateTime) * 1000);
                                json.put("size", size);
                                json.put("path", data);
                                json.put("width", w);
                                json.put("height", h);

                                // Thumbnail errors are caught here, so a failed thumbnail leaves
                                // the "thumb" key out but keeps the row.
                                try {
                                    // get thumb
                                    Bitmap thumbnail = null;
                                    // On Android 10 and later the thumbnail is loaded through the
                                    // content URI of the row at up to 320x320. Older releases
                                    // build it from the file path at MINI_KIND size.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // Android 10 及以上版本
                                        Uri thumbUri = ContentUris.withAppendedId(uri, id);
                                        thumbnail = context.getContentResolver().loadThumbnail(thumbUri, new Size(320, 320), null);
                                    } else {
                                        // 旧版本
                                        thumbnail = ThumbnailUtils.createImageThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
                                    }

// 保存缩略图到本地临时路径
                                    if (thumbnail != null) {
                                        // Thumbnails go into the app cache directory as
                                        // thumb_<id>.jpg at JPEG quality 80. A later call for the
                                        // same id overwrites the file.
                                        File cacheDir = context.getCacheDir();
                                        File thumbFile = new File(cacheDir, "thumb_" + id + ".jpg");
                                        FileOutputStream out = new FileOutputStream(thumbFile);
                                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                        out.close();
                                        // The key holds a fixed prefix followed by the absolute
                                        // file path of the cached JPEG.
                                        json.put("thumb", NPStringFog.decode("") + thumbFile.getAbsolutePath());
                                        // The bitmap is recycled only after it has been written,
                                        // since compress still needs its pixels.
                                        thumbnail.recycle();
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error getting thumbnail: " + e.getMessage());
                                }

                                // Reading EXIF is opt-in because it opens every image file on the
                                // page.
                                if (exif) {
                                    ExifInterface exifInterface = null;
                                    JSONObject exifJson = new JSONObject();
                                    try {
                                        // On Android 10 and later EXIF is read from a stream
                                        // opened through the row's content URI; try-with-resources
                                        // closes the stream once parsing is done.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            // Android 10+
                                            ContentResolver resolver = context.getContentResolver();
                                            try (InputStream is = resolver.openInputStream(ContentUris.withAppendedId(uri, id))) {
                                                if (is != null) {
                                                    exifInterface = new ExifInterface(is);
                                                } else {
                                                    exifInterface = null;
                                                }
                                            }
                                        } else {
                                            // Android 9 及以下
                                            try {
                                                // On older releases EXIF is read directly from the
                                                // file path; an IOException there leaves
                                                // exifInterface null.
                                                exifInterface = new ExifInterface(data);
                                            } catch (IOException e) {
                                                Log.e(TAG, "Error occurred while processing Exif: " + e.getMessage());
                                                exifInterface = null;
                                            }
                                        }
                                    } catch (IOException e) {
                                        // 处理异常
                                        System.out.println(e);
                                    }
                                    if (exifInterface != null) {
                                        // Only these listed tags are copied, and only those
                                        // present in the file. Values stay as the raw strings
                                        // returned by ExifInterface.
                                        for (String tag : new String[]{
                                                "FNumber", "DateTime", "ExposureTime", "Flash", "FocalLength", "GPSAltitude",
                                                "GPSAltitudeRef", "GPSDateStamp", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude",
                                                "GPSLongitudeRef", "GPSProcessingMethod", "GPSTimeStamp", "ImageLength", "ImageWidth",
                                                "Make", "Model", "Orientation", "WhiteBalance", "DateTimeDigitized",
                                                "ISOSpeedRatings", "SubSecTime", "SubSecTimeDigitized", "SubSecTimeOriginal"
                                        }) {
                                            String value = exifInterface.getAttribute(tag);
                                            if (value != null) {
                                                exifJson.put(tag, value);
                                            }
                                        }
                                    } else {
                                        Log.d(TAG, "ExifInterface could not be created.");
                                    }
                                    // When EXIF is requested, the row always gets an "exif"
                                    // object, which stays empty if the file could not be parsed.
                                    json.put("exif", exifJson);
                                }
                                result.add(json);
                            } catch (Exception e) {
                                Log.e(TAG, "Error processing image at index " + j + ": " + e.getMessage());
                            }
                        }
                        // Closed after the loop; the count cursor was already closed above.
                        cursor.close();
                    }
                    // Status 200 carries the page items, the clamped page number as current, and
                    // the unpaged match count as total.
                    JSONObject res = new JSONObject();
                    res.put("status", 200);
                    res.put("data", result);
                    res.put("current", currentPage);
                    res.put("total", total);
                    res.put("msg", NPStringFog.decode(""));
                    callback.invoke(res);
                }
            }
        }
    }


    /**
     * Lists one page of videos with the same paging, order, storage and time options as the image
     * listing, but without type or EXIF filters. Each item adds a duration and carries its
     * thumbnail inline as Base64 text instead of a cached file path.
     */
    @UniJSMethod(uiThread = true)
    public void getGalleryVideos(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "getGalleryVideos--" + options);
        // 添加默认参数
        int count = options.getIntValue("count");   // 数量
        int page = options.getIntValue("page");   // 页码
        int time = options.getIntValue("time");  // 时间
        Boolean ascend = options.getBooleanValue(""); // 是否升序
        Boolean internal = options.getBooleanValue("internal"); // 是否内部存储
        // Same defaults as for images: count 0 means 20 per page, and pages below 1 become 1.
        int pageSize = count == 0 ? 20 : count;
        int currentPage = page < 1 ? 1 : page;

        String order = ascend ? "" : " DESC";
        if (callback != null) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String sort = MediaStore.Images.ImageColumns.DATE_ADDED + order;
            if (internal) {
                uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
            }
            JSONArray result = new JSONArray();
            Context context = mUniSDKInstance.getContext();
            if (context != null) {
                // One resolver is fetched here and used for the paged query below.
                ContentResolver resolver = context.getContentResolver();
                // get permission
                if (ContextCompat.checkSelfPermission(context, NPStringFog.decode("")) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{NPStringFog.decode("")}, REQUEST_CODE);
                    // Same early 401 answer as the image listing; the permission dialog result is
                    // not awaited.
                    JSONObject res = new JSONObject();
                    res.put("status", 401);
                    res.put("data", result);
                    res.put("msg", NPStringFog.decode(""));
                    callback.invoke(res);
                } else {
                    String selection = null;
                    if (time != 0) {
                        // The time bound is written into the selection as a literal number instead
                        // of a bound argument. Example: time = -86400 yields "date_added>"
                        // followed by now_in_seconds - 86400, which keeps videos from the last
                        // day.
                        selection = MediaStore.Video.VideoColumns.DATE_ADDED + ">" + ((long) Integer.parseInt(String.valueOf(new Date().getTime() / 1000)) + time);
                    }
                    // Unpaged count query with the same filter, used only for total, then closed.
                    Cursor countCursor = context.getContentResolver().query(uri, null, selection, null, sort);
                    int total = 0;
                    if (countCursor != null) {
                        total = countCursor.getCount();
                        countCursor.close();
                    }
                    // No selection arguments are passed, because the time filter above is already
                    // inlined.
                    Cursor cursor = queryPage(resolver, uri, selection, null, sort, pageSize, (currentPage - 1) * pageSize);
                    if (cursor != null) {
                        int rowCount = cursor.getCount();
                        // No per-row try here, so a missing column stops the loop instead of
                        // skipping one video.
                        for (int j = 0; j < rowCount; j++) {
                            cursor.moveToNext();
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                            String width = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                            String height = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                            String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            String dateTime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                            // DURATION is read as a long; the MediaStore column is in
                            // milliseconds.
                            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                            int w = 0;
                            int h = 0;
                            // Both sizes start at 0. A failed width parse leaves both at 0, and a
                            // failed height parse keeps the parsed width.
                            try {
                                w = Integer.parseInt(width);
                                h = Integer.parseInt(height);
                            } catch (NumberFormatException e) {
                                Log.e("parseInt", "Error: " + e.getMessage());
                            }

                            // get thumb
                            Bitmap thumbnail = null;
                            try {
                                // Thumbnail creation decodes a frame from the file path on every
                                // Android version; errors are logged and leave thumbnail null.
                                thumbnail = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
                            } catch (Exception e) {
                                Log.e("createVideoThumbnail", "Error getting thumbnail: " + e.getMessage());
                            }

                            // An empty string is sent when no thumbnail could be made, so "thumb"
                            // is always present for videos.
                            String thumbStr = "";

                            if (thumbnail != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // JPEG at quality 100 is encoded with Base64.DEFAULT, which
                                // inserts line breaks into the resulting text.
                                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                thumbStr = Base64.encodeToString(bytes, Base64.DEFAULT);
                            }
                            JSONObject json = new JSONObject();
                            json.put("", id);
                            json.put("filename", title);
                            json.put("creationDate", dateTime);
                            json.put("width", w);
                            json.put("height", h);
                            json.put("size", size);
                            json.put("duration", duration);
                            json.put("path", data);
                            json.put("thumb", thumbStr);
                            result.add(json);
                        }
                        cursor.close();
                    }
                    // Same response shape as the image listing: page items, current page and the
                    // unpaged total.
                    JSONObject res = new JSONObject();
                    res.put("status", 200);
                    res.put("data", result);
                    res.put("current", currentPage);
                    res.put("total", total);
                    res.put("msg", NPStringFog.decode(""));
                    callback.invoke(res);
                }
            }
        }
    }

    /**
     * Reports whether the permission is held: 200 if it is, 401 if not. In the 401 case the system
     * request is also started. The callback is invoked before the user answers, so a 401 only
     * means the permission was missing when the call was made.
     */
    @UniJSMethod(uiThread = true)
    public void checkPermission(UniJSCallback callback) {
        JSONObject res = new JSONObject();
        if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), NPStringFog.decode("")) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{NPStringFog.decode("")}, REQUEST_CODE);
            res.put("status", 401);
            res.put("msg", NPStringFog.decode(""));
        } else {
            res.put("status", 200);
            res.put("msg", NPStringFog.decode(""));
        }
        // The permission request has already run even when there is no callback to notify.
        if (callback != null) {
            callback.invoke(res);
        }
    }

    /**
     * Receives the outcome of requests made with REQUEST_CODE and only logs it. Only the first
     * grant result is checked, which matches the single permission requested above. Script callers
     * learn the outcome only by calling again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, NPStringFog.decode(""));
            } else {
                Log.e(TAG, NPStringFog.decode(""));
            }
        }
    }

    /**
     * Reverse-geocodes a latitude/longitude pair into address parts using the platform Geocoder
     * and the device's default locale. Status is 200 with data when an address is found, and 201
     * when none is found or the lookup fails with an IOException.
     */
    @UniJSMethod(uiThread = true)
    public void parseLocation(JSONObject options, UniJSCallback callback) {
        final String errorMsg = NPStringFog.decode("");
        JSONObject res = new JSONObject();
        // Both options must be numeric strings; a missing or malformed value throws here, outside
        // the try, so the callback is never invoked.
        double latitude = Double.parseDouble(options.getString("latitude"));
        double longitude = Double.parseDouble(options.getString("longitude"));
        try {
            Context context = mUniSDKInstance.getContext();
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // At most one result is requested, so only the best match is used.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // Any of these parts may be null for a given address; null values are put into the
                // result as they are.
                String country = address.getCountryName();
                String province = address.getAdminArea();
                String city = address.getLocality();
                String area = address.getSubAdminArea();
                String street = address.getThoroughfare();
                String addr = address.getAddressLine(0);
                JSONObject data = new JSONObject();
                data.put("country", country);
                data.put("province", province);
                data.put("city", city);
                data.put("area", area);
                data.put("street", street);
                data.put("address", addr);
                res.put("status", 200);
                res.put("data", data);
                res.put("msg", NPStringFog.decode(""));
            } else {
                // An empty or null result list and an IOException both produce 201 with the same
                // message.
                res.put("status", 201);
                res.put("msg", errorMsg);
            }
        } catch (IOException e) {
            Log.e("parseInt", "Error: " + e.getMessage());
            res.put("status", 201);
            res.put("msg", errorMsg);
        }

        if (callback != null) {
            callback.invoke(res);
        }
    }

    /**
     * Opens a system screen for this app by starting an intent whose data is a "package:" URI
     * naming the app's package. Returns 200 once startActivity returns, and 500 if any exception
     * is thrown while building or starting the intent.
     */
    @UniJSMethod(uiThread = true)
    public void openSetting(UniJSCallback callback) {
        try {
            Context context = mUniSDKInstance.getContext();
            Intent intent = new Intent();
            intent.setAction(NPStringFog.decode(""));
            // Uri.fromParts builds a URI like package:<app package>, which tells the target screen
            // which app to show.
            Uri data = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(data);
            context.startActivity(intent);
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("status", 200);
                res.put("msg", NPStringFog.decode(""));
                callback.invoke(res);
            }
        } catch (Exception e) {
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("status", 500);
                res.put("msg", NPStringFog.decode(""));
                callback.invoke(res);
            }
        }
    }

    /**
     * Returns a cursor over one page of rows, or whatever the resolver returns, including null.
     * Android 11 and later pass the filter, sort, limit and offset as ContentResolver query
     * arguments in a Bundle. Older releases append the limit and offset to the sort string. The
     * caller owns the cursor and must close it.
     */
    private static Cursor queryPage(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs,
                                    String sort, int pageSize, int offset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 及以上版本: 排序中不能带 LIMIT, 分页放在查询参数里
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sort);
            // Example: pageSize 20 and offset 40 return rows 41 to 60 of the sorted result.
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize);
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            return resolver.query(uri, null, queryArgs, null);
        }
        // Example: the sort "date_added DESC" becomes "date_added DESC LIMIT 20 OFFSET 40", which
        // the provider adds to the end of its SQL ORDER BY clause.
        return resolver.query(uri, null, selection, selectionArgs, sort + " LIMIT " + pageSize + " OFFSET " + offset);
    }
}
