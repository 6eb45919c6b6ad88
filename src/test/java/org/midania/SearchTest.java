/*
 * Drives real searches through MainActivity against a local HTTP server built from
 * stubs/btdigg/torrents.tsv, which the app reaches because the JVM's http.proxyHost and
 * http.proxyPort point at it. Each test types a key, clicks search and polls the main looper until
 * an adapter appears or the failure dialog shows, then checks the parsed fields, the load-more
 * footer or row clicks. The footer is the adapter's last item, so every row count below is the
 * result count plus one.
 */
package org.midania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import btdigg.BtdiggServer;

/** Searches through MainActivity against the btdigg stand-in, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server take a free port; the port actually bound is read back for the
		// proxy property.
		server = BtdiggServer.start(0, "stubs/btdigg/torrents.tsv");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterClass
	public static void stopServer() {
		// The proxy properties are cleared so later test classes in the same JVM are not routed to
		// a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/**
	 * Field initialisers run for each test instance, so every test gets its own freshly set-up
	 * activity and list view.
	 */
	private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private ListView listView = (ListView) activity.findViewById(R.id.listView);

	/** Lets the main looper run, in short steps, until the condition holds; the work runs on real threads. */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 25 ms real sleep plus 25 ms of looper time, about 5 s of wall
		// time, before the final assertion fails. Sleeping lets the background work finish, and
		// idling runs the results it posted to the main thread.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue(condition.getAsBoolean());
	}

	private void search(String key) throws InterruptedException {
		((EditText) activity.findViewById(R.id.searchKey)).setText(key);
		activity.findViewById(R.id.searchBtn).performClick();
		// Either outcome ends the wait: an adapter set on the list, or a latest dialog carrying
		// the failure title. title() returns an empty string for a null or non-alert dialog, so
		// this check never throws before any dialog exists.
		waitFor(() -> listView.getAdapter() != null || title(ShadowDialog.getLatestDialog()).equals("搜索失败"));
	}

	private static String title(android.app.Dialog dialog) {
		CharSequence title = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : null;
		return title == null ? "" : title.toString();
	}

	private TorrentInfo row(int position) {
		return (TorrentInfo) listView.getAdapter().getItem(position);
	}

	private View footer() {
		// Builds the last item's view with no recycled view; that last item is the load-more
		// footer.
		return listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
	}

	private String footerText() {
		return ((TextView) footer().findViewById(R.id.load_more)).getText().toString();
	}

	private static String daysAgo(String date) {
		// Ages are compared as day counts from today, matching the server's turning of a date into
		// "N days" and the app's day suffix, so the expectation holds on any run date.
		return ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now()) + "天前";
	}

	@Test
	public void searchListsEveryParsedField() throws Exception {
		search("Linux ISO");
		// Four entries contain both "linux" and "iso", plus the footer.
		assertEquals(4 + 1, listView.getAdapter().getCount());
		TorrentInfo first = row(0);
		assertEquals("Debian Linux 12 netinst ISO", first.getTitle());
		assertEquals("630 MB", first.getSize());
		assertEquals("1", first.getFileNum());
		assertEquals("8812", first.getDownNum());
		assertEquals(daysAgo("2025-11-02"), first.getTimeAdd());
		assertEquals(daysAgo("2026-11-30"), first.getTimeFind());
		assertEquals("No", first.getIsFalse());
		assertEquals("debian-12-amd64-netinst.iso SHA256SUMS", first.getContent());
		// The link keeps the &amp; entity exactly as it appears in the scraped href.
		assertEquals("magnet:?xt=urn:btih:2827FFF6CC4526AD3AD1937BB979E5309D3E60CF&amp;dn=Debian+Linux+12+netinst+ISO", first.getLink());
		// An age already given in words is passed through unchanged instead of being turned into
		// days.
		assertEquals("5 hours", row(1).getTimeFind());
		assertEquals("No", row(1).getIsFalse());
		assertEquals("Alpine Linux standard ISO", row(3).getTitle());
		assertEquals("207 MB", row(3).getSize());
		View shown = listView.getAdapter().getView(0, null, listView);
		assertEquals("Debian Linux 12 netinst ISO", ((TextView) shown.findViewById(R.id.item_title)).getText().toString());
		assertEquals("630 MB", ((TextView) shown.findViewById(R.id.item_size)).getText().toString());
	}

	@Test
	public void searchWithNoMatchShowsTheFailureDialog() throws Exception {
		search("nothing-matches-this");
		assertEquals("搜索失败", title(ShadowDialog.getLatestDialog()));
		// When nothing matches, no adapter is set on the list.
		assertEquals(null, listView.getAdapter());
	}

	@Test
	public void footerLoadsTheNextPageUntilThereIsNoMore() throws Exception {
		search("linux");
		// "linux" matches 13 entries: a full first page of 10, then 3 on page 1.
		assertEquals(10 + 1, listView.getAdapter().getCount());
		footer().performClick();
		// The footer label returning to its idle text is the signal that the page load has
		// finished.
		waitFor(() -> footerText().equals("点击加载更多"));
		assertEquals(13 + 1, listView.getAdapter().getCount());
		assertEquals(13 + 1, listView.getCount());
		assertEquals("Tiny Core Linux CD", row(11).getTitle());
		footer().performClick();
		// The next page is empty, so the app is expected to toast and leave the count at 13 + 1.
		waitFor(() -> "没有获取到数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13 + 1, listView.getAdapter().getCount());
	}

	@Test
	public void twoQuickTapsFetchThePageOnce() throws Exception {
		search("linux");
		// Both taps happen before the looper runs; a duplicate fetch would append the same 3 rows
		// again and give 16 + 1 instead of 13 + 1.
		footer().performClick();
		footer().performClick();
		waitFor(() -> footerText().equals("点击加载更多"));
		// Extra real time and a full idle give any second fetch the chance to land before the
		// count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13 + 1, listView.getAdapter().getCount());
	}

	@Test
	public void tappingARowOpensItsTorrent() throws Exception {
		search("linux");
		// Position 2 is the third result, whose TorrentInfo is expected to travel as the
		// serializable "torrent" extra.
		shadowOf(listView).performItemClick(2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TorrentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Arch Linux 2026.01 ISO", ((TorrentInfo) next.getSerializableExtra("torrent")).getTitle());
	}
}
