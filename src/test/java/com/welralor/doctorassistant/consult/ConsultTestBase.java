package com.welralor.doctorassistant.consult;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welralor.doctorassistant.TestSupport;


import org.junit.Before;
import org.robolectric.Robolectric;


/** The stub server, the signed-in doctor, and waiting for its answers. */
public abstract class ConsultTestBase {

	@Before
	public void signIn() {
		TestSupport.signIn();
	}


	/** Row i of a list as its adapter draws it. */
	static android.view.View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Waits until ImageLoader has loaded url and the main thread has run its callback. */
	static void awaitImageLoader(String url) throws InterruptedException {
		com.welralor.doctorassistant.TestSupport.idleUntil(() -> ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers
				.getStaticField(com.welralor.doctorassistant.util.ImageLoader.class, "imageCache")).containsKey(url));
		Thread.sleep(100);// the loader posts its callback right after caching
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Starts the activity that from asked for, with that intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
