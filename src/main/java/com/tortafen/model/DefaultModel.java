/*
 * Result type whose parsingData ignores the array, keeping only BaseResult state.
 */
package com.tortafen.model;

import org.json.JSONArray;

public class DefaultModel extends BaseResult {

	public DefaultModel(String rawData) {
		super(rawData);
	}

	@Override
	public void parsingData(JSONArray arrayJson) {

	}
}
