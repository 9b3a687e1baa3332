/*
 * Checks the application's static config after startup. Then it re-initializes the config from
 * JSON and checks that TOKEN and MAGAZINE_URL are recomputed from the new values.
 */
package com.minenia.MentalFitness.application;

import com.minenia.MentalFitness.styles.MagazineStyle;
import com.minenia.MentalFitness.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TEApplicationTest {

	@Test
	public void startReadsConfigAndStyleDefaults() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TEApplication);
		assertEquals("mentalfitness", TEApplication.APP_ID);
		assertEquals("http://publisher.example/magazines/", TEApplication.WEBSERVICE_BASE_URL);
		// 32 characters is the length of a lowercase hex MD5 such as HashUtils.md5 returns.
		assertEquals(32, TEApplication.TOKEN.length());
		assertEquals("#222222", MagazineStyle.newInstance().storeStyle.textColor);
		assertEquals("#1F3B57", MagazineStyle.newInstance().storeStyle.navigationBackgroundColor);
	}

	@Test
	public void tokenIsMd5OfAppIdAndAddition() {
		// The static fields are rewritten from this JSON, replacing the values the first test read
		// at startup.
		JsonUtils.initAppConfigParams("{\"AppID\": \"a\", \"AdditionForMD5\": \"bc\", \"WebServiceURL\": \"http://h/\"}");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TEApplication.TOKEN);
		// The assertion traces MAGAZINE_URL as WebServiceURL, then AppID, then ?token= and TOKEN.
		assertEquals("http://h/a?token=900150983cd24fb0d6963f7d28e17f72", TEApplication.MAGAZINE_URL);
	}
}
