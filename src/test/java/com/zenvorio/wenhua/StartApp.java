package com.zenvorio.wenhua;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the app as Android would, from
 * the manifest's launcher activity, against the stand-in server, and prints its home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Ui.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity home = Ui.follow(launch);
		Ui.until(() -> ((TextView) home.findViewById(R.id.text_food_all)).getText().length() > 0);
		Thread.sleep(500);
		Ui.until(() -> true);
		System.out.println("Started " + launch.getComponent().getClassName() + "; its screen shows:");
		System.out.println(Ui.texts(home.getWindow().getDecorView()));
	}
}
