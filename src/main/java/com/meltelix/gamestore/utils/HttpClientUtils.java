/*
 * Sends GET and POST requests through Apache HttpClient, with every request going through execute.
 * execute attaches an optional Cookie header and, for any status other than 200, drains the body
 * and throws IOException. Form posts encode a map as UTF-8 pairs, and JSON posts send a UTF-8
 * string typed application/json. Most public methods return the body as a string. The two auth
 * calls instead parse the body into LoginResult and combine the response cookies into a
 * LoginResultWrapper. getNetBitmap is the only method that swallows failures.
 */
package com.meltelix.gamestore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.calsania.vspace.bean.LoginResult;
import cn.calsania.vspace.bean.LoginResultWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * http请求，状态码不是200时抛出IOException
 */
public class HttpClientUtils {

	private static HttpResponse execute(HttpRequestBase request, String cookie) throws IOException {
		// A null cookie means no Cookie header is sent.
		if (cookie != null) {
			request.setHeader("Cookie", cookie);
		}
		HttpResponse response = new DefaultHttpClient().execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			if (response.getEntity() != null) {
				// Consuming the entity releases the connection before the error is thrown.
				response.getEntity().consumeContent();
			}
			throw new IOException("HTTP " + status + " " + request.getURI());
		}
		return response;
	}

	public static String httpGet(String url, String cookie, String charset) throws IOException {
		HttpResponse response = execute(new HttpGet(url), cookie);
		// The charset is used only when the response does not declare its own.
		return EntityUtils.toString(response.getEntity(), charset);
	}

	private static HttpResponse postForm(String url, String cookie, Map<String, String> data) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The map's iteration order sets the order of the form fields.
		for (Map.Entry<String, String> entry : data.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return execute(post, cookie);
	}

	private static HttpResponse postJson(String url, String cookie, String json) throws IOException {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(json, "UTF-8");
		entity.setContentType("application/json");
		post.setEntity(entity);
		return execute(post, cookie);
	}

	public static String httpPost(String url, String cookie, Map<String, String> data) throws IOException {
		return EntityUtils.toString(postForm(url, cookie, data).getEntity(), "UTF-8");
	}

	public static String httpPostJson(String url, String cookie, String json) throws IOException {
		return EntityUtils.toString(postJson(url, cookie, json).getEntity(), "UTF-8");
	}

	public static LoginResultWrapper postAuthInfo(String url, String cookie, Map<String, String> data) throws IOException {
		return toLoginResult(postForm(url, cookie, data));
	}

	public static LoginResultWrapper postTencentAuthInfo(String url, String cookie, String json) throws IOException {
		return toLoginResult(postJson(url, cookie, json));
	}

	/** 登录结果：body解析为LoginResult，cookie为服务器Set-Cookie的内容 */
	private static LoginResultWrapper toLoginResult(HttpResponse response) throws IOException {
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		LoginResult loginResult = JsonUtils.gson.fromJson(body, LoginResult.class);
		StringBuilder cookie = new StringBuilder();
		for (Header header : response.getHeaders("Set-Cookie")) {
			if (cookie.length() > 0) {
				cookie.append("; ");
			}
			// Each Set-Cookie keeps only its name=value part before the first ';', dropping
			// attributes such as Path; headers "a=1; Path=/" and "b=2" become "a=1; b=2".
			cookie.append(header.getValue().split(";")[0]);
		}
		return new LoginResultWrapper(loginResult, cookie.toString());
	}

	/** 网络图片，失败时返回null */
	public static Bitmap getNetBitmap(String url) {
		try {
			HttpResponse response = execute(new HttpGet(url), null);
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			// decodeByteArray returns null for bytes that are not an image, and that null is
			// returned unchanged.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			L.e("getNetBitmap " + url + " " + e);
			return null;
		}
	}
}
