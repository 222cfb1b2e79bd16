// Replaces the crash-report library's report type (com.netease.androidcrashhandler, not served by any
// registry): the form fields (params) and attached files of one report upload.
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
	final Map<String, String> params = new LinkedHashMap<String, String>();
	/** file name -> {content, mime type}; a file set again under the same name replaces it */
	final Map<String, String[]> files = new LinkedHashMap<String, String[]>();

	public MyPostEntity() {
	}

	/** A copy: changing it leaves the other report as it was. */
	public MyPostEntity(MyPostEntity other) {
		params.putAll(other.params);
		files.putAll(other.files);
	}

	/** A form field needs a name and a value, otherwise it cannot be sent. */
	public void setParam(String key, String value) {
		if (key == null || key.isEmpty() || value == null) {
			throw new IllegalArgumentException("param cannot be sent: " + key + "=" + value);
		}
		params.put(key, value);
	}

	public void setFile(String content, String fileName, String mimeType) {
		files.put(fileName, new String[] { content, mimeType });
	}
}
