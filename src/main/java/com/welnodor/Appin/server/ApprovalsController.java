package com.welnodor.Appin.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the approvals resource; its calls go through the shared HttpClient from
 * ResourceController.
 */
public class ApprovalsController extends ResourceController {
    public static String TAG = "ApprovalsController";

    public ApprovalsController(Context context, HttpClient httpClient) {
        super(context, httpClient);
    }

    static String RESOURCE_URL = "/promos/approvals";

    public interface JsonKey {
        String status = "status";
        String key = "key";
        String errors = "errors";
    }

    // Keeps only the last "key : value" pair of each error object
    private List<String> parseErrors(JSONArray errors) throws JSONException {
        List<String> errorMessages = new ArrayList<>();

        // Each array entry must be a JSON object, or getJSONObject throws and the whole parse
        // fails. An empty array gives an empty list.
        for(int i = 0; i < errors.length() ; i++) {
            JSONObject object  = errors.getJSONObject(i);

            String errorMessage= "";
            // An object with no keys adds an empty string. With several keys, each pass overwrites
            // errorMessage, so key order decides which pair survives.
            for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                String k = iter.next();
                Object v = object.get(k);
                errorMessage = k + " : " + v.toString();
            }
            errorMessages.add(errorMessage);
        }

        return errorMessages;
    }
}
