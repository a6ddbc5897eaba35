/*
 * Walks through the client's whole write cycle against a live server. Query.login takes email,
 * password and then URL, so the command-line arguments are passed out of order, and the token it
 * returns is what every later Query call carries. Each contact gets its id from Query.guid before
 * it is inserted, so the same ids can build the where clause and drive the lookups by id.
 */
import org.json.JSONObject;

import com.rennevan.client.Contact;
import com.rennevan.client.Query;

/**
 * Logs in, inserts two contacts, reads them back, updates one and deletes the other.
 * Arguments: server URL, email, password.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String token = Query.login(args[1], args[2], args[0]);
		Query query = new Query(token);
		System.out.println("logged in to " + args[0]);

		Contact ann = new Contact();
		ann.id = Query.guid();
		ann.name = "Ann Archer";
		ann.email = "ann@example.com";
		Contact bob = new Contact();
		bob.id = Query.guid();
		bob.name = "Bob Baker";
		bob.city = "Leeds";
		query.insert(Contact.TABLE, ann.toJson());
		query.insert(Contact.TABLE, bob.toJson());
		System.out.println("inserted " + ann.id + " and " + bob.id);

		// One where clause over both ids is reused after the delete, so select and selectDeleted
		// count the same two rows split by state.
		String both = "id IN ('" + ann.id + "', '" + bob.id + "')";
		for (JSONObject row : query.select(Contact.TABLE, both)) {
			Contact contact = Contact.fromJson(row);
			System.out.println("read " + contact.id + ": " + contact.name + ", " + contact.email + ", " + contact.city);
		}

		ann.phone = "+44 113 555 0100";
		// The whole of ann's toJson is sent, not just the new phone.
		query.updateId(Contact.TABLE, ann.id, ann.toJson());
		Contact updated = Contact.fromJson(query.selectId(Contact.TABLE, ann.id));
		System.out.println("updated " + updated.name + ": phone " + updated.phone);

		query.deleteId(Contact.TABLE, bob.id);
		System.out.println("active now: " + query.select(Contact.TABLE, both).length
				+ ", deleted: " + query.selectDeleted(Contact.TABLE, both).length);
	}
}
