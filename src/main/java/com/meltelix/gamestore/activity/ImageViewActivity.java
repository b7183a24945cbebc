/*
 * Works in one of two modes, chosen by whether the launching intent carries image bytes. With
 * bytes, it previews them and offers delete, which returns only the image id. Without bytes, it
 * hides delete and opens the gallery picker straight away. When the pick returns, it turns the uri
 * into a file path, re-encodes the image as PNG bytes and shows a preview rotated by its EXIF
 * data. Confirm then returns the id, path and bytes; close, a cancelled pick or an unreadable pick
 * returns RESULT_CANCELED.
 */
package com.meltelix.gamestore.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsania.vspace.R;

import com.meltelix.gamestore.utils.ImageUtil;
import com.meltelix.gamestore.utils.L;

/**
 * 发布页的图片：从图库选一张图片预览后确认返回(id、路径、数据)，或查看一张已选图片并可删除
 */
public class ImageViewActivity extends Activity implements View.OnClickListener {

	/**
	 * Extra keys shared by the launch intents, the result intent and callers that read the result.
	 */
	public static final String IMAGE_ID_KEY = "image_id";
	public static final String IMAGE_PATH_KEY = "image_path";
	public static final String IMAGE_DATA_KEY = "image_data";
	private static final int PICK_IMAGE_REQUEST = 1;

	private ImageView imageView;
	private String imageId;
	private String imagePath;
	private byte[] imageData;

	/** 从图库选择图片，imageCount为已选图片数 */
	public static void show(Activity activity, int requestCode, int imageCount) {
		Intent intent = new Intent(activity, ImageViewActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 查看已选图片，可删除 */
	public static void show(Activity activity, int requestCode, byte[] data, String imageId) {
		Intent intent = new Intent(activity, ImageViewActivity.class);
		intent.putExtra(IMAGE_DATA_KEY, data);
		intent.putExtra(IMAGE_ID_KEY, imageId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ugc_imageview_layout);
		imageView = (ImageView) findViewById(R.id.ugc_imageview);
		findViewById(R.id.ugc_imageview_title_close_btn).setOnClickListener(this);
		View confirm = findViewById(R.id.ugc_imageview_title_confirm_btn);
		View delete = findViewById(R.id.ugc_imageview_title_del_btn);
		confirm.setOnClickListener(this);
		delete.setOnClickListener(this);
		imageId = getIntent().getStringExtra(IMAGE_ID_KEY);
		imageData = getIntent().getByteArrayExtra(IMAGE_DATA_KEY);
		// Only the presence of bytes selects view-and-delete mode; an id without bytes still goes
		// to the picker.
		if (imageData != null) {
			confirm.setVisibility(View.GONE);
			showImage();
		} else {
			delete.setVisibility(View.GONE);
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE_REQUEST);
		}
	}

	private void showImage() {
		imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE_REQUEST) {
			return;
		}
		// A cancelled pick, or one with no uri, ends the activity at once because there is nothing
		// to preview.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Uri uri = data.getData();
		imagePath = getPath(uri);
		// The id is the final segment of the uri, the text after its last slash.
		imageId = uri.getLastPathSegment();
		// Decoding the file and compressing it again produces the PNG bytes that confirm returns;
		// an undecodable file gives null bytes, which the check below catches.
		imageData = ImageUtil.bitmap2Bytes(BitmapFactory.decodeFile(imagePath));
		if (imageData == null) {
			L.e("ImageViewActivity: can't read " + uri);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Only the preview is rotated by EXIF; imageData keeps the unrotated pixels.
		imageView.setImageBitmap(ImageUtil.processExifTransform(imagePath,
				BitmapFactory.decodeByteArray(imageData, 0, imageData.length)));
	}

	/** 图库返回的uri对应的文件路径 */
	private String getPath(Uri uri) {
		// A file uri already carries the path. A content uri is looked up in the media store's
		// DATA column, and the uri's own path is used when the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
		} finally {
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		switch (v.getId()) {
		case R.id.ugc_imageview_title_confirm_btn:
			// Before a picture has been read, confirm does nothing and the activity stays open.
			if (imageData == null) {
				return;
			}
			result.putExtra(IMAGE_ID_KEY, imageId);
			result.putExtra(IMAGE_PATH_KEY, imagePath);
			result.putExtra(IMAGE_DATA_KEY, imageData);
			setResult(RESULT_OK, result);
			break;
		case R.id.ugc_imageview_title_del_btn:
			result.putExtra(IMAGE_ID_KEY, imageId);
			setResult(RESULT_OK, result);
			break;
		default:
			setResult(RESULT_CANCELED);
			break;
		}
		finish();
	}
}
