/*
 * Base Activity for the SDK's ad screens, adding helpers for random numbers, showing and hiding
 * the soft keyboard, toasts, and saving a Bitmap as a JPEG to external storage and the gallery.
 * The lifecycle overrides only call super. Saving first checks write-storage permission on Android
 * 6.0 and later; without it the method requests the permission and returns false without saving,
 * so the caller must call it again once permission is granted.
 */
package com.elrevia.mobads.stub.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class BaseMobADActivity extends Activity {

    private boolean popupWindowDismised = false;


    /**
     * savePicToAlbum checks only the first entry but requests the whole array; subclasses may
     * replace it.
     */
    protected String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Returns a value from the smaller bound inclusive to the larger exclusive, in either argument
     * order: for 3 and 7, or 7 and 3, nextInt(4) + 3 gives 3 to 6. The bounds must differ, since
     * equal ones call nextInt(0), which throws IllegalArgumentException.
     */
    public int generateRandom(int a, int b) {
        if (a > b)
            return new Random().nextInt(a - b) + b;
        return new Random().nextInt(b - a) + a;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Keyboard errors, such as a null view, are caught and ignored, so a failure only leaves the
     * keyboard as it was.
     */
    protected void showKeyboard(EditText e) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(e, 0);
        } catch (Exception ignored) {

        }
    }

    protected void hideKeyboard(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) {

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * @param bmp 获取的bitmap数据
     */
    protected boolean savePicToAlbum(Bitmap bmp) {

        // Permission is checked before the null check, so even a null bitmap can trigger the
        // request; 321 is the request code handed back with the permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int granted = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 321);
                return false;
            }
        }
        if (bmp == null) {
            return false;
        }
        try {
            //保存图片
            showToast("正在保存图片到相册");

            // Files go to a fixed folder at the external storage root, created if absent; the
            // millis in each name keep repeated saves apart.
            String album = Environment.getExternalStorageDirectory().getAbsolutePath() + "/samplenews/";

            File appDir = new File(album);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            String fileName = "sample_" + System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // Uses JPEG quality 90 of 100. Only a compressed file reaches the gallery, once:
                // inserted into MediaStore, or scanned where the insert fails.
                boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                if (isSuccess && MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null) == null) {
                    Uri uri = Uri.fromFile(file);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                // The result depends only on compression; a failed gallery insert still reports
                // success after the scan broadcast.
                if (isSuccess) {
                    showToast("图片保存到相册成功");
                    return true;
                } else {
                    showToast("保存异常,请稍后再试");
                    return false;
                }
            } catch (IOException e) {
                showToast("保存异常,请稍后再试");
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            showToast("保存异常,请稍后再试");
            e.printStackTrace();
            return false;
        }
    }


    protected void showToast(String msg) {
        Toast.makeText(this, msg,
                Toast.LENGTH_SHORT).show();

    }

}
