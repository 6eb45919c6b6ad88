/*
 * Robolectric tests of MainActivity's launcher entry, its empty-search check and its
 * double-back-to-exit timing. Each test builds and sets up a fresh activity, then inspects the
 * latest toast text Robolectric recorded or the activity's own fields.
 */
package org.midania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsFromTheManifestsLauncherEntry() {
		// The launch intent is resolved from the manifest, so this fails unless MainActivity is
		// the launcher entry for the package.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.midania");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(activity.findViewById(R.id.listView) instanceof TapToLoadListView);
	}

	@Test
	public void emptySearchKeyGivesAToast() {
		// The search key field is still empty after setup, so clicking search is expected only to
		// raise the empty-input toast.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.searchBtn).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstBackPressAsksForASecondThatExpiresAfterTwoSeconds() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second press within 2 s would call System.exit, so this test presses once.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
		// onKeyDown returning false with isExit set and the activity not finishing shows that the
		// first press only arms the exit.
		assertTrue(activity.isExit);
		assertFalse(activity.isFinishing());
		// The reset is driven by the main looper's clock: idling it 2000 ms must clear isExit, so
		// a reset delayed past 2 s would fail here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(activity.isExit);
	}
}
