/*
 * Fetches the model years offered for a category from the RJApi.list_aces_years server method and
 * returns them as Year objects. makeServerRequest sends the category id and attaches the parser
 * from getResponseParser. That parser calls the inherited checkErrors on the completed request and
 * passes the "result" array to parseYears. A JSONException is reported through addParseException,
 * and the parser returns an empty list in that case.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Year;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAcesYears extends RjApiMethod<List<Year>> {

    private int categoryId;

    public ListAcesYears(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public ServerRequest<List<Year>> makeServerRequest() {
        ServerRequestBuilder<List<Year>> builder = new ServerRequestBuilder<>();
        builder.setMethod("RJApi.list_aces_years")
                .addParam("category_id", categoryId)
                .setResponseParser(getResponseParser());
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<Year>> getResponseParser() {
        ServerRequest.ResponseParser<List<Year>> parser = new ServerRequest.ResponseParser<List<Year>>() {
            @Override
            public List<Year> parse(ServerRequest<List<Year>> serverRequest, String rawResponse) {
                // The list starts empty, so a null or missing "result", or a parse failure,
                // returns an empty list rather than null.
                List<Year> years = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                try {
                    if (!jsonObject.isNull("result")) {
                        JSONArray yearsJson = jsonObject.getJSONArray("result");
                        years = parseYears(yearsJson);
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return years;
            }
        };
        return parser;
    }

    protected List<Year> parseYears(JSONArray yearsJson) throws JSONException {
        List<Year> years = new ArrayList<>();
        for (int i = 0; i < yearsJson.length(); i++) {
            // Null array entries are skipped. Any other entry without a "year" key is still added,
            // as a Year whose value was never set.
            if (!yearsJson.isNull(i)) {
                JSONObject jo = yearsJson.getJSONObject(i);
                Year year = new Year();
                if (!jo.isNull("year")) {
                    // The year is read as an int and stored as text, so a value of 1999 becomes
                    // the string "1999".
                    year.setYear(Integer.toString(jo.getInt("year")));
                }
                years.add(year);
            }
        }
        return years;
    }
}
