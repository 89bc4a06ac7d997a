/*
 * Drives the geocoding screen with map links and checks what it shows, the result it returns and
 * which engine calls the journal records. HostGeocoder replaces the platform geocoder for every
 * test here. Its static found list is shared state that each test sets, through answer or
 * directly, before opening a screen, and null stands for an unreachable service. open builds the
 * screen from a VIEW intent and waits until the progress text is filled, so each assertion sees
 * the screen after its lookup has answered.
 */
package com.sysator.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.location.Address;
import android.net.Uri;
import android.widget.*;

import com.mappy.androidpagesjaunes.R;

import java.io.IOException;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderTest.HostGeocoder.class)
public class GeocoderTest {
	/**
	 * The host's geocoder (Robolectric's leaves name lookups unanswered on SDK 35): it finds only
	 * the names it knows; found null: no service.
	 */
	@Implements(android.location.Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Shared across tests and never reset here, so each test must set it before open. With
		 * null, name lookups throw and coordinate lookups return empty.
		 */
		static List<Address> found;
		static final List<String> known = Arrays.asList("Torre de Belem", "10 Rue Haute", "Old Town", "5 Quay Street");

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			if (found == null)
				throw new IOException("no service");
			// Names outside known get an empty list even when found is set, so only the listed
			// place names resolve to an address.
			return known.contains(name) ? found : Collections.emptyList();
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// Coordinate lookups never throw: with no service they answer empty instead of
			// failing.
			return found == null ? Collections.emptyList() : found;
		}
	}

	/**
	 * Answers any query with one row holding a street text that is in known, so a contacts link
	 * resolves like a typed address. The row has one value, so the query must ask for exactly one
	 * column or MatrixCursor rejects the row.
	 */
	public static class Contacts extends ContentProvider {
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {"5 Quay Street"});
			return cursor;
		}
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Polls up to 200 times, 25 ms apart (about 5 s in all), until the progress text is non-empty.
	 * If it never fills, the screen is returned anyway and the caller's text assertion fails.
	 */
	private static Geocoder open(String uri) throws InterruptedException {
		Geocoder screen = Robolectric.buildActivity(com.sysator.app_template.Geocoder.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
		for (int i = 0; i < 200 && text(screen).isEmpty(); i++) {
			Start.idle();
			Thread.sleep(25);
		}
		return screen;
	}

	private static String text(Geocoder screen) {
		return ((TextView) screen.findViewById(R.id.progress_text_view)).getText().toString();
	}

	/**
	 * Makes every known name and every coordinate lookup resolve to one address at lat, lon. Its
	 * country code is what appears as FR in the engine events.
	 */
	private static void answer(double lat, double lon) {
		Address address = new Address(Locale.FRANCE);
		address.setLatitude(lat);
		address.setLongitude(lon);
		address.setCountryCode("FR");
		HostGeocoder.found = Arrays.asList(address);
	}

	@Test
	public void geoLinkSendsTheCoordinatesAndCountryToTheEngine() throws Exception {
		// Brings the engine up and waits for it to open its library before the link arrives, so
		// the event is sent and nothing is saved, as the two journal checks expect.
		DeviceServicesTest.started();
		Libnav.startThread(8, 8);
		DeviceServicesTest.await("openLibrary(");
		answer(0, 0);
		Geocoder screen = open("geo:48.85,2.35");
		// The link's own coordinates are shown, not the answer's 0,0; the address only supplies
		// the country code.
		assertEquals("Location Found:\n48.85,2.35, FR", text(screen));
		assertTrue(EngineJournal.read().contains("sendEvent(48.85000,2.35000,FR)"));
		assertFalse(EngineJournal.read().contains("saveStaticData"));
		// 1 is Activity.RESULT_FIRST_USER.
		assertEquals(1, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		Start.reset();
	}

	@Test
	public void everyLinkFormReachesItsCoordinatesAndARefusedEventIsSaved() throws Exception {
		// No engine is started here, so each event is expected as saveStaticData and not as
		// sendEvent.
		Start.withStorage();
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		answer(1.5, 2.5);
		// Each pair is a link and the coordinates it should yield, written with five decimals.
		// Links that carry only a name, an address or a contact get the answer's 1.5,2.5. Explicit
		// coordinates (the geo path, sll, an @ suffix, ll) win even when a name is also given;
		// e.g. geo:38.7,-9.2;u=35 drops the u parameter and gives 38.70000,-9.20000.
		String[][] cases = {
			{"geo:0,0?q=Torre+de+Belem", "1.50000,2.50000"},
			{"geo:38.7,-9.2;u=35", "38.70000,-9.20000"},
			{"http://maps.google.com/maps?daddr=10+Rue+Haute+(home)", "1.50000,2.50000"},
			{"https://maps.google.com/maps?sll=45.5,-73.5", "45.50000,-73.50000"},
			{"http://maps.google.com/maps?q=Cafe@43.6,1.4", "43.60000,1.40000"},
			{"http://maps.google.com/maps?q=Old+Town", "1.50000,2.50000"},
			{"google.navigation:ll=40.4,-3.7&mode=d", "40.40000,-3.70000"},
			{"google.navigation:q=Old+Town&ll=40.4,-3.7", "40.40000,-3.70000"},
			{"content://com.android.contacts/data/7", "1.50000,2.50000"},
		};
		for (String[] c : cases) {
			// Clearing for each link keeps one case's saved event from satisfying the next case's
			// check.
			EngineJournal.clear();
			assertTrue(c[0], open(c[0]).isFinishing());
			assertTrue(c[0], EngineJournal.read().contains("saveStaticData(" + c[1] + ",FR)"));
		}
	}

	@Test
	public void aLinkFromAnotherAppBeforeTheAppHasRunLoadsTheEngine() throws Exception {
		answer(0, 0);
		Geocoder screen = open("geo:38.69,-9.21"); // no engine call before the screen's own
		// The log line under the NDrive tag shows that the screen loaded the engine library
		// itself.
		assertTrue(ShadowLog.getLogsForTag("NDrive").stream().anyMatch(l -> l.msg.startsWith("libnav successfully loaded")));
		assertTrue(EngineJournal.read().contains("sendEvent(38.69000,-9.21000,FR)"));
		assertEquals(1, shadowOf(screen).getResultCode());
	}

	@Test
	public void noAddressOrNoConnectionShowsTheAdviceAndTheExitButton() throws Exception {
		Start.withStorage();
		// An empty list, unlike null, means the service replied but found nothing.
		HostGeocoder.found = Collections.emptyList();
		Geocoder screen = open("geo:0,0?q=Nowhere");
		assertEquals(screen.getString(R.string.no_location_found), text(screen));
		assertEquals(screen.getString(R.string.no_location_found), text(open("http://maps.google.com/maps?q=Cafe@north,east")));
		assertEquals(R.drawable.advice, shadowOf(((ImageView) screen.findViewById(R.id.wc_image)).getDrawable()).getCreatedFromResId());
		assertEquals(screen.getString(R.string.exit), ((TextView) screen.findViewById(R.id.button)).getText().toString());
		// The screen stays open so the advice and the exit button remain on view.
		assertFalse(screen.isFinishing());

		// With null, the name lookup throws IOException; the screen reports a failed connection
		// and sends no event.
		HostGeocoder.found = null;
		screen = open("http://maps.google.com/maps?daddr=Somewhere");
		assertEquals(screen.getString(R.string.data_connection_failed), text(screen));
		assertFalse(EngineJournal.read().contains("sendEvent"));
	}
}
