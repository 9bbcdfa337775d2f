package com.welralor.doctorassistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.os.Looper;

import com.welralor.doctorassistant.util.FileUtilss;
import com.welralor.doctorassistant.util.ImageLoader;
import com.welralor.doctorassistant.util.TCommUtil;

import stubserver.StubServer;

/** What the tests share: the stub server with its seed state, its doctor signed in, and waiting. */
public final class TestSupport {

	/**
	 * Starts the stub server (once per JVM), puts its seed state back and signs its doctor in: the
	 * sign-in stand-in of the tests and the start.
	 */
	public static Context signIn() {
		StubServer.start();
		StubServer.reset();
		Context app = RuntimeEnvironment.getApplication();
		TCommUtil.setConfigValues(app, "uid", "1001");
		TCommUtil.setConfigTimeValues(app, "uid", "1001");
		try {// the doctor's QR code, stored where a sign-in stores it
			Files.copy(Paths.get("stubs/server/media/erweima.png"), FileUtilss.getErweimaImgFile(app).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return app;
	}

	/** Waits until ImageLoader has loaded url and the main thread has run its callback. */
	public static void awaitImageLoader(String url) throws InterruptedException {
		idleUntil(() -> ((Map<?, ?>) ReflectionHelpers.getStaticField(ImageLoader.class, "imageCache")).containsKey(url));
		Thread.sleep(100);// the loader posts its callback right after caching
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (network answers arrive on other threads), at most 10 s. */
	public static void idleUntil(BooleanSupplier done) {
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
}
