/*
 * Runs one GET on AsyncTask's background thread, reads the whole body and turns it into a ResTO
 * subtype chosen by which keys the JSON has. Any exception is returned as the result instead of
 * thrown, and onPostExecute on the main thread sends the result to onSuccess or onFailure by its
 * type. toObject fills public fields by reflection and recurses into List fields; toJson writes
 * fields back flat, with no nesting.
 */
package com.dorrevik.net;

import android.net.Uri;
import android.os.AsyncTask;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.MessageListTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次对SDK服务器的GET请求：在后台线程读取JSON，按字段名填入ResTO/UserInfo/MessageListTO，
 * 在主线程交给回调（回调可以为null）。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class NetworkRequest extends AsyncTask<Void, Void, Object> {
	private final Uri uri;
	private final DataCallback callback;

	public NetworkRequest(Uri uri, DataCallback callback) {
		this.uri = uri;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read() returns -1 at end of stream; the body is buffered whole before
			// parsing.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return parse(out.toString("UTF-8"));
		} catch (Exception e) {
			// Returning the exception lets onPostExecute tell failure from success by type, since
			// parse never yields a Throwable.
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback == null) {
			return;
		}
		if (result instanceof Throwable) {
			callback.onFailure((Throwable) result);
		} else {
			callback.onSuccess(result);
		}
	}

	/** 有messages的是MessageListTO，有id的是UserInfo，其余是ResTO */
	public static ResTO parse(String body) throws Exception {
		JSONObject json = new JSONObject(body);
		// messages is checked first, so {"id":5,"messages":[]} becomes a MessageListTO, while
		// {"code":1,"message":"x"} has neither key and stays a plain ResTO.
		Class<? extends ResTO> type = json.has("messages") ? MessageListTO.class
				: json.has("id") ? UserInfo.class : ResTO.class;
		return toObject(json, type);
	}

	/** JSON的键按名字填入同名的公有字段 */
	private static <T> T toObject(JSONObject json, Class<T> type) throws Exception {
		T to = type.newInstance();
		for (Field f : type.getFields()) {
			String name = f.getName();
			// Missing or JSON-null keys leave the field at its default of 0, false or null.
			if (!json.has(name) || json.isNull(name)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == long.class) {
				f.setLong(to, json.getLong(name));
			} else if (t == int.class) {
				f.setInt(to, json.getInt(name));
			} else if (t == boolean.class) {
				f.setBoolean(to, json.getBoolean(name));
			} else if (t == List.class) {
				// The element class comes from the field's generic type, so List<MessageTO> parses
				// each array entry as a MessageTO.
				Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType())
						.getActualTypeArguments()[0];
				JSONArray array = json.getJSONArray(name);
				List list = new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					list.add(toObject(array.getJSONObject(i), item));
				}
				f.set(to, list);
			} else {
				f.set(to, json.getString(name));
			}
		}
		return to;
	}

	/** 公有字段按名字写成JSON（Util用它保存用户） */
	public static JSONObject toJson(Object to) throws Exception {
		JSONObject json = new JSONObject();
		for (Field f : to.getClass().getFields()) {
			json.put(f.getName(), f.get(to));
		}
		return json;
	}
}
