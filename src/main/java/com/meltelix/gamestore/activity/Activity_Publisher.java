/*
 * Runs a publishing screen where the user writes text, attaches up to four images and may pick a
 * score tag and share targets, then uploads the post on a worker thread. show() packs the caller's
 * data into intent extras, and onCreate builds the views through initMainContainer, which reads
 * those extras (getData), creates dialogs, the grid adapter and the tag buttons (initView) and
 * wires the title buttons (initEvent). The image state is three collections kept in step by
 * GridAdapter.addItem/removeItem and displayAddButton: an ordered id list holding an "add"
 * sentinel tile, a path map and a byte map. The worker reports back through handler with what 0 or
 * -1. On success the screen either finishes with a result or, when the response has share data,
 * switches to a read-only preview.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsania.vspace.R;
import cn.calsania.vspace.bean.PhotoInfo;
import cn.calsania.vspace.bean.PhotoSerializable;
import cn.calsania.vspace.bean.UgcParam;
import cn.calsania.vspace.bean.response.UgcPublishResponse;
import cn.calsania.vspace.bean.response.UgcTag;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.meltelix.gamestore.api.ApiHelper;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.CookieUtil;
import com.meltelix.gamestore.utils.DipUtil;
import com.meltelix.gamestore.utils.ImageUtil;
import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.view.PublisherGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class Activity_Publisher extends BaseActivity {

	/**
	 * Intent extra keys, written by show() and read back in getData().
	 */
	public static final String UGC_INFO_KEY = "ugc_info";
	public static final String UGC_CALLBACK_KEY = "ugc_callback";
	public static final String UGC_STATE_KEY = "ugc_state";
	public static final String UGC_TYPES_KEY = "ugc_types";
	public static final String UGC_RULE_KEY = "ugc_rule";
	
	/**
	 * Request codes that onActivityResult uses to tell results apart; TAKE and GET are handled the
	 * same way, and SELECT is handled only on the RESULT_CANCELED branch.
	 */
	public static final int TAKE_PHOTO_REQUEST = 256;
	public static final int WATCH_PHOTO_REQUEST = 257;
	public static final int GET_PHOTO_REQUEST = 258;
	public static final int SELECT_PHOTO_REQUEST = 259;
	/**
	 * Sentinel id kept in mImageIds for the "add" tile; it is never a key in mImagePaths or
	 * mImageBytesMap.
	 */
	public static final String ADDBUTTON = "addButton";
	/**
	 * Once mImagePaths holds this many entries, displayAddButton drops the sentinel, so the grid
	 * shows four images and no add tile.
	 */
	public static final int MAX_IMAGES_COUNT = 4;

	protected TextView mTitle;
	protected ImageView mTitleCloseBtn;
	protected Button mTitleDoneBtn;
	protected Button mTitleFinishBtn;

	private String mUgcInfo;
	private int mUgcRule;
	private String mUgcCallback;
	private String mUgcState;
	/**
	 * Tile order for the grid, with the sentinel normally last; each other entry is a key in both
	 * maps below.
	 */
	private List<String> mImageIds;
	private Map<String, String> mImagePaths;
	private Map<String, byte[]> mImageBytesMap;
	/**
	 * Set when a submit starts and cleared only when a publish fails, so a second tap can't send
	 * the post twice.
	 */
	private boolean submited = false ;
	/**
	 * True after a successful publish that carried share data; it changes getCount, getView, the
	 * back key and the close button.
	 */
	private boolean isPreview = false;
	private GridAdapter mAdapter;
	private ProgressDialog mDialog;
	private AlertDialog mPickPhotodlg;
	private AlertDialog mExitdlg;
	private AlertDialog mAlertdlg;
	private InputMethodManager mImm;
	private Handler mHandler;
	private PublisherGridView mGridView;
	private PublisherGridView mGridPreviewView;
	private EditText mEditText;
	private LayoutInflater mInflater;
	private LinearLayout mUgcTextContainerView;
	private RelativeLayout mUgcPhotoContainerView;
	private RadioButton[] ugcTagRadios;
	private RelativeLayout main_container;	//主体内容如文字、图片等
	private LinearLayout preview_container;	//内容预览布局
	private LinearLayout publisher_tag;	//ugc标签容器
	private TextView publish_content_preview;//预览的文字内容
	private TextView score_content_preview;	//预览的积分内容
	private RelativeLayout share_out_container; //外链分享容器
	private CheckBox shareSinaWeiboChk;	//分享至新浪微博
	private CheckBox shareQqWeiboChk;	//分享至qq微博
	/**
	 * 0 means no score tag is selected; otherwise it holds the selected tag button's view id,
	 * which is the option's score id.
	 */
	private int scoreId;	//分数id
	private EditText publisher_shurukuang_score;	//分数
	
	private TextView tagLabel;	//标签提示
	private LinearLayout publisher_radio_layout;
	private final String defaultTagDesc = "可选择下列标签参与排名,冠军也许就是你哦！";
	private List<UgcTag.UgcZhanjiOption> ugcOptionList;//ugc 标签	
	private List<UgcTag.ShareInfo> shareInfoList;//外链内容列表
	private List<UgcTag> ugcTagList;	//ugc类型列表
	/**
	 * Created during activity construction on the main thread, so the worker's messages are
	 * handled on the UI thread. what is 0 for success, -1 for failure, or one of the SHARE_*
	 * codes.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int result = msg.what;
			// For a failure message obj is null; only case 0 uses it.
			String ugcResponse = (String) msg.obj;
			Intent intent = new Intent();
			switch(result){
			case SHARE_COMPLETE:	//外链分享成功
				Toast.makeText(Activity_Publisher.this, "您已成功分享", Toast.LENGTH_SHORT).show();
				quitFromPreviewView();
				break;
			case SHARE_CANCEL:	//取消分享
				Toast.makeText(Activity_Publisher.this, "您已取消分享", Toast.LENGTH_SHORT).show();
				quitFromPreviewView();
				break;
			case SHARE_FAILED:	//分享失败
				Toast.makeText(Activity_Publisher.this, "分享操作失败", Toast.LENGTH_SHORT).show();
				quitFromPreviewView();
				break;
			// On success the bundle carries the callback name, the raw response JSON and the state
			// only when a callback was passed; otherwise it stays empty.
			case 0:
				Toast.makeText(Activity_Publisher.this, "发布成功", Toast.LENGTH_SHORT).show();
				if(ugcResponse != null){
					
					publishedBundleData = new Bundle();
					if(mUgcCallback != null && !StringUtils.isEmpty(mUgcCallback)){
						publishedBundleData.putString("callback", mUgcCallback);
						publishedBundleData.putString("parameter", ugcResponse);
						if(!StringUtils.isEmpty(mUgcState)){
							publishedBundleData.putString("state", mUgcState);
						}
					}
					intent.putExtras(publishedBundleData);
					try {
						// Whether the response has a "shareData" object decides the path: preview
						// mode with a Finish button, or finishing straight away with RESULT_OK.
						JSONObject shareJsonObject = new JSONObject(ugcResponse).optJSONObject("shareData");
						if(shareJsonObject != null){
							// Set before the adapter is attached so getCount leaves out the add
							// tile; e.g. two images plus the sentinel give three ids but two
							// preview tiles.
							isPreview = true;
							mGridPreviewView.setAdapter(mAdapter);
							mTitle.setText("发布成功");
							mTitleFinishBtn.setVisibility(View.VISIBLE);
							mTitleDoneBtn.setVisibility(View.GONE);
							mTitleFinishBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									setResult(RESULT_OK, intent);
									mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
									Activity_Publisher.this.finish();
								}
							});
							main_container.setVisibility(View.GONE);
							
							preview_container.setVisibility(View.VISIBLE);
							publish_content_preview.setText(mEditText.getText());
							String scoreVal = publisher_shurukuang_score.getText().toString();
							if(!StringUtils.isEmpty(scoreVal.trim())){
								score_content_preview.setText(tagLabel.getText() + " " + scoreVal);
							}
							// Disabling the field also makes isEditeTextEmpty report empty from
							// now on.
							mEditText.setEnabled(false);
							
						}else{
							setResult(RESULT_OK, intent);
							mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
							Activity_Publisher.this.finish();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
				break;
			// Reached for -1 from the worker; clearing submited lets the user tap publish again.
			default:
				// A failed publish can be retried.
				mDialog.dismiss();
				submited = false;
				Toast.makeText(Activity_Publisher.this, "发布失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * Starts the screen for a result delivered to the caller under requestCode; ugcTypeJson is the
	 * JSON array of UgcTag that getData parses.
	 */
	public static void show(Activity activity, String usgInfo, int ugcRule, String ugcTypeJson, String callbackName, String state, int requestCode) {
		Intent intent = new Intent(activity, Activity_Publisher.class);
		L.d("--------usgInfo------------" + usgInfo);
		L.d("--------rule------------" + ugcRule);
		L.d("--------ugcTypeJson------------" + ugcTypeJson);
		intent.putExtra(UGC_INFO_KEY, usgInfo);
		intent.putExtra(UGC_RULE_KEY, ugcRule);
		intent.putExtra(UGC_TYPES_KEY, ugcTypeJson);
		intent.putExtra(UGC_CALLBACK_KEY, callbackName);
		intent.putExtra(UGC_STATE_KEY, state);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(initMainContainer());
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isPreview){
				quitFromPreviewView();
			}else{
				if(isEditeTextEmpty() && mImagePaths.size() <= 0) {
					mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					setResult(RESULT_CANCELED);
					finish();
				}else {
					mExitdlg.show();
				}
			}
			
		}else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * 输入框、图片等内容容器
	 * 
	 * @return
	 */
	protected View initMainContainer() {
		// Views are looked up first because getData writes to mTitle and the tag and share
		// containers; getData runs before initView because initView reads ugcOptionList and
		// mUgcRule. initView's GridAdapter creates the image collections that initEvent's
		// listeners read.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMainContainer = mInflater.inflate(R.layout.ugc_publisher_layout, null);
		mEditText = (EditText) mMainContainer.findViewById(R.id.publisher_edit_to_send);
		publisher_shurukuang_score = (EditText) mMainContainer.findViewById(R.id.publisher_shurukuang_score);
		tagLabel = (TextView) mMainContainer.findViewById(R.id.publisher_yemian_title);
		mGridView = (PublisherGridView) mMainContainer.findViewById(R.id.publisher_gridView);
		mGridPreviewView = (PublisherGridView) mMainContainer.findViewById(R.id.publisher_preview_gridView);
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mTitleCloseBtn = (ImageView) mMainContainer.findViewById(R.id.title_close_btn);
		mTitleFinishBtn = (Button) mMainContainer.findViewById(R.id.title_finish_btn);
		mTitleDoneBtn = (Button) mMainContainer.findViewById(R.id.title_publish_btn);
		mTitle = (TextView) mMainContainer.findViewById(R.id.publisher_header_text);
		mUgcPhotoContainerView = (RelativeLayout) mMainContainer.findViewById(R.id.publisher_photo_Container);
		mUgcTextContainerView = (LinearLayout) mMainContainer.findViewById(R.id.publisher_text_container);
		publisher_radio_layout = (LinearLayout) mMainContainer.findViewById(R.id.publisher_radio_layout);
		publisher_tag = (LinearLayout) mMainContainer.findViewById(R.id.publisher_tag);
		main_container = (RelativeLayout) mMainContainer.findViewById(R.id.main_container);
		preview_container = (LinearLayout) mMainContainer.findViewById(R.id.shareout_preview_container);
		publish_content_preview = (TextView) mMainContainer.findViewById(R.id.publish_content_preview);
		score_content_preview = (TextView) mMainContainer.findViewById(R.id.score_content_preview);
		share_out_container = (RelativeLayout) mMainContainer.findViewById(R.id.share_out_container);
		shareSinaWeiboChk = (CheckBox) mMainContainer.findViewById(R.id.share_sinaWeibo);
		shareQqWeiboChk = (CheckBox) mMainContainer.findViewById(R.id.share_qqweibo);
		
		getData();
		initView();
		initEvent();
		return mMainContainer;
	}


	/**
	 * mUgcRule defaults to 0 when absent; only the first tag in the parsed list drives the title,
	 * score options and share targets.
	 */
	private void getData() {
		mUgcInfo = getIntent().getStringExtra(UGC_INFO_KEY);
		mUgcCallback = getIntent().getStringExtra(UGC_CALLBACK_KEY);
		mUgcState = getIntent().getStringExtra(UGC_STATE_KEY);
		mUgcRule = getIntent().getIntExtra(UGC_RULE_KEY, 0);
		
		String mUgcTypes = getIntent().getStringExtra(UGC_TYPES_KEY);
		try {
			
			// Gson returns null for a null string, and malformed JSON throws; both end in the
			// catch below with the fallback tag.
			ugcTagList = JsonUtils.gson.fromJson(mUgcTypes, new TypeToken<List<UgcTag>>() {}.getType());
			if(ugcTagList != null && ugcTagList.size() > 0){
				mTitle.setText("发布" + ugcTagList.get(0).getName());
				//ugc积分
				if(ugcTagList.get(0).getScores() != null && ugcTagList.get(0).getScores().size() > 0){
					ugcOptionList = ugcTagList.get(0).getScores();
					publisher_tag.setVisibility(View.VISIBLE);
				}else{
					publisher_tag.setVisibility(View.GONE);
				}
				//外链信息
				if(ugcTagList.get(0).getShares() != null && ugcTagList.get(0).getShares().size() > 0){
					shareInfoList = ugcTagList.get(0).getShares();
					share_out_container.setVisibility(View.VISIBLE);
					// Only share entries named "sinaWeibo" or "qqWeibo" enable a checkbox; any
					// other name is ignored.
					for (final UgcTag.ShareInfo shareInfo : shareInfoList) {
						if("sinaWeibo".equals(shareInfo.getSnsName())){
							shareSinaWeiboChk.setVisibility(View.VISIBLE);
							shareSinaWeiboChk.setEnabled(true);
							// The listener is attached before setChecked(true), so when the box
							// starts unchecked the initial check runs it and puts the name into
							// sharedSet, which is sent with the post.
							shareSinaWeiboChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
									if(isChecked){
										sharedSet.add("sinaWeibo");
										// Setting the same state again doesn't fire the listener a
										// second time, since the checked state doesn't change.
										shareSinaWeiboChk.setChecked(true);
									}else{
										sharedSet.remove("sinaWeibo");
										shareSinaWeiboChk.setChecked(false);
									}
									L.d("========sharedSet=======" + sharedSet);
								}
							});
							shareSinaWeiboChk.setChecked(true);
						}else if("qqWeibo".equals(shareInfo.getSnsName())){
							shareQqWeiboChk.setVisibility(View.VISIBLE);
							shareQqWeiboChk.setEnabled(true);
							shareQqWeiboChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
									if(isChecked){
										sharedSet.add("qqWeibo");
										shareQqWeiboChk.setChecked(true);
									}else{
										sharedSet.remove("qqWeibo");
										shareQqWeiboChk.setChecked(false);
									}
								}
							});
							shareQqWeiboChk.setChecked(true);
						}
					}
				}else{
					share_out_container.setVisibility(View.GONE);
				}
			}else{
				throw new Exception("ugcType有误");
			}
			
		} catch (Exception e) {
			// Fallback for a missing or unusable type list: one tag with id 1, whose name becomes
			// the title without the "发布" prefix.
			ugcTagList = new ArrayList<UgcTag>();
			ugcTagList.add(new UgcTag(1, "评论"));
			mTitle.setText(ugcTagList.get(0).getName());
		}
	}

	/**
	 * Rule 4 shows only the text area and rule 5 only the photo area; other rules leave both as
	 * the layout sets them.
	 */
	private void initView() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("发送中...");
		mDialog.setCanceledOnTouchOutside(false);
		if(mUgcRule == 4) {
			mUgcTextContainerView.setVisibility(View.VISIBLE);
			mUgcPhotoContainerView.setVisibility(View.GONE);
		}else if(mUgcRule == 5) {
			mUgcTextContainerView.setVisibility(View.GONE);
			mUgcPhotoContainerView.setVisibility(View.VISIBLE);
		}

		final CharSequence[] items = { "从图库中选择" };
		mPickPhotodlg = new AlertDialog.Builder(this).setTitle("操作")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// Passes the current image count to the picker.
							ImageViewActivity.show(Activity_Publisher.this, GET_PHOTO_REQUEST, mImagePaths.size());
							break;
						case 1:
							ImageViewActivity.show(Activity_Publisher.this, TAKE_PHOTO_REQUEST, mImagePaths.size());
							break;
						}
					}
				}).create();
		//退出确认
		mExitdlg = new AlertDialog.Builder(this).setMessage("是否放弃您刚刚输入的内容")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
						setResult(RESULT_CANCELED);
						Activity_Publisher.this.finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		//信息提示
		mAlertdlg = new AlertDialog.Builder(this).setMessage("输入内容不能为空")
				.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// The adapter's constructor creates mHandler and the image collections, so it must run
		// before any addItem or any read of mImagePaths.
		mAdapter = new GridAdapter();
		mGridView.setAdapter(mAdapter);
		
		//标签动态创建radio-group list
		if(ugcOptionList != null && ugcOptionList.size() > 0){
			RadioGroup radioGroup = new RadioGroup(Activity_Publisher.this);
			radioGroup.setId(250);
			publisher_radio_layout.addView(radioGroup);
			ugcTagRadios = new RadioButton[ugcOptionList.size()];
			for(int i = 0; i < ugcOptionList.size(); i++){
				UgcTag.UgcZhanjiOption ugcZhanjiOption = ugcOptionList.get(i);
				
				LinearLayout radioLinearLayout = (LinearLayout) LayoutInflater.from(Activity_Publisher.this).inflate(R.layout.ugc_publisher_tag_layout, null);
				RadioButton radioButton = (RadioButton)radioLinearLayout.getChildAt(0);
				// The score id becomes the view id, and MyOnClickListener copies it into scoreId.
				radioButton.setId(ugcZhanjiOption.getScoreId());
				radioButton.setText(ugcZhanjiOption.getScoreName());
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				radioButton.setBackgroundResource(R.drawable.publisher_tag_normal);
				radioButton.setPadding(10, 0, 10, 0);
				ugcTagRadios[i] = radioButton;
				ugcTagRadios[i].setOnClickListener(new MyOnClickListener(ugcTagRadios[i],i));
				publisher_radio_layout.addView(radioLinearLayout);
			}
		}
	}

	protected void initEvent() {
		setTitleCloseBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPreview) {
					quitFromPreviewView();
				} else if (isEditeTextEmpty() && mImagePaths.size() <= 0) {
					// Finishes without setResult, so the caller gets the activity's default
					// RESULT_CANCELED.
					Activity_Publisher.this.finish();
				} else {
					mExitdlg.show();
				}
			}
		});
		setTitleDoneBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and the first match wins: rules 2, 3 and 4 need text, rules
				// 1, 3 and 5 need an image, rule 0 needs either, and a selected score tag needs a
				// value. E.g. rule 3 with text but no image shows the screenshot message.
				if ((mUgcRule == 2 || mUgcRule == 3 || mUgcRule == 4) && isEditeTextEmpty()) {
					mAlertdlg.setMessage("亲，为你的截图配上文字更精彩哦!");
					mAlertdlg.show();
				} else if ((mUgcRule == 1 || mUgcRule == 3 || mUgcRule == 5) && mImagePaths.size() <= 0) {
					mAlertdlg.setMessage("亲，晒截图，无图无真相哦!");
					mAlertdlg.show();
				} else if (mUgcRule == 0 && isEditeTextEmpty() && mImagePaths.size() <= 0) {
					mAlertdlg.setMessage("你还没输入内容哦!");
					mAlertdlg.show();
				} else if (scoreId != 0 && StringUtils.isEmpty(publisher_shurukuang_score.getText().toString())) {
					mAlertdlg.setMessage("亲，参与排名，请在标签上方的数值框中亮出你的真实成绩");
					mAlertdlg.show();
				} else {
					// 防止重复提交
					synchronized (this) {
						if (submited) {
							if (!mDialog.isShowing()) {
								mDialog.show();
							}
							return;
						}
						submited = true;
					}
					if (mDialog != null) {
						mDialog.show();
						L.d("@@@", "mUgcInfo  is:" + mUgcInfo);
					}
					// Paths and bytes are gathered in tile order. addItem inserts before the last
					// entry and displayAddButton appends the sentinel, which keeps image ids in
					// front of it, so the first size() ids are images.
					final String[] imageFiles = new String[mImagePaths.size()];
					final ArrayList<byte[]> imageDatas = new ArrayList<byte[]>();
					for (int i = 0; i < mImagePaths.size(); i++) {
						imageFiles[i] = mImagePaths.get(mImageIds.get(i));
						imageDatas.add(mImageBytesMap.get(mImageIds.get(i)));
					}
					mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					L.d("@@@", "publisheractivity publishUgc");
					StatService.onEvent(Activity_Publisher.this, "Publisher_post", "发布ugc");
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// ugcTagArray holds 0 unless assigned, so the first tag's id is
								// sent.
								int ugcTypeIndex = ugcTagArray[0];
								int ugcTypeId = ugcTagList.get(ugcTypeIndex).getId();
								L.d("LL", scoreId + " scoreId ====================================");
								String ugcParam;
								// With no score tag the score is 0.0; otherwise the score field is
								// parsed as a double, and non-numeric text throws and is reported
								// as a failure.
								if (scoreId == 0) {
									ugcParam = JsonUtils.gson.toJson(new UgcParam(ugcTypeId,
											Config.DEVICE_NAME, 0, 0.0, sharedSet));
								} else {
									ugcParam = JsonUtils.gson.toJson(new UgcParam(ugcTypeId,
											Config.DEVICE_NAME, scoreId,
											Double.valueOf(publisher_shurukuang_score.getText().toString()).doubleValue(),
											sharedSet));
								}
								L.d("LL", "========ugcParam ====================================" + ugcParam);
								String cookie = CookieUtil.getSpCookie(Activity_Publisher.this);
								String ugcResultJson = ApiHelper.ugcx(cookie, mUgcInfo,
										mEditText.getText().toString().trim(), ugcParam, imageFiles, imageDatas);
								UgcPublishResponse ugcResponse = JsonUtils.gson.fromJson(ugcResultJson,
										UgcPublishResponse.class);
								// Only code 0 counts as success; any other code, a null parse
								// result or an exception falls through to the -1 message.
								if (ugcResponse.getCode() == 0) {
									if (mDialog != null) {
										// The worker dismisses the dialog on success; on failure
										// the handler's default branch does it.
										mDialog.dismiss();
									}
									Message message = handler.obtainMessage(0);
									message.obj = ugcResultJson;
									message.sendToTarget();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								L.e("=======exception=======" + e.getMessage());
							}
							handler.obtainMessage(-1).sendToTarget();
						}
					});
					thread.start();
				}
			}
		});
	}

	/**
	 * Toggles one score tag. Tapping a selected tag clears and hides the score field and resets
	 * scoreId to 0. Tapping an unselected one shows its description, or the default text when it
	 * is empty, shows the score field, stores its id and deselects every other tag.
	 */
	class MyOnClickListener implements OnClickListener{

		private int position;
		private RadioButton radioButton;
		public MyOnClickListener(RadioButton radioButton, int position) {
			super();
			this.position = position;
			this.radioButton = radioButton;
		}

		@Override
		public void onClick(View v) {
			//去掉单选状态
				if(radioButton.isSelected()){
					L.d("Ll", "true   dd ===      000");
					tagLabel.setText(defaultTagDesc);
					publisher_shurukuang_score.setText("");
					publisher_shurukuang_score.setVisibility(View.GONE);
					radioButton.setSelected(false);
					scoreId = 0;
					radioButton.setBackgroundResource(R.drawable.publisher_tag_normal);
					radioButton.setTextColor(Color.BLACK);
					
				}else{
					L.d("Ll", "false ===      000");
					String newTagDesc = ugcOptionList.get(position).getScoreDesc();
					tagLabel.setText(StringUtils.isEmpty(newTagDesc)?defaultTagDesc:newTagDesc);
					publisher_shurukuang_score.setVisibility(View.VISIBLE);
					radioButton.setSelected(true);
					scoreId = radioButton.getId();
					radioButton.setBackgroundResource(R.drawable.publisher_tag_progress);//点亮的背景图片
					radioButton.setTextColor(getResources().getColor(R.color.publisher_radio_select_color));
					for (int j = 0; j < ugcTagRadios.length; j++) {
						RadioButton radioButtonTwo = ugcTagRadios[j];
		                if(position != j){
		                	radioButtonTwo.setSelected(false);
		                	radioButtonTwo.setBackgroundResource(R.drawable.publisher_tag_normal);
		                	radioButtonTwo.setTextColor(Color.BLACK);
		                }
		            }
				}
				// Padding is set again after the background change, since a new background
				// drawable can replace the view's padding.
				radioButton.setPadding(10, 0, 10, 0);
			
		}
	
	
	};

	/**
	 * Grid adapter for the image tiles plus the trailing add tile; its constructor also owns
	 * creating the shared image collections.
	 */
	private class GridAdapter extends BaseAdapter {
		private int itemLength;

		public GridAdapter() {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					notifyDataSetChanged();
				}
			};
			mImageIds = new ArrayList<String>();
			mImagePaths = new LinkedHashMap<String, String>();
			mImageBytesMap = new HashMap<String, byte[]>();
			mImageIds.add(ADDBUTTON);
			// Tile side is a quarter of the screen width minus 10 dp; e.g. 1080 px at density 3.0
			// gives 270 − 30 = 240 px.
			float widthPix = DipUtil.getScreenWidth(Activity_Publisher.this) / 4;
			float dip = DipUtil.getDensity(Activity_Publisher.this);
			itemLength = (int) (widthPix - 10 * dip);
		}

		@Override
		public int getCount() {
			// Preview hides the add tile; editing shows every id, sentinel included.
			if (isPreview) {
				if (isExistAddButton()) {
					return mImageIds.size() - 1;
				}else {

					int size = mImageIds.size() >= 0 ? mImageIds.size() : 0;
					return size;
				}
			} else {
				return mImageIds.size();
			}
		}

		/**
		 * Inserting before the last entry keeps the add tile at the end; the refresh is posted
		 * through mHandler rather than run inline.
		 */
		public void addItem(String imageId, String imgPath, byte[] imageData) {
			mImageBytesMap.put(imageId, imageData);
			mImageIds.add(mImageIds.size() - 1, imageId);
			mImagePaths.put(imageId, imgPath);
			mHandler.sendEmptyMessage(0);
		}

		/**
		 * Removes the id from all three collections; List.remove(Object) drops the first equal
		 * entry.
		 */
		public void removeItem(String imageId) {
			mImageIds.remove(imageId);
			mImagePaths.remove(imageId);
			mImageBytesMap.remove(imageId);
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public Object getItem(int position) {
			return mImageBytesMap.get(mImageIds.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 为图片添加删除按钮
		 * @param layout
		 * @param position
		 */
		private void drawLayout(FrameLayout layout, int position) {
			// The delete badge is a square two fifths of the tile; with a 240 px tile, 240 / 5 * 2
			// = 96 px.
			FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(
					itemLength / 5 * 2, itemLength / 5 * 2);
			ivParams.gravity = Gravity.RIGHT;
			Button ivDelView = new Button(Activity_Publisher.this);
			ivDelView.setGravity(Gravity.RIGHT);
			ivDelView.setBackgroundResource(R.drawable.publisher_delete_btn_cancel);
			ivDelView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder delDialog = new AlertDialog.Builder(
							Activity_Publisher.this);
					// 设置对话框可以关闭
					delDialog.setCancelable(true);
					delDialog.setTitle("删除提示!").setMessage("确定删除已选图片!")
							.setIcon(android.R.drawable.ic_delete)
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes the id found at this tile's position, then re-adds
									// the add tile if the count fell below four; the refresh
									// posted by removeItem shows both changes.
									removeItem(mImageIds.get(position));
									displayAddButton();
								}
							}).show();
				}
			});
			layout.addView(ivDelView, ivParams);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FrameLayout layout = new FrameLayout(Activity_Publisher.this);
			// Fallback size when the computed tile is under 10 px: a quarter of the screen width
			// minus 42 dp.
			if(itemLength < 10) {
				itemLength = (DipUtil.getScreenWidth(Activity_Publisher.this) - DipUtil.calcFromDip(Activity_Publisher.this, 42))/4;
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 15, 15, 0);
			params.gravity = Gravity.TOP;
			final ImageView itemImageView = new ImageView(Activity_Publisher.this);
			itemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(itemImageView, params);
			// While editing, every tile gets a delete badge when there is no add tile (four
			// images); otherwise all but the last tile, which is the add tile. Preview tiles get
			// none.
			if (!isPreview && !isExistAddButton()) {
				drawLayout(layout, position);
			}else if (!isPreview && mImageIds.size() > 1
					&& position != mImageIds.size() -1) {
				drawLayout(layout, position);
			}
			itemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.setLayoutParams(new AbsListView.LayoutParams(itemLength,
					itemLength));
			
			Bitmap bitmap;
			// The last position shows the add icon only when the sentinel is present; every other
			// tile decodes its file at tile size and applies the EXIF orientation.
			if (isExistAddButton() == false) {
				bitmap = getBitmapFromFile(
						mImagePaths.get(mImageIds.get(position)), itemLength,
						itemLength);
				bitmap = ImageUtil.processExifTransform(
						mImagePaths.get(mImageIds.get(position)), bitmap);
			} else if (mImageIds.size() - 1 != position) {
				bitmap = getBitmapFromFile(
						mImagePaths.get(mImageIds.get(position)), itemLength,
						itemLength);
				bitmap = ImageUtil.processExifTransform(
						mImagePaths.get(mImageIds.get(position)), bitmap);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.publicsher_add_normal);
			}

			itemImageView.setImageBitmap(bitmap);
			itemImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Image tiles open the viewer with WATCH_PHOTO_REQUEST, whose returned id
					// onActivityResult deletes; the add tile opens the picker dialog.
					if (isExistAddButton() == false) {
						ImageViewActivity.show(Activity_Publisher.this,
								WATCH_PHOTO_REQUEST,
								mImageBytesMap.get(mImageIds.get(position)),
								mImageIds.get(position));
					} else if (mImageIds.size() - 1 == position
							&& isExistAddButton()) {
						showPhotoDialog();
					} else {

						ImageViewActivity.show(Activity_Publisher.this,
								WATCH_PHOTO_REQUEST,
								mImageBytesMap.get(mImageIds.get(position)),
								mImageIds.get(position));

					}
				}
			});
			return layout;
		}

		/**
		 * 根据文件路径生成指定宽高得Bitmap
		 * @param filePath 指定文件路径
		 * @param wid 指定宽度，<=0时不缩放
		 * @param hig 指定高度，<=0时不缩放
		 * @return
		 */
		public Bitmap getBitmapFromFile(String filePath, int wid, int hig) {
			// Two passes: a bounds-only decode to get the size, then a sampled decode. With a
			// width or height ≤ 0, opts stays null and the full image is decoded. Out-of-memory
			// returns null.
			BitmapFactory.Options opts = null;
			Bitmap bitmap = null;
			if (TextUtils.isEmpty(filePath))
				return null;
			File dst = new File(filePath);
			if (null == dst || !dst.exists())
				return null;
			if (wid > 0 && hig > 0) {
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(dst.getPath(), opts);
				// 计算缩放比
				int minSideLength = Math.min(wid, hig);
				// The smaller target side bounds each dimension, and the target area bounds the
				// pixel count.
				opts.inSampleSize = computeSampleSize(opts, minSideLength, wid
						* hig);
				opts.inJustDecodeBounds = false;
				opts.inInputShareable = true;
				opts.inPurgeable = true;
			}
			try {
				bitmap = BitmapFactory.decodeFile(dst.getPath(), opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		public int computeSampleSize(BitmapFactory.Options options,
				int minSideLength, int maxNumOfPixels) {
			int initialSize = computeInitialSampleSize(options, minSideLength,
					maxNumOfPixels);

			int roundedSize;
			// Up to 8 the sample is rounded up to a power of two (5 → 8, 3 → 4); above 8 it is
			// rounded up to a multiple of 8 (13 → 16).
			if (initialSize <= 8) {
				roundedSize = 1;
				while (roundedSize < initialSize) {
					roundedSize <<= 1;
				}
			} else {
				roundedSize = (initialSize + 7) / 8 * 8;
			}

			return roundedSize;
		}

		private int computeInitialSampleSize(BitmapFactory.Options options,
				int minSideLength, int maxNumOfPixels) {
			// Trace for a 4000×3000 file at 240×240: lowerBound = ceil(sqrt(12,000,000 / 57,600))
			// = 15, upperBound = min(16, 12) = 12. Because upper < lower, 15 is returned, which
			// computeSampleSize rounds to 16. A value of -1 means no limit on that side.
			double w = options.outWidth;
			double h = options.outHeight;
			int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
					.ceil(Math.sqrt(w * h / maxNumOfPixels));
			int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
					Math.floor(w / minSideLength),
					Math.floor(h / minSideLength));

			if (upperBound < lowerBound) {
				return lowerBound;
			}

			if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
				return 1;
			} else if (minSideLength == -1) {
				return lowerBound;
			} else {
				return upperBound;
			}
		}
	}

	/**
	 * A disabled field counts as empty, so after a successful publish the back and close handlers
	 * ignore the text.
	 */
	private boolean isEditeTextEmpty() {
		return !mEditText.isEnabled() || StringUtils.isEmpty(mEditText.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TAKE and GET add one image from the returned extras; WATCH removes the returned id. A
		// SELECT result arriving as RESULT_CANCELED carries a batch of photos whose bytes are
		// re-read from disk, and any exception there, such as null data, is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_REQUEST:
			case GET_PHOTO_REQUEST:
				mAdapter.addItem(
						data.getStringExtra(ImageViewActivity.IMAGE_ID_KEY),
						data.getStringExtra(ImageViewActivity.IMAGE_PATH_KEY),
						data.getByteArrayExtra(ImageViewActivity.IMAGE_DATA_KEY));
				displayAddButton();
				break;
			case WATCH_PHOTO_REQUEST: // 删除照片调用
				mAdapter.removeItem(data.getStringExtra(ImageViewActivity.IMAGE_ID_KEY));
				displayAddButton();
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED
				&& requestCode == SELECT_PHOTO_REQUEST) {
			try {
				
				Bundle bundle = data.getBundleExtra("bundle");
				PhotoSerializable mPhotoSerializable = (PhotoSerializable) bundle.getSerializable("data");
				for (PhotoInfo item : mPhotoSerializable.getList()) {
					mAdapter.addItem(item.getImage_id() + "",
						item.getPath_absolute(), parseByte(item.getPath_absolute()));
				}
				displayAddButton();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Decodes the whole file at full size, then converts it to bytes through ImageUtil.
	 */
	private byte[] parseByte(String str) {
		return ImageUtil.bitmap2Bytes(BitmapFactory.decodeFile(str));
	}

	/**
	 * At four or more images it removes the add tile; below that it appends the tile if it is
	 * absent. E.g. deleting one of four appends the tile at the end. It doesn't refresh the grid
	 * itself; it relies on the message posted by addItem/removeItem.
	 */
	private void displayAddButton() {
		if (mImagePaths.size() >= MAX_IMAGES_COUNT) {
			mImageIds.remove(ADDBUTTON);
		} else {
			if (isExistAddButton()) {
				return;
			}
			mImageIds.add(ADDBUTTON);
		}
	}

	private boolean isExistAddButton() {
		return mImageIds.contains(ADDBUTTON);
	}

	/**
	 * Shows the picker unless it is already showing.
	 */
	private void showPhotoDialog() {
		if (mPickPhotodlg == null || !mPickPhotodlg.isShowing()) {
			mPickPhotodlg.show();
		}
	}

	protected void setTitleCloseBtnListener(OnClickListener listener) {
		mTitleCloseBtn.setOnClickListener(listener);
	}

	protected void setTitleDoneBtnListener(OnClickListener listener) {
		mTitleDoneBtn.setOnClickListener(listener);
	}

	/**
	 * Filled on a successful publish; quitFromPreviewView attaches it to the result.
	 */
	private Bundle publishedBundleData;

	/**
	 * Share outcome codes; handler shows a toast for each and leaves the preview.
	 */
	protected static final int SHARE_COMPLETE = 100;

	protected static final int SHARE_CANCEL = 101;

	protected static final int SHARE_FAILED = 102;

	/**
	 * Index into ugcTagList for the tag sent with a post.
	 */
	private int[] ugcTagArray = new int[1];	//ugc 分类

	/**
	 * Share targets ticked by the checkboxes, sent inside UgcParam.
	 */
	private Set<String> sharedSet = new HashSet<String>();	//分享至
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog so it doesn't outlive the activity's window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Always returns RESULT_OK; the intent is empty when nothing was published. The back key, the
	 * close button in preview and all three share outcomes use it.
	 */
	public void quitFromPreviewView() { 
		Intent intent = new Intent();
		if (publishedBundleData != null) {
			intent.putExtras(publishedBundleData);
		}
		setResult(RESULT_OK, intent);
		mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		finish();
	}
}
