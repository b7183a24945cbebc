/*
 * Stand-in for the Baidu push service client. Setting tags is answered the way the push service
 * answers it: with a broadcast that FrontiaPushMessageReceiver turns into onSetTags.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	/**
	 * Every tag is reported set with error code 0, while Baidu's client asks its server first.
	 */
	public static void setTags(Context context, List<String> tags) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_SET_TAGS);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_SUCCESS_TAGS, new ArrayList<String>(tags));
		intent.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_FAIL_TAGS, new ArrayList<String>());
		context.sendBroadcast(intent);
	}
}
