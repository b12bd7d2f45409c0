/*
 * Fetches the models available for one category, year and make from the RJApi.list_aces_models
 * server method and returns them as a list of Model objects. The constructor stores the three ids,
 * and makeServerRequest sends them as parameters and attaches the parser built by
 * getResponseParser. When the request completes, that parser calls the inherited checkErrors on
 * it, reads the "result" array from the returned object, and hands the array to parseModels. A
 * JSONException is passed to addParseException instead of being thrown, and the caller then gets
 * an empty list.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAcesModels extends RjApiMethod<List<Model>> {

    /**
     * The three filter values are fixed once the object is constructed and are sent unchanged as
     * category_id, year and make_id.
     */
    private int categoryId;
    private int year;
    private int makeId;

    public ListAcesModels(int categoryId, int year, int makeId) {
        this.categoryId = categoryId;
        this.year = year;
        this.makeId = makeId;
    }

    @Override
    public ServerRequest<List<Model>> makeServerRequest() {
        ServerRequestBuilder<List<Model>> builder = new ServerRequestBuilder<>();
        builder.setMethod("RJApi.list_aces_models")
                .addParam("category_id", categoryId)
                .addParam("year", year)
                .addParam("make_id", makeId)
                .setResponseParser(getResponseParser());
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<Model>> getResponseParser() {
        ServerRequest.ResponseParser<List<Model>> parser = new ServerRequest.ResponseParser<List<Model>>() {
            @Override
            public List<Model> parse(ServerRequest<List<Model>> serverRequest, String rawResponse) {
                // The list starts empty, so a missing or null "result", or a JSONException,
                // produces an empty list rather than null.
                List<Model>  models = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                        try {
                            if (!jsonObject.isNull("result")) {
                                JSONArray modelsJson = jsonObject.getJSONArray("result");
                                // If parseModels throws part way through, this assignment never
                                // runs, so any models already read are dropped and the empty list
                                // is returned.
                                models = parseModels(modelsJson);
                            }
                        } catch (JSONException je) {
                            addParseException(serverRequest.getResponse(), je);
                        }
                return models;
            }
        };
        return parser;
    }

    protected List<Model> parseModels(JSONArray modelsJson) throws JSONException {
        List<Model> models = new ArrayList<>();
        for (int i = 0; i < modelsJson.length(); i++) {
            // Null entries in the array are skipped, so [{"model_id":5,"model_name":"Coupe"},
            // null] yields one Model. A missing or null field leaves that Model property at its
            // default.
            if (!modelsJson.isNull(i)) {
                JSONObject jo = modelsJson.getJSONObject(i);
                Model model = new Model();
                if (!jo.isNull("model_id")) {
                    model.setModelId(jo.getInt("model_id"));
                }
                if (!jo.isNull("model_name")) {
                    model.setModelName(jo.getString("model_name"));
                }
                models.add(model);
            }
        }
        return models;
    }
}
