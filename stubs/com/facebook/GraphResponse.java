// Stand-in for the Facebook SDK (com.facebook): the answer to a GraphRequest.
package com.facebook;

import org.json.JSONObject;

/** The answer to a Graph request: its JSON object. */
public class GraphResponse {

    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: 200, graphObject: " + jsonObject + ", error: null}";
    }
}
