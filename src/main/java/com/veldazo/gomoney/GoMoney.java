/*
 * Shows a payment page in a WebView. The launching Intent's extras supply three strings, which are
 * URL-encoded into the query of a fixed payment request address and loaded with JavaScript on.
 * Links followed inside the page open in the same WebView, and Back closes the screen instead of
 * going back through page history.
 */
package com.veldazo.gomoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldazo.R;

import java.net.URLEncoder;

public class GoMoney extends Activity {

	WebView wb;

	String url = "https://ok.yeepay.com/paymobile/api/pay/request";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_money);

		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		// The Intent must carry extras holding data, merchantaccount and encryptkey, because each
		// one is encoded below.
		String data = b.getString("data");
		String merchantaccount = b.getString("merchantaccount");
		String encryptkey = b.getString("encryptkey");

		wb = (WebView) findViewById(R.id.wb);

		// 底下是设置WEBVIEW参数
		wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wb.getSettings().setBuiltInZoomControls(true);
		wb.getSettings().setSupportZoom(true);

		// 设置默认的字符编码格式
		wb.getSettings().setDefaultTextEncodingName("UTF-8");

		// 启用JavaScript
		wb.getSettings().setJavaScriptEnabled(true);

		wb.loadUrl(url + "?" + "merchantaccount=" + URLEncoder.encode(merchantaccount) + "&data="
				+ URLEncoder.encode(data) + "&encryptkey=" + URLEncoder.encode(encryptkey));
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
}
