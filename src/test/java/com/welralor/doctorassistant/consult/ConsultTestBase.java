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

	/** Starts the activity that from asked for, with that intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
