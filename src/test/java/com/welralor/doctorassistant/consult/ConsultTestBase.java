package com.welralor.doctorassistant.consult;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.welralor.doctorassistant.util.TCommUtil;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The stub server, the signed-in doctor, and waiting for its answers. */
public abstract class ConsultTestBase {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void signIn() {
		StubServer.reset();
		TCommUtil.setConfigValues(RuntimeEnvironment.getApplication(), "uid", "1001");
	}

	static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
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
