/*
 * Shares the app. It writes the app icon as a PNG into the public Pictures folder and exposes it
 * through the app's FileProvider. It then offers a chooser with a send intent that carries the
 * picture and the share message. Before Android 10 a storage permission is asked for first; the
 * host activity must pass the answer to onActivityResult, which continues the share or shows an
 * error toast.
 */
package com.calteto.dr_psy.radio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.calteto.dr_psy.radio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IntentUtils {

    /**
     * Must match the code that comes back in onRequestPermissionsResult; other codes are ignored.
     */
    private static final int REQUEST_CODE_SHARE_APP = 101;
    /**
     * Fixed name: each share overwrites the same file.
     */
    private static final String SHARED_PICTURE_NAME = "radio_app_icon.png";

    /**
     * Shares the app's picture with the share message. Before Android 10 the public Pictures
     * folder needs WRITE_EXTERNAL_STORAGE: it is requested first, and the answer comes back
     * through onActivityResult.
     */
    public static void callShareAppRequest(Activity activity) {
        // From Android 10 the permission is never requested here, and sharing goes straight ahead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_SHARE_APP);
            return;
        }
        shareApp(activity);
    }

    /**
     * Called from onRequestPermissionsResult: shares once the permission is granted.
     */
    public static void onActivityResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Lets the host forward every permission result here without checking the code itself.
        if (requestCode != REQUEST_CODE_SHARE_APP) {
            return;
        }
        // An empty grantResults, which Android gives for a cancelled request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareApp(activity);
        } else {
            Toast.makeText(activity, R.string.error_share_app, Toast.LENGTH_SHORT).show();
        }
    }

    private static void shareApp(Activity activity) {
        // The public Pictures folder, under the external-path root that res/xml/filepaths names.
        File directory = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        File picture = new File(directory, SHARED_PICTURE_NAME);
        // The result is not checked. If the folder cannot be made, opening the stream fails with
        // an IOException and the toast below is shown.
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Quality 100 has no effect for PNG, which is lossless.
            BitmapFactory.decodeResource(activity.getResources(), R.mipmap.app_icon).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(activity, R.string.error_share_app, Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority is the package name plus ".fileprovider". It must equal the provider
        // authority declared in the manifest, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", picture);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_message))
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser with the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
