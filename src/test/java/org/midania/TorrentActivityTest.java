/*
 * Exercises TorrentActivity through its serializable "torrent" extra: the field display, the
 * decoded magnet link, copying to the clipboard, the yunbo button with and without its app
 * installed, a missing extra, and Up. start() builds the explicit intent and runs the full
 * lifecycle, while torrent() supplies one fixed result whose link holds &amp; so the decoding can
 * be checked against LINK.
 */
package org.midania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TorrentActivityTest {

	/**
	 * The expected shown and copied form of the link: the &amp; in torrent()'s link turned into a
	 * plain &.
	 */
	private static final String LINK = "magnet:?xt=urn:btih:ABC&dn=Some+Name";

	private TorrentActivity start(TorrentInfo torrent) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("org.midania", "org.midania.TorrentActivity");
		// A null torrent leaves the extra out entirely, which is the case expected to end in the
		// load error dialog.
		if (torrent != null) {
			intent.putExtra("torrent", torrent);
		}
		return Robolectric.buildActivity(TorrentActivity.class, intent).setup().get();
	}

	private TorrentInfo torrent() {
		TorrentInfo t = new TorrentInfo();
		t.setTitle("Some Name");
		t.setSize("1.2 GB");
		t.setFileNum("3");
		t.setTimeAdd("5天前");
		t.setTimeFind("1天前");
		t.setDownNum("42");
		t.setIsFalse("No");
		t.setContent("a.iso b.txt");
		t.setLink("magnet:?xt=urn:btih:ABC&amp;dn=Some+Name");
		return t;
	}

	private String text(TorrentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String clip(TorrentActivity activity) {
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip; if nothing was copied the clip is null and
		// this throws, so a missing copy fails the test.
		return clip.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void showsEveryFieldAndTheDecodedLink() {
		TorrentActivity activity = start(torrent());
		assertEquals("详细信息", activity.getActionBar().getTitle());
		assertEquals("Some Name", text(activity, R.id.torrent_title));
		assertEquals("1.2 GB", text(activity, R.id.torrent_size));
		assertEquals("3", text(activity, R.id.torrent_fileNum));
		assertEquals("5天前", text(activity, R.id.torrent_timeAdd));
		assertEquals("1天前", text(activity, R.id.torrent_timeFind));
		assertEquals("42", text(activity, R.id.torrent_downNum));
		assertEquals("No", text(activity, R.id.torrent_isFalse));
		assertEquals("a.iso b.txt", text(activity, R.id.torrent_content));
		assertEquals(LINK, text(activity, R.id.torrent_link));
	}

	@Test
	public void aResultWithoutALinkStillShows() {
		TorrentInfo torrent = torrent();
		// A null link must still render, as an empty link view, while the other fields show
		// normally.
		torrent.setLink(null);
		TorrentActivity activity = start(torrent);
		assertEquals("Some Name", text(activity, R.id.torrent_title));
		assertEquals("", text(activity, R.id.torrent_link));
	}

	@Test
	public void copyPutsTheLinkOnTheClipboard() {
		TorrentActivity activity = start(torrent());
		activity.findViewById(R.id.copyBtn).performClick();
		assertEquals(LINK, clip(activity));
		assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void yunboWithoutTheAppOffersItsDownloadPage() {
		TorrentActivity activity = start(torrent());
		activity.findViewById(R.id.yunboBtn).performClick();
		// With no matching app known to the package manager, the click is expected to open a
		// dialog whose positive button starts a VIEW intent for the download page.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("下载云播", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click handling that the dialog button dispatches before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://vip.xunlei.com/app", next.getDataString());
	}

	@Test
	public void yunboWithTheAppCopiesTheLinkAndLaunchesIt() {
		TorrentActivity activity = start(torrent());
		ComponentName app = new ComponentName("com.xunlei.cloud", "com.xunlei.cloud.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The app is registered with a MAIN and LAUNCHER filter so a launch intent can be resolved
		// for its package.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, launcher);
		activity.findViewById(R.id.yunboBtn).performClick();
		assertEquals(LINK, clip(activity));
		assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		// The link is copied before the launch, so the clipboard, the toast and the started
		// component are all checked.
		assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void noTorrentShowsTheLoadErrorDialog() {
		TorrentActivity activity = start(null);
		assertEquals("加载出错", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void upFinishesTheActivity() {
		TorrentActivity activity = start(torrent());
		// android.R.id.home is the item the Up button delivers; selecting it must finish the
		// activity.
		activity.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}
}
