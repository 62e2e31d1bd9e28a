/*
 * Runs the clearzero logic on the injected LogicServer, passing a JSON object with a data entry
 * built from null; nothing is returned.
 */
package com.af.plugin;

import com.telvalia.logic.LogicServer;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 调用 clearzero 业务逻辑
 */
@Component
public class Clear {

	@Autowired
	private LogicServer logicServer;

	public void run() throws Exception {
		
		JSONObject variables = new JSONObject();		
		variables.append("data", null);
		
		logicServer.run("clearzero", variables);
	}

}
