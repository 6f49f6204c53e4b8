/*
 * Follows the app from its launch intent through each activity it starts itself, for up to 15
 * seconds, printing every screen's visible text and saving a PNG of it under target/screens. run
 * launches IntroActivity, then repeatedly takes the next started intent and launches that class.
 * It stops when no intent comes, the intent has no component, or it names another package. show
 * renders the decor view into a bitmap, and collectTexts walks the view tree depth-first. Screens
 * are numbered from 0 in the order reached.
 */
package com.selnenix.android.todisk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 앱 실행기: Android 대신 앱을 런처 인텐트로 시작하고, 앱이 띄우는 화면을 정해진 시간 동안 따라가며
 * 화면의 글자를 출력하고 PNG 로 저장한다 (target/screens). `mvn -B test -Dtest=Launcher`
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * Total budget in milliseconds for the whole walk; each wait for a next intent gets only what
	 * is left of it.
	 */
	private static final long FOLLOW_MILLIS = 15000;

	@Test
	public void run() throws Exception {
		// AppHost.server() is called before launch, as the tests do before any screen that talks
		// to the network.
		AppHost.server();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity activity = AppHost.launch(IntroActivity.class, intent);
		show(activity, 0);
		long end = System.currentTimeMillis() + FOLLOW_MILLIS;
		for (int screen = 1; System.currentTimeMillis() < end; screen++) {
			// The remaining time is passed, not a fixed wait, so a late screen cannot push the run
			// past FOLLOW_MILLIS; for example, with 4000 ms left the wait is at most 4000 ms.
			Intent next = AppHost.nextStartedActivity(end - System.currentTimeMillis());
			// Stops on a null intent, an implicit intent such as a browser view, or an activity of
			// another package, since only this package's classes can be loaded and launched here.
			if (next == null || next.getComponent() == null || !pkg.equals(next.getComponent().getPackageName())) {
				break;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			activity = AppHost.launch(clazz, next);
			// The condition is never true, so this just runs pending work for the full second,
			// letting the new screen load before it is captured.
			AppHost.idleUntil(() -> false, 1000);
			show(activity, screen);
		}
	}

	/** 화면의 글자를 출력하고 그림으로 저장한다 */
	private static void show(Activity activity, int screen) throws IOException {
		View decor = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(decor, texts);
		System.out.println("[화면 " + screen + "] " + activity.getClass().getSimpleName() + " :" + texts);
		// Math.max(1, ...) keeps the bitmap at least 1×1, because createBitmap rejects a zero
		// width or height from a view that has not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The name joins the screen number and class, for example 0-IntroActivity.png; a later run
		// overwrites files with the same name.
		File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  -> " + file.getPath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Invisible and gone views are skipped together with all their children, so the printed
		// text matches what is on screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Line breaks become spaces so each screen prints on one line, for example [a] [b c].
			texts.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
