package com.rennevan.client;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the UWS table service. Reads are sent at once; insert, updateId and deleteId queue an
 * XML query element and send it at once, or wait for commitBatch() when a batch is open.
 */
public class Query
{
	private ArrayList<String> mQueries = new ArrayList<String>();
	private String mToken;
	private HttpClient mHttp = new HttpClient();
	private boolean mIsBatch;
	public long mLastBuildDate;
	private static final String DEFAULT_UWS_URL = "https://www.rennevan.com/uws";
	private static String UWS_URL;
	private static String UWS_TABLE_URL;
	private static String UWS_BATCH_URL;
	private static String UWS_FILE_URL;
	private static String UWS_LOGON_URL;

	// Define legacy app names for adding proper prefix to table names (eg. "contacts" --> "unybiz.contacts")
	private static final String[] UNY_APPS = {"debtscredits","news","notes","shoppinglist"};
	private static final String[] UNYBIZ_APPS = {"calendar","contacts","expenses","files","forms","ideas","projects","sales","tasks"};
	private static final String UNYBIZ = "unybiz.";
	private static final String UNY = "uny.";
	private static final String SYSTEM = "system.";
	private static final String SYSTEM_USER = "system.user.";

	public Query(String token)
	{
		mToken = token;
	}
	
	// Authenticates the user and returns the token
	public static String login(String email, String password) throws Exception 
	{
		return login(email, password, null);
	}

	// Authenticates the user and returns the token
	public static String login(String email, String password, String serverUrl) throws Exception 
	{
		if(serverUrl == null) {
			serverUrl = DEFAULT_UWS_URL;
		}
		// The endpoint URLs are static, so every Query instance uses the server from the most
		// recent login call. Selects, batches and downloads build their URLs from these fields, so
		// login must run first.
		UWS_URL = serverUrl;
		UWS_TABLE_URL = UWS_URL + "/table";
		UWS_BATCH_URL = UWS_URL + "/batch";
		UWS_FILE_URL = UWS_URL + "/downloadfile/";
		UWS_LOGON_URL = UWS_URL + "/logon";

		String postData = "email="+Utils.urlEncode(email)+"&password="+Utils.urlEncode(password);
		HttpClient http = new HttpClient();
		int responseCode = http.executePostRequest(UWS_LOGON_URL, postData);
		if(responseCode != HttpStatusCodes.OK) {
			throw new Exception("Error :" + responseCode);
		}
		String response = http.getResponseText();
		if(response == null || response.length() == 0) {
			throw new Exception("Login error : bad email / password");
		}
		// The response must split into exactly two parts on ':'. The token is the part after the
		// colon, so a response with a second colon is rejected.
		String[] fields = response.split(":");
		if(fields.length != 2) {
			throw new Exception("Login error: unkown");
		}
		return fields[1];
	}
	
	// Queries to be executed are not sent to the server
	// immediately on execution but queued. When the
	// commitBatch() method is called, all the queries are
	// sent together to the server.
	public void beginBatch()
	{
		mIsBatch = true;
	}
	
	// Execute the queries
	public void commitBatch() throws IOException
	{
		// An empty queue sends nothing. The flag is cleared either way, so later writes execute
		// immediately.
		if(mIsBatch && mQueries.size() > 0) {
			execute();
		}
		mIsBatch = false;
	}
	
	// Select records changed after the given date.
	// To retrieve the "deleted" records, use the selectDeleted() method.
	// Returns a JSONObject[] array. Each element of the array
	// has the properties specified by the table selected.
	// mLastBuildDate receives the lastBuildDate returned by the
	// UWS server.
	public JSONObject[] SelectSince(String table, String where, long sinceDate) throws Exception
	{
		// The caller's filter is parenthesised so an OR inside it stays under the date bound. With
		// sinceDate 1000 and "a=1 OR b=2" the result is "_date>1000 AND (a=1 OR b=2)".
		String dateFilter = "_date>" + sinceDate;
		if(where != null && where.length() != 0) {
			where = dateFilter + " AND (" + where + ")";
		} else {
			where = dateFilter;
		}
		return select(table, where);
	}
	
	// Executes the query and return the results
	// Returns a JSONObject[] array. Each element of the array
	// has the properties specified by the table selected.
	// mLastBuildDate receives the lastBuildDate returned by the
	// UWS server.
	// This method retrieves only the "active" records.
	// The "deleted" or "archived" ones are not included.
	// To get them, use selectDeleted() or selectArchived()
	public JSONObject[] select(String table, String where) throws Exception
	{
		return selectInternal(table, where, null);
	}
	
	// Returns only the "deleted" records that match the specified filter
	public JSONObject[] selectDeleted(String table, String where) throws Exception
	{
		return selectInternal(table, where, "1");
	}
	
	// Returns only the "archived" records that match the specified filter
	public JSONObject[] selectArchived(String table, String where) throws Exception
	{
		return selectInternal(table, where, "2");
	}
	
	// Returns records that match the specified filter
	private JSONObject[] selectInternal(String table, String where, String flag) throws Exception
	{
		if(table == null || table.length() == 0) {
			throw new IllegalArgumentException("table");
		}
		table = addLegacyPrefix(table);
		
		String url = UWS_TABLE_URL+"?auth="+Utils.urlEncode(mToken)+"&table="+Utils.urlEncode(table)+"&where="+Utils.urlEncode(where);
		if(flag != null) {
			url += "&flag="+Utils.urlEncode(flag);
		}
		// Parameters travel in the query string; the POST has no body.
		int code = mHttp.executePostRequest(url, null);
		if(code == HttpStatusCodes.OK) {
			String json = mHttp.getResponseText();
			if(json != null) {
				JSONObject channel = new JSONObject(json);
				// The server can answer 200 with an "error" member; that becomes an exception.
				if(channel.has("error")) {
					throw new Exception(channel.getString("error"));
				}
				// Updated only on a successful response, so it can be passed as sinceDate to the
				// next SelectSince.
				mLastBuildDate = channel.getLong("lastBuildDate");
				JSONArray jsonArray = channel.getJSONArray("items");
				return Utils.toArray(jsonArray);				
			}
		}
		// A non-200 code or an empty body gives null, not an empty array.
		return null;
	}
	
	// Returns a single record (or null) with the given id
	public JSONObject selectId(String table, String id) throws Exception
	{
		if(id == null || id.length() == 0) {
			throw new Exception("id is null or empty");
		}
		// esc doubles quotes inside the literal, so the id o'x becomes id='o''x'.
		String where = "id='"+esc(id)+"'";
		JSONObject[] items = select(table, where);
		return items != null && items.length > 0 ? items[0] : null;
	}

	// Executes the insert statement
	public void insert(String table, JSONObject values) throws Exception
	{
		if(table == null || table.length() == 0) {
			throw new IllegalArgumentException("table");
		}
		if(values == null) {
			throw new IllegalArgumentException("values");
		}
		table = addLegacyPrefix(table);
		
		// The form string is XML-escaped because it sits inside a quoted attribute of the batch
		// XML.
		String parameters = Utils.toURL(values);
		// Outside a batch the queue is flushed right away, so it holds only this query.
		mQueries.add("<query type=\"POST\" params=\""+Utils.xmlEncode(parameters)+"\">/uws/user/"+table+"</query>");
		if(!mIsBatch) {
			execute();
		}
	}
	
	// Execute the update by id
	public void updateId(String table, String id, JSONObject values) throws Exception
	{
		if(table == null || table.length() == 0) {
			throw new IllegalArgumentException("table");
		}
		if(id == null || id.length() == 0) {
			throw new IllegalArgumentException("id");
		}
		if(values == null) {
			throw new IllegalArgumentException("values");
		}
		table = addLegacyPrefix(table);
		
		String parameters = "id="+Utils.urlEncode(id)+"&"+Utils.toURL(values);
		mQueries.add("<query type=\"POST\" params=\""+Utils.xmlEncode(parameters)+"\">/uws/user/"+table+"</query>");
		if(!mIsBatch) {
			execute();
		}		
	}
	
	// Execute the delete by id
	public void deleteId(String table, String id) throws Exception
	{
		if(table == null || table.length() == 0) {
			throw new IllegalArgumentException("table");
		}
		if(id == null || id.length() == 0) {
			throw new IllegalArgumentException("id");
		}
		table = addLegacyPrefix(table);
		
		String parameters = "id="+Utils.urlEncode(id);
		mQueries.add("<query type=\"DELETE\" params=\""+Utils.xmlEncode(parameters)+"\">/uws/user/"+table+"</query>");
		if(!mIsBatch) {
			execute();
		}
	}
	
	/**
	 * Sends every queued query in one request, inside a batch element that carries the token.
	 */
	private void execute() throws IOException
	{
		// encode the serial query
		StringBuilder buffer = new StringBuilder();
		buffer.append("<batch auth=\"" + Utils.xmlEncode(mToken) + "\"");
		buffer.append(">");
		for(String query : mQueries)
		{
			buffer.append(query);
		}
		buffer.append("</batch>");
		// The queue is cleared before sending, so after a failed request its queries are gone and
		// are not resent.
		mQueries.clear();

		// send it to the server
		int code = mHttp.executePostRequest(UWS_BATCH_URL, buffer.toString());
		// The body is read before the status check so the server's error text can go into the
		// exception message.
		String json = mHttp.getResponseText();
		if(code != HttpStatusCodes.OK) {
			// get error message from server
			String message = "Errror: " + code;
			if(json != null) {
				message += "\n" + json;
			}
			throw new IOException(message);
		}
	}
	
	// Generate a MD5 unique id
	public static String guid() throws Exception {
		   return guid(UUID.randomUUID().toString());
	}
	
	// Generate a MD5 unique id
	public static String guid(String name) throws Exception
	{
		// The id depends only on name, so the same name always yields the same id.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] md5Bytes = md5.digest(name.getBytes("UTF-8"));
		String hexString = DatatypeConverter.printHexBinary(md5Bytes);
		// UUID.fromString expects the dashed 8-4-4-4-12 form
		hexString = hexString.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
		UUID uuid = UUID.fromString(hexString);
		// UUID.toString lowercases the hex, so the result is 32 lowercase hex characters with no
		// dashes.
		return uuid.toString().replace("-", "");
	}
	
	/**
	 * Returns an array of File objects from system.files table where the linkedtable and id 
	 * properties matches the specified parameters. 
	 * 
	 * @param linkedtable The linked table name (optional). If null is passed, the parameter is ignored.
	 * @param linkedid The linked record id (optional). If null is passed, the parameter is ignored
	 * @return An array of File objects, empty if none match, or null if the request failed
	 * @throws Exception
	 */
	public File[] selectFiles(String linkedtable, String linkedid) throws Exception
	{
		// When both arguments are null the filter stays empty, and every file row is selected.
		String where = "";
		if(linkedtable != null) {
			where = "linkedtable='"+esc(linkedtable)+"'";
		}
		if(linkedid != null) {
			if(where.length() > 0) {
				where += " AND ";
			}
			where += "linkedrecid='"+esc(linkedid)+"'";
		}
		// addLegacyPrefix turns this into "system.user.files".
		JSONObject[] items = select(File.TABLE, where);
		if(items == null) {
			return null;
		}
		File[] files = new File[items.length];
		for(int i=0; i<items.length; i++) {
			files[i] = File.fromJson(items[i]);
		}
		return files;
	}
	
	/**
	 * Downloads a file from the server
	 * 
	 * @param id The file id
	 * @return File content or null if the request failed
	 * @throws Exception
	 */
	public byte[] downloadFile(String id) throws Exception
	{
		// The base URL ends in '/', so the request goes to ".../downloadfile/?auth=...".
		String url = UWS_FILE_URL;
		url += "?auth="+Utils.urlEncode(mToken);
		url += "&id="+Utils.urlEncode(id);
		int code = mHttp.executePostRequest(url, null);
		if(code == HttpStatusCodes.OK) {
			return mHttp.getResponse();
		}
		return null;
	}
	
	/**
	 * Uploads a new file to the server (system.files only)
	 * 
	 * @param file The file object
	 * @param content The file content
	 * @throws Exception
	 */
	public void uploadFile(File file, byte[] content) throws Exception
	{
		// A date of 0 counts as unset and is filled with the current time in milliseconds.
		if(file.date == 0) {
			file.date = new Date().getTime();
		}
		JSONObject values = file.toJson();
		values.put("content", Utils.base64Encode(content));
		// Size is the raw byte count, not the length of the base64 text.
		values.put("size", content.length);
		insert(File.TABLE, values);
	}
	
	// Check if the given table is a legacy one and add correct prefix
	static String addLegacyPrefix(String appid) {
		// Lowercasing first makes matching case-insensitive and the result always lowercase.
		// "Contacts.Extra" becomes "unybiz.contacts.extra".
		appid = appid.toLowerCase();
		if(appid.startsWith("sony")) {
			// String.replace changes every occurrence, not only the leading one.
			return appid.replace("sony", "sony.store");
		}
		if(appid.startsWith(SYSTEM)) {
			return appid.replace(SYSTEM, SYSTEM_USER);
		}
		for(String app : UNYBIZ_APPS) {
			// Only an exact name or a dotted prefix matches, so "contactsx" is returned unchanged.
			if(appid.startsWith(app + ".") || appid.equals(app)) {
				return UNYBIZ + appid;
			}
		}
		for(String app : UNY_APPS) {
			if(appid.startsWith(app + ".") || appid.equals(app)) {
				return UNY + appid;
			}
		}
		return appid;
	}
	
	// escape single quotes
	static String esc(String value) {
		// Doubles each single quote for use inside a quoted literal: "o'x" becomes "o''x".
		return value.replace("'", "''");
	}
}
