/*
 * Drives Activity_Publisher under Robolectric the way the app reaches it: Activity_Publisher.show
 * is called on a real Activity_TabPage, and the publisher is built from the intent that call
 * started for a result. Each test then works the page through its views and reads back what it did
 * from the latest dialog or toast, the requests recorded by server, and the result intent it sets.
 * Picking an image spans two activities, so each result is handed back with receiveResult.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calsania.vspace.R;

import com.meltelix.gamestore.activity.Activity_Publisher;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.activity.ImageViewActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PublisherTest extends AppTestBase {

	/**
	 * One tag with id 7, a single score with scoreId 31, and a sinaWeibo share. The tests find the
	 * score's radio button by that 31, expect the header to be "发布" followed by the tag name, and
	 * expect typeId 7 in the upload.
	 */
	private static final String TAGS = "[{\"id\":7,\"name\":\"晒战绩\",\"scores\":[{\"scoreId\":31,\"scoreName\":\"等级\",\"scoreDesc\":\"填写等级\"}],"
			+ "\"shares\":[{\"snsName\":\"sinaWeibo\"}]}]";

	/**
	 * Passes ugcInfo {"appId":9}, the rule, the tags, callback "onUgc", state "st" and 3 to show.
	 * Later checks find the ugcInfo, callback and state coming back unchanged in the upload and
	 * the result intent.
	 */
	private Activity_Publisher open(int rule, String tags) {
		Activity_TabPage host = Robolectric.buildActivity(Activity_TabPage.class).setup().get();
		Activity_Publisher.show(host, "{\"appId\":9}", rule, tags, "onUgc", "st", 3);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Activity_Publisher.class, intent).setup().get();
	}

	private String alert() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	@Test
	public void tagsScoresAndTheRules() throws Exception {
		Activity_Publisher page = open(2, TAGS);
		assertEquals("发布晒战绩", ((TextView) page.findViewById(R.id.publisher_header_text)).getText().toString());
		assertTrue(((CheckBox) page.findViewById(R.id.share_sinaWeibo)).isChecked());
		// The score's radio button has scoreId 31 as its view id; clicking it puts that score's
		// scoreDesc in the title and shows the score box.
		RadioButton level = (RadioButton) page.findViewById(31);
		level.performClick();
		assertEquals("填写等级", ((TextView) page.findViewById(R.id.publisher_yemian_title)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.publisher_shurukuang_score).getVisibility());

		// Under rule 2 the text is checked before the score: empty text is reported first, and the
		// missing score raises its own alert only once text is set.
		page.findViewById(R.id.title_publish_btn).performClick();
		assertEquals("亲，为你的截图配上文字更精彩哦!", alert());
		((EditText) page.findViewById(R.id.publisher_edit_to_send)).setText("hello");
		page.findViewById(R.id.title_publish_btn).performClick();
		assertEquals("亲，参与排名，请在标签上方的数值框中亮出你的真实成绩", alert());

		// With input entered, close asks whether to discard it instead of finishing the page.
		page.findViewById(R.id.title_close_btn).performClick();
		assertEquals("是否放弃您刚刚输入的内容", alert());
		assertFalse(page.isFinishing());

		// Tags that are not JSON still open the page, and the header falls back to "评论". Under
		// rule 3, once text is present, the missing image is what blocks publishing.
		Activity_Publisher badTags = open(3, "not json");
		assertEquals("评论", ((TextView) badTags.findViewById(R.id.publisher_header_text)).getText().toString());
		badTags.findViewById(R.id.title_publish_btn).performClick();
		((EditText) badTags.findViewById(R.id.publisher_edit_to_send)).setText("text");
		badTags.findViewById(R.id.title_publish_btn).performClick();
		assertEquals("亲，晒截图，无图无真相哦!", alert());
	}

	@Test
	public void pickAnImageAndPublishWithShareData() throws Exception {
		File png = new File(app.getFilesDir(), "shot.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		Activity_Publisher page = open(1, TAGS);
		GridView grid = (GridView) page.findViewById(R.id.publisher_gridView);
		((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
		shadowOf(latestDialog()).clickOnItem(0);

		ShadowActivity.IntentForResult toViewer = shadowOf(page).getNextStartedActivityForResult();
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, toViewer.intent).setup().get();
		// The viewer starts an ACTION_PICK at once. The test answers it with the PNG's file uri,
		// confirms, and passes the viewer's RESULT_OK intent back to the publisher.
		ShadowActivity.IntentForResult pick = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(viewer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		viewer.findViewById(R.id.ugc_imageview_title_confirm_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		shadowOf(page).receiveResult(toViewer.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		// One picked image brings the grid's count to 2; the count is polled with waitFor rather
		// than checked once.
		waitFor(() -> grid.getAdapter().getCount() == 2);

		((EditText) page.findViewById(R.id.publisher_edit_to_send)).setText("my shot");
		page.findViewById(R.id.title_publish_btn).performClick();
		waitFor(() -> page.findViewById(R.id.shareout_preview_container).getVisibility() == View.VISIBLE);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The upload to /ugcx carries exactly four form fields. Three are checked here: the text,
		// a parameter JSON whose typeId is the tag id 7, and the ugcInfo given to show.
		assertEquals("my shot", server.last("/ugcx").form.get("text"));
		assertEquals(7, new JSONObject(server.last("/ugcx").form.get("parameter")).getInt("typeId"));
		assertEquals("{\"appId\":9}", server.last("/ugcx").form.get("ugcInfo"));
		assertEquals(4, server.last("/ugcx").form.size());

		// Finishing returns the callback and state given to show, plus a parameter JSON that
		// counts one image.
		page.findViewById(R.id.title_finish_btn).performClick();
		Intent result = shadowOf(page).getResultIntent();
		assertEquals("onUgc", result.getStringExtra("callback"));
		assertEquals("st", result.getStringExtra("state"));
		assertEquals(1, new JSONObject(result.getStringExtra("parameter")).getInt("images"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void textOnlyPostReturnsAtOnceAndABadScoreFails() throws Exception {
		// Rule 4 with a tag that has no scores or shares: text alone is enough, and the page sets
		// RESULT_OK and finishes without a further click.
		Activity_Publisher page = open(4, "[{\"id\":2,\"name\":\"评论\"}]");
		((EditText) page.findViewById(R.id.publisher_edit_to_send)).setText("words");
		page.findViewById(R.id.title_publish_btn).performClick();
		waitFor(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("onUgc", shadowOf(page).getResultIntent().getStringExtra("callback"));

		Activity_Publisher scored = open(2, TAGS);
		((EditText) scored.findViewById(R.id.publisher_edit_to_send)).setText("words");
		scored.findViewById(31).performClick();
		((EditText) scored.findViewById(R.id.publisher_shurukuang_score)).setText("high");
		scored.findViewById(R.id.title_publish_btn).performClick();
		waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(scored.isFinishing());
		// A corrected score can be published again.
		((EditText) scored.findViewById(R.id.publisher_shurukuang_score)).setText("12");
		scored.findViewById(R.id.title_publish_btn).performClick();
		waitFor(() -> scored.findViewById(R.id.shareout_preview_container).getVisibility() == View.VISIBLE);
	}
}
