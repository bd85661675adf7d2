package cn.lanroren.ext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * GETs a URL and parses the reply body (UTF-8) as a JSON object. Run it through a FutureTask.
 */
public class HttpGetTask implements Callable<JSONObject> {
	private String url;

	public HttpGetTask(String url) {
		this.url = url;
	}

	@Override
	public JSONObject call() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
