/*
 * Avatar crop screen. It decodes the image at the "path" extra, downsampled to roughly screen
 * size, into a ClipImageView. Confirming clips the image on a worker thread, saves it beside the
 * original with a "clip_" prefix, and returns the new path in the result intent. handler switches
 * back to the main thread before the screen finishes.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.util.BitmapUtils;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.widget.ClipImageView;

public class ClipActivity extends BaseActivityWithTitleWhite {
	private ClipImageView clipImageView;
	private Intent resultIntent;
	private String imagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_clip);
		int dw = DensityUtil.getScreenWidth();
		int dh = DensityUtil.getScreenHeight();
		setBarTitle("头像");
		setRightTextRes(R.string.confirm);
		imagePath = getIntent().getStringExtra("path");
		clipImageView = (ClipImageView) findViewById(R.id.clipImageView);
		// The first decode pass reads only the dimensions, so the full-size bitmap is never
		// allocated just to measure it.
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
        float rw = (float)options.outWidth/dw;
		float rh = (float)options.outHeight/dh;
		// The larger ratio wins and is rounded up. For example, a 4000x3000 image on a 1080x1920
		// screen gives rw≈3.70 and rh≈1.56, so inSampleSize is 4. If neither ratio exceeds 1,
		// the default sample size is kept.
		if(rw>=rh&&rw>1)
			options.inSampleSize = (int)Math.ceil(rw);
		if(rh>rw&&rh>1)
			options.inSampleSize = (int)Math.ceil(rh);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		clipImageView.setImageBitmap(bitmap);
	}
	
	@Override
	public void onSafeClick(View view) {
		super.onSafeClick(view);
		switch (view.getId()) {
		case R.id.tvRight:
			showLoading(false);
			resultIntent = new Intent();
			new Thread(){

				@Override
				public void run() {
					// The clipped image is written beside the source file, with "clip_" prefixed
					// to its name.
					String saveFile = StringUtils.getParentPath(imagePath)+"/"+"clip_"+StringUtils.getFileName(imagePath);
					BitmapUtils.saveBitmap(saveFile, clipImageView.clip());
					resultIntent.putExtra("path", saveFile);
					// setResult and finish must run on the main thread, so the worker only sends
					// message 0 and handler does the rest.
					handler.sendEmptyMessage(0);
				}
				
			}.start();
			break;
		}
	}
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread's
	 * looper. Only message 0 is handled.
	 */
	private Handler handler = new Handler() {
    	
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what==0){
				setResult(RESULT_OK,resultIntent);
		    	hideLoading();
		    	finish();
    		}
    	};
    };
    
}
