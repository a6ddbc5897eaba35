/*
 * Checks that model objects survive the write and read path: each is built in code, inserted
 * through its toJson, read back with selectId and rebuilt with fromJson, then compared field by
 * field. The query and the local server come from ServerTest. For the form test, the template and
 * its field rows are written to their own tables first. Form.fromJson is then handed the query so
 * it can assemble the form's field list from them.
 */
package com.rennevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

/** The model classes through Query and the stand-in UWS server, as a caller uses them. */
public class ModelTest extends ServerTest {

	@Test
	public void contactRoundTrip() throws Exception {
		Contact contact = new Contact();
		contact.id = Query.guid();
		contact.name = "Ann Archer";
		contact.geo = "53.8,-1.5";
		contact.note = "met at the fair";
		contact.webpage = "https://example.com/ann";
		// The custom field is expected back through getCustomField after the round trip, alongside
		// the ordinary fields.
		contact.setCustomField("shoe", "42");
		query.insert(Contact.TABLE, contact.toJson());
		Contact back = Contact.fromJson(query.selectId(Contact.TABLE, contact.id));
		assertEquals("Ann Archer", back.name);
		assertEquals("53.8,-1.5", back.geo);
		assertEquals("met at the fair", back.note);
		assertEquals("https://example.com/ann", back.webpage);
		assertEquals("42", back.getCustomField("shoe"));
	}

	@Test
	public void jobRoundTrip() throws Exception {
		Job job = new Job();
		job.id = Query.guid();
		job.name = "Fix the boiler";
		job.status = Job.CHECKEDIN;
		job.priority = Job.HIGHPRIORITY;
		// Check-in and check-out are epoch milliseconds 3600000 apart, one hour, and must come
		// back as the same long values.
		job.checkin = 1700000000000L;
		job.checkout = 1700003600000L;
		job.setCustomField("ladder", "yes");
		// A job whose due date was never set leaves duedate out of its JSON entirely.
		assertFalse(job.toJson().has("duedate"));
		query.insert(Job.TABLE, job.toJson());
		Job back = Job.fromJson(query.selectId(Job.TABLE, job.id));
		assertEquals(Job.CHECKEDIN, back.status);
		assertEquals(Job.HIGHPRIORITY, back.priority);
		assertEquals(1700000000000L, back.checkin);
		assertEquals(1700003600000L, back.checkout);
		assertEquals("yes", back.getCustomField("ladder"));
	}

	/**
	 * Writes one field row for the template straight into the fields table; the label is the
	 * upper-cased name, so "site" gets "SITE".
	 */
	private static void field(String templateid, String name, String type, int rank) throws Exception {
		query.insert("unybiz.forms.fields", new JSONObject().put("id", Query.guid()).put("formid", templateid)
				.put("name", name).put("label", name.toUpperCase()).put("type", type).put("rank", rank));
	}

	@Test
	public void formFieldsFollowItsTemplate() throws Exception {
		String templateid = Query.guid();
		query.insert(Template.TABLE, new JSONObject().put("id", templateid).put("name", "Survey").put("counter", 7));
		Template template = Template.fromJson(query.selectId(Template.TABLE, templateid));
		assertEquals("Survey", template.name);
		assertEquals(7, template.counter);
		// Fields go in out of rank order (3, 1, 2) so the assertions below show the form lists
		// them by rank: site, pic, notes.
		field(templateid, "notes", "text", 3);
		field(templateid, "site", "text", 1);
		field(templateid, "pic", "photo", 2);

		Form form = new Form();
		form.id = Query.guid();
		form.templateid = templateid;
		form.linkedtable = Job.TABLE;
		form.linkedid = Query.guid();
		// The value column holds a JSON object keyed by field name; "gone" names no field of the
		// template and "notes" has no entry.
		JSONObject row = form.toJson().put("value", "{\"site\":\"Leeds\",\"pic\":\"raw\",\"gone\":\"x\"}");
		query.insert(Form.TABLE, row);

		Form back = Form.fromJson(query.selectId(Form.TABLE, form.id), query);
		assertEquals(3, back.fields.size());
		assertEquals("site", back.fields.get(0).name);
		assertEquals("SITE", back.fields.get(0).label);
		assertEquals("Leeds", back.fields.get(0).value);
		// A photo field's value is expected to be the form id and field name joined by ':', not
		// the stored "raw" text.
		assertEquals(form.id + ":pic", back.fields.get(1).value);
		assertEquals("notes", back.fields.get(2).name);
		// A field with no entry in the value gets an empty string, and the "gone" entry adds no
		// field, so the count stays at 3.
		assertEquals("", back.fields.get(2).value);
		// The form's linkedid is written under the name linkedrecid in its JSON.
		assertEquals(form.linkedid, back.toJson().getString("linkedrecid"));
	}
}
