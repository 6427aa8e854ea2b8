/*
 * The start: does the host's part. It starts the replacement server, points the app's settings at it,
 * starts the launcher activity under Robolectric through the real manifest, follows the screens it opens
 * (the guide on a first run, then the passport page after its last page is tapped), prints the texts each
 * screen shows and writes a screenshot of each under target/screenshots/. Not a test: run it with
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package ehui.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelia.ehui.activities.WelcomeActivity;
import com.sellelia.ehui_education.R;

import ehui.server.EhuiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		EhuiServer server = EhuiServer.start();
		try {
			server.applySettings();
			setDefault("ehui.location.address", "北京市海淀区中关村大街1号");
			setDefault("ehui.location.latitude", "39.98");
			setDefault("ehui.location.longitude", "116.31");
			System.out.println("replacement server at " + server.baseUrl());
			Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			for (int step = 1; step <= 3 && screen != null; step++) {
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next == null) {
					break;
				}
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				show(screen);
				ViewPager guide = (ViewPager) screen.findViewById(R.id.guide_ViewPage);
				if (guide != null) {
					guide.setCurrentItem(2, false);
					show(screen);
					System.out.println("tapping the guide's last page");
					guide.findViewWithTag(Integer.valueOf(2)).performClick();
				}
			}
		} finally {
			server.stop();
		}
	}

	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	private static void show(Activity screen) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = screen.getWindow().getDecorView();
		int w = 480, h = 800;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		String name = screen.getClass().getSimpleName();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_ViewPage);
		if (pager != null) {
			name += "-page" + (pager.getCurrentItem() + 1);
		}
		System.out.println("== screen " + name);
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screenshot " + out.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
