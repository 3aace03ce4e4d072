package com.zenrotro.device;

import android.app.ActivityThread;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.IPackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The device's part that Robolectric lacks: a mounted storage card, a gallery, and, so that a TabActivity's
 * LocalActivityManager can start its tabs, the system context of ActivityThread and an answer to
 * the package manager's getSdkSandboxPackageName.
 */
public class Host {

	public static void prepare() throws Exception {
		// Native pictures first decoded by several threads at once can abort the process while
		// the native side sets itself up; one decode here sets it up first.
		try (FileInputStream png = new FileInputStream("src/main/res/drawable/ic_launcher.png")) {
			BitmapFactory.decodeFileDescriptor(png.getFD());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, "media");
		Application app = RuntimeEnvironment.getApplication();
		Context base = app.getBaseContext();
		Object thread = ActivityThread.currentActivityThread();
		if (ReflectionHelpers.getField(thread, "mSystemContext") == null) {
			ReflectionHelpers.setField(thread, "mSystemContext", base);
		}
		ApplicationPackageManager pm = (ApplicationPackageManager) app.getPackageManager();
		final IPackageManager real = ReflectionHelpers.getField(pm, "mPM");
		if (Proxy.isProxyClass(real.getClass()) && Proxy.getInvocationHandler(real) instanceof Sandbox) {
			return;
		}
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
				new Class<?>[] { IPackageManager.class }, new Sandbox(real)));
	}

	private static class Sandbox implements InvocationHandler {
		private final IPackageManager real;

		Sandbox(IPackageManager real) {
			this.real = real;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getName().equals("getSdkSandboxPackageName")) {
				return "com.android.sdksandbox";
			}
			try {
				return method.invoke(real, args);
			} catch (java.lang.reflect.InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
