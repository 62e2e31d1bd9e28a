/*
 * Checks ServicePlugin.getChanged, which matches a phone's records against a PC's records by id
 * and returns inserts, deletes and modifies arrays.
 */
package com.telvalia.rs.plugin;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ServicePluginTest {

	@Test
	public void insertsPcRecordsThePhoneLacks() {
		JSONObject result = new ServicePlugin().getChanged(
				new JSONArray("[{id: 1}]"),
				new JSONArray("[{id: 1, actorexpression: 'x'}, {id: 2, actorexpression: \"a='b'\"},"
						+ " {id: 3, actorexpression: 'null'}, {id: 4, actorexpression: ''}]"));
		// In the expected inserts, actorexpression has its single quotes doubled, and both 'null'
		// and the empty string become empty. Id 1 is present on both sides, so it is not inserted.
		assertEquals(new JSONArray("[{id: 2, actorexpression: \"a=''b''\"}, {id: 3, actorexpression: ''},"
				+ " {id: 4, actorexpression: ''}]").toString(), result.getJSONArray("inserts").toString());
		assertEquals(0, result.getJSONArray("deletes").length());
		assertEquals(0, result.getJSONArray("modifies").length());
	}

	@Test
	public void phoneRecordWithoutIdDoesNotHideALaterMatch() {
		// The first phone record has no id, and the test requires that the later id 1 still
		// matches the PC record.
		JSONObject result = new ServicePlugin().getChanged(new JSONArray("[{}, {id: 1}]"),
				new JSONArray("[{id: 1, actorexpression: 'x'}]"));
		assertEquals(0, result.getJSONArray("inserts").length());
	}
}
