/*
 * Checks Query's static helpers that need no server: the mapping of table names to legacy names,
 * and the ids from guid with and without a name.
 */
package com.rennevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueryNamesTest {

	@Test
	public void addLegacyPrefixMapsTableNames() {
		assertEquals("unybiz.contacts.contacts", Query.addLegacyPrefix(Contact.TABLE));
		assertEquals("jobs.jobs", Query.addLegacyPrefix(Job.TABLE));
		assertEquals("unybiz.forms.forms", Query.addLegacyPrefix(Form.TABLE));
		assertEquals("unybiz.forms.templates", Query.addLegacyPrefix(Template.TABLE));
		assertEquals("system.user.files", Query.addLegacyPrefix(File.TABLE));
		// The mixed-case name comes back lowercased under the uny. prefix, while "contactsx",
		// which has no mapping, is returned as given.
		assertEquals("uny.notes.items", Query.addLegacyPrefix("Notes.Items"));
		assertEquals("uny.news", Query.addLegacyPrefix("news"));
		assertEquals("contactsx", Query.addLegacyPrefix("contactsx"));
	}

	@Test
	public void guidOfNameIsStableLowercaseHex() throws Exception {
		String id = Query.guid("contact-1");
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		// guid of a name is deterministic: the same name gives the same id, and another name gives
		// another id.
		assertEquals(id, Query.guid("contact-1"));
		assertTrue(!id.equals(Query.guid("contact-2")));
	}

	@Test
	public void guidIsFreshAtEachCall() throws Exception {
		String first = Query.guid();
		assertTrue(first, first.matches("[0-9a-f]{32}"));
		assertTrue(!first.equals(Query.guid()));
	}
}
