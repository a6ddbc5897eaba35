/*
 * Runs each kind of Query request against the local server that ServerTest starts. Every test in
 * the class shares one logged-in account. The database lasts as long as the class, so rows from
 * earlier tests remain. Tests keep their rows apart by putting a fresh guid in the city column and
 * filtering on it, instead of counting on an empty table. Login, the select variants, writes by
 * id, batching and files are covered, along with how server refusals reach the caller.
 */
package com.rennevan.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

/** Each job of Query against the stand-in UWS server in stubs/. */
public class QueryServerTest extends ServerTest {

	/**
	 * Builds a minimal contact row with a fresh id; the city is how each test finds its own rows.
	 */
	private static JSONObject contact(String city) throws Exception {
		return new JSONObject().put("id", Query.guid()).put("name", "n").put("city", city);
	}

	@Test
	public void loginFailsOnWrongPassword() throws Exception {
		assertTrue(Query.login("ann@example.com", "secret", server.url()).matches("[0-9a-f]{32}"));
		try {
			Query.login("ann@example.com", "wrong", server.url());
			fail("login with a wrong password");
		} catch (Exception e) {
			// A refused logon surfaces as an exception whose message carries the 602 status.
			assertEquals("Error :602", e.getMessage());
		}
	}

	@Test
	public void selectFiltersRowsAndReportsBadWhere() throws Exception {
		String city = Query.guid();
		query.insert(Contact.TABLE, contact(city));
		query.insert(Contact.TABLE, contact("elsewhere"));
		JSONObject[] rows = query.select(Contact.TABLE, "city='" + city + "'");
		assertEquals(1, rows.length);
		assertEquals(city, rows[0].getString("city"));
		// A null where means no filter, so at least the two rows just inserted come back, more if
		// other tests left rows.
		assertTrue(query.select(Contact.TABLE, null).length >= 2);
		try {
			query.select(Contact.TABLE, "nosuchcolumn = 1");
			fail("a bad where");
		} catch (Exception e) {
			// The bad where raises an exception whose message names the column, in whatever letter
			// case.
			assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("nosuchcolumn"));
		}
	}

	@Test
	public void selectSinceGivesOnlyLaterWrites() throws Exception {
		String city = Query.guid();
		JSONObject earlier = contact(city);
		query.insert(Contact.TABLE, earlier);
		query.select(Contact.TABLE, "city='" + city + "'");
		// mLastBuildDate holds the server time of the last select's answer, used here as the lower
		// bound for SelectSince.
		long since = query.mLastBuildDate;
		JSONObject later = contact(city);
		query.insert(Contact.TABLE, later);
		// The OR stays under the date bound.
		String where = "city='" + city + "' OR id='" + earlier.getString("id") + "'";
		JSONObject[] rows = query.SelectSince(Contact.TABLE, where, since);
		// Exactly one row: the earlier row matches the id branch but was written before since.
		assertEquals(1, rows.length);
		assertEquals(later.getString("id"), rows[0].getString("id"));
	}

	@Test
	public void selectDeletedAndArchivedKeepTheirOwnRows() throws Exception {
		String city = Query.guid();
		JSONObject deleted = contact(city);
		query.insert(Contact.TABLE, deleted);
		query.deleteId(Contact.TABLE, deleted.getString("id"));
		// The archived row is made by writing flag 2 directly; plain select then returns neither
		// it nor the deleted row.
		JSONObject archived = contact(city).put("flag", 2);
		query.insert(Contact.TABLE, archived);
		String where = "city='" + city + "'";
		assertEquals(0, query.select(Contact.TABLE, where).length);
		JSONObject[] rows = query.selectDeleted(Contact.TABLE, where);
		assertEquals(1, rows.length);
		assertEquals(deleted.getString("id"), rows[0].getString("id"));
		rows = query.selectArchived(Contact.TABLE, where);
		assertEquals(1, rows.length);
		assertEquals(archived.getString("id"), rows[0].getString("id"));
	}

	@Test
	public void selectIdTakesAQuoteInTheId() throws Exception {
		// The id holds a single quote, so selectId must quote it inside its where clause; the near
		// miss "o'y" gives null, not an exception.
		query.insert(Job.TABLE, new JSONObject().put("id", "o'x").put("name", "quoted"));
		assertEquals("quoted", query.selectId(Job.TABLE, "o'x").getString("name"));
		assertNull(query.selectId(Job.TABLE, "o'y"));
	}

	@Test
	public void insertUpdateAndDeleteById() throws Exception {
		String id = Query.guid();
		query.insert(Job.TABLE, new JSONObject().put("id", id).put("name", "first").put("priority", 2));
		// Only the name is sent, and the priority set at insert is expected to stay 2, so an
		// update touches just the columns it names.
		query.updateId(Job.TABLE, id, new JSONObject().put("name", "second"));
		JSONObject row = query.selectId(Job.TABLE, id);
		assertEquals("second", row.getString("name"));
		assertEquals(2, row.getInt("priority"));
		query.deleteId(Job.TABLE, id);
		assertNull(query.selectId(Job.TABLE, id));
	}

	@Test
	public void batchWritesReachTheServerAtCommit() throws Exception {
		String city = Query.guid();
		String where = "city='" + city + "'";
		query.beginBatch();
		query.insert(Contact.TABLE, contact(city));
		query.insert(Contact.TABLE, contact(city));
		// Between beginBatch and commitBatch the inserts are held back, so the server has none of
		// them yet.
		assertEquals(0, query.select(Contact.TABLE, where).length);
		query.commitBatch();
		assertEquals(2, query.select(Contact.TABLE, where).length);
		// After the commit, writes go straight through again, so the third insert counts at once.
		query.insert(Contact.TABLE, contact(city));
		assertEquals(3, query.select(Contact.TABLE, where).length);
	}

	@Test
	public void uploadedFileIsListedAndDownloaded() throws Exception {
		// The content mixes accented letters, a newline, a zero byte and two-byte UTF-8 sequences,
		// so any text conversion on upload or download would change the bytes.
		byte[] content = "r\u00e9sum\u00e9\n\0\u00ff".getBytes(StandardCharsets.UTF_8);
		File file = new File();
		file.id = Query.guid();
		file.name = "cv.txt";
		file.linkedtable = Job.TABLE;
		file.linkedid = Query.guid();
		query.uploadFile(file, content);
		File[] files = query.selectFiles(Job.TABLE, file.linkedid);
		assertEquals(1, files.length);
		assertEquals("cv.txt", files[0].name);
		// size is expected to be the byte length, not the character count, and to survive toJson
		// and fromJson.
		assertEquals(content.length, files[0].size);
		assertEquals(content.length, File.fromJson(files[0].toJson()).size);
		assertTrue(files[0].date > 0);
		// With a null table, selectFiles still finds the file by its linked id alone.
		assertEquals(1, query.selectFiles(null, file.linkedid).length);
		assertArrayEquals(content, query.downloadFile(file.id));
		// An unknown id downloads as null rather than throwing.
		assertNull(query.downloadFile("no such file"));
	}

	@Test
	public void serverRefusalsReachTheCaller() throws Exception {
		// A token that no logon gave: reads answer null, while the write below throws an
		// IOException carrying the 601 status.
		Query stranger = new Query("not a token");
		assertNull(stranger.select(Contact.TABLE, null));
		assertNull(stranger.downloadFile("any"));
		assertNull(stranger.selectId(Contact.TABLE, "any"));
		assertNull(stranger.selectFiles(null, null));
		try {
			stranger.insert(Contact.TABLE, contact("x"));
			fail("a write with a token that no logon gave");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("601"));
		}
		try {
			// A write the server rejects throws with the server's own message, here naming the
			// unknown column.
			query.insert(Contact.TABLE, contact("x").put("nosuchcolumn", 1));
			fail("a write to an unknown column");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nosuchcolumn"));
		}
		// The failed query is not resent with the next write.
		query.insert(Contact.TABLE, contact("x"));
		try {
			// An unknown table on a read throws, unlike the refused token above, whose reads gave
			// null.
			query.select("nosuch.table", null);
			fail("an unknown table");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nosuch.table"));
		}
	}
}
