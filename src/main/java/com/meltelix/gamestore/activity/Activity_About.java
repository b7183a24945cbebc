/*
 * Shows the about screen with the current version read from AppInfoManager behind a fixed label.
 * Every way out of it simply finishes the activity: the header logo, either header back button or
 * the hardware back key.
 */
package com.meltelix.gamestore.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.calsania.vspace.R;

import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;

public class Activity_About extends BaseActivity{

	protected static final String TAG = "Activity_About";
	
	private ImageButton about_header_back;//标题栏“返回”按钮
	private TextView currentVersion;//当前版本
	private View setting_header_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		about_header_back = (ImageButton)findViewById(R.id.about_header_back);
		findViewById(R.id.about_header_logo).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		}); 
		currentVersion = (TextView)findViewById(R.id.about_version_tv);
		setting_header_back = findViewById(R.id.setting_header_back);
		// The version text is built once in onCreate, so it shows the value AppInfoManager
		// reported when the screen opened.
		currentVersion.setText("当前版本V"+AppInfoManager.getInstance(this).getVersion());
		//标题栏“返回”按钮点击的时候
		about_header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setting_header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	} 

	/**
	 * 监听手机物理"返回"按钮的点击事件
	 */
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event) {
		// Finishing on key release still passes the event on to super.onKeyUp, so the default
		// handling runs as well.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		} 
		return super.onKeyUp(keyCode, event);
	}
	 
}
