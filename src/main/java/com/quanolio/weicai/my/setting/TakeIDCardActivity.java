/*
 * Shows a camera preview with a framing overlay, captures one photo, crops it to the overlay's
 * inner rectangle and returns the cropped file's path to the caller. onCreate binds the views and
 * reads the target file name. onResume either builds the capture pipeline or asks for the CAMERA
 * permission, using request code 1, which PermissionRationaleDialog and onRequestPermissionsResult
 * also use. A captured frame flows through the chain built in setupCamera: its bytes are written
 * to fileName in the pictures storage directory, ImageCropper crops that file under the same name,
 * and the cropped path is returned with RESULT_OK before the activity finishes.
 */
package com.quanolio.weicai.my.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.cameraview.CameraView;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.util.FileUtils;
import com.quanolio.weicai.util.ImageCropper;
import com.quanolio.weicai.widget.RectView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class TakeIDCardActivity extends BaseActivity {

    private CameraView cameraView;
    private TextView flashView;
    private RectView rectView;
    private TextView cancelView;
    private ImageView takePhotoView;

    /**
     * Target name for both the raw capture and the cropped output; it is set once in onCreate from
     * the "name" extra.
     */
    private String fileName;

    private CameraView.Callback captureCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_id_card);
        qiu.niorgai.StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        // This binds the views and click listeners, so it must run after setContentView, when
        // findViewById can find the inflated views.
        initViews();

        fileName = getIntent().getStringExtra("name");
        // A missing or empty "name" extra falls back to id_card.jpg, so fileName is never empty
        // once onCreate returns.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "id_card.jpg";
        }
    }

    private void initViews() {
        flashView = (TextView) findViewById(R.id.tvFlash);

        cameraView = (CameraView) findViewById(R.id.camera);
        cameraView.setAutoFocus(true);

        rectView = (RectView) findViewById(R.id.rectView);

        cancelView = (TextView) findViewById(R.id.tvCancel);
        takePhotoView = (ImageView) findViewById(R.id.ivTakePhoto);

        takePhotoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        findViewById(R.id.window).setOnClickListener(this);
    }

    /**
     * Writes the whole array, replacing any earlier contents of the file; an IOException is printed
     * and rethrown, so the chain in setupCamera ends with an error instead of emitting the file.
     */
    private void saveBytes(File file, byte[] bytes) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(bytes);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {}
            }
        }
    }

    @Override
    public void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id.window:
                cameraView.focus();
                break;
            case R.id.tvCancel:
                finish();
                break;
            case R.id.ivTakePhoto:
                showLoading();
                cameraView.takePicture();
                break;
        }
    }

    private void setupCamera() {
        // The callback receives the captured bytes; the save, the crop and the activity result all
        // happen only inside this chain.
        cameraView.addCallback(captureCallback = new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView camera, final byte[] data) {
                Observable.create(new ObservableOnSubscribe<File>() {
                    @Override
                    public void subscribe(ObservableEmitter<File> emitter) {
                        File file = new File(FileUtils.getStorageDir(Environment.DIRECTORY_PICTURES), fileName);
                        saveBytes(file, data);
                        emitter.onNext(file);
                    }
                }).flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File file) {
                        // 取景框在 RectView 中的相对位置与大小
                        float x = (float) rectView.getPaddingLeft() / rectView.getWidth();
                        float y = (float) rectView.getPaddingTop() / rectView.getHeight();
                        // Each value is a fraction of the RectView size, and the float cast avoids
                        // integer division; for a 1000x1500 view padded 100 left and right and 300
                        // top and bottom, x=0.1, y=0.2, width=0.8 and height=0.6.
                        float width = (float) (rectView.getWidth() - rectView.getPaddingLeft() - rectView.getPaddingRight()) / rectView.getWidth();
                        float height = (float) (rectView.getHeight() - rectView.getPaddingTop() - rectView.getPaddingBottom()) / rectView.getHeight();
                        // The cropper is given the same fileName as the raw capture, and
                        // setMode(3) is passed through unchanged.
                        return ImageCropper.with(activity)
                                .load(file)
                                .setMode(3)
                                .setCropRect(x, y, width, height)
                                .setFileName(fileName)
                                .build();
                    }

                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        // Pairs with showLoading in onSafeClick; the caller reads the cropped
                        // file's location from the "path" extra.
                        hideLoading();
                        setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideLoading();
                    }
                });
            }
        });

        // Sets the overlay's height to the camera view's height once the camera reports itself opened,
        // then removes itself so the resize is applied only once per registered listener.
        cameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (cameraView.isCameraOpened()) {
                    rectView.getLayoutParams().height = cameraView.getHeight();
                    rectView.setLayoutParams(rectView.getLayoutParams());
                    cameraView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // Called only after the capture callback and the layout listener are attached.
        cameraView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume; onPause removes the capture callback, so setupCamera
        // leaves one registered each time the activity returns with the permission granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setupCamera();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            PermissionRationaleDialog.newInstance(R.string.camera_permission_confirmation, new String[]{Manifest.permission.CAMERA}, 1, R.string.camera_permission_not_granted).show(getSupportFragmentManager(), "dialog");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onPause() {
        // Called before super.onPause, as the counterpart of setupCamera running in onResume.
        cameraView.stop();
        if (captureCallback != null) {
            cameraView.removeCallback(captureCallback);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty or mismatched result closes the activity; a granted result does nothing
                // here and leaves camera setup to the next onResume.
                if (permissions.length != 1 || grantResults.length != 1) {
                    finish();
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

}
