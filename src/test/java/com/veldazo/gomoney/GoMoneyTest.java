/*
 * Checks that GoMoney loads the provider's pay request URL in its WebView, taking merchantaccount,
 * data and encryptkey from the intent extras and form-URL-encoding them.
 */
package com.veldazo.gomoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.webkit.WebView;

import com.veldazo.R;

@RunWith(RobolectricTestRunner.class)
public class GoMoneyTest {

	@Test
	public void loadsTheProviderPageWithItsThreeExtrasEncoded() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoMoney.class)
				.putExtra("data", "a b&c=d").putExtra("merchantaccount", "10012")
				.putExtra("encryptkey", "k+/=");
		GoMoney page = Robolectric.buildActivity(GoMoney.class, intent).setup().get();

		WebView wb = page.findViewById(R.id.wb);
		// Every reserved character is escaped: a space becomes +, & becomes %26, = becomes %3D, +
		// becomes %2B and / becomes %2F. The query keeps the order merchantaccount, data,
		// encryptkey, whatever order the extras were put in.
		assertEquals("https://ok.yeepay.com/paymobile/api/pay/request?merchantaccount=10012"
				+ "&data=a+b%26c%3Dd&encryptkey=k%2B%2F%3D", shadowOf(wb).getLastLoadedUrl());
	}
}
