/*
 * Fetches the submodels for one category, year, make and model from the RJApi.list_aces_submodels
 * server method and returns them as SubModel objects. The constructor stores the four ids, and
 * makeServerRequest sends each of them as a parameter and attaches the parser from
 * getResponseParser. That parser runs the inherited checkErrors on the completed request, takes
 * the "result" array from the object it returns, and converts the array with parseSubModels. When
 * a JSONException occurs it is reported through addParseException with the request's response, and
 * an empty list is returned.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.SubModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAcesSubmodels extends RjApiMethod<List<SubModel>> {

    private int categoryId;
    private int year;
    private int makeId;
    /**
     * This is the one filter ListAcesModels lacks. It narrows the result to a single model and is
     * sent as model_id.
     */
    private int modelId;

    public ListAcesSubmodels(int categoryId, int year, int makeId, int modelId) {
        this.categoryId = categoryId;
        this.year = year;
        this.makeId = makeId;
        this.modelId = modelId;
    }

    @Override
    public ServerRequest<List<SubModel>> makeServerRequest() {
        ServerRequestBuilder<List<SubModel>> builder = new ServerRequestBuilder<>();
        builder.setMethod("RJApi.list_aces_submodels")
                .addParam("category_id", categoryId)
                .addParam("year", year)
                .addParam("make_id", makeId)
                .addParam("model_id", modelId)
                .setResponseParser(getResponseParser());
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<SubModel>> getResponseParser() {
        ServerRequest.ResponseParser<List<SubModel>> parser = new ServerRequest.ResponseParser<List<SubModel>>() {
            @Override
            public List<SubModel> parse(ServerRequest<List<SubModel>> serverRequest, String rawResponse) {
                // The list starts empty, which gives callers a non-null result when "result" is
                // missing or null or when parsing fails.
                List<SubModel> subModels = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                try {
                    if (!jsonObject.isNull("result")) {
                        JSONArray subModelsJson = jsonObject.getJSONArray("result");
                        // If parseSubModels throws, this assignment is skipped entirely, so no
                        // partial list ever reaches the caller.
                        subModels = parseSubModels(subModelsJson);
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return subModels;
            }
        };
        return parser;
    }

    protected List<SubModel> parseSubModels(JSONArray subModelsJson) throws JSONException {
        List<SubModel> subModels = new ArrayList<>();
        for (int i = 0; i < subModelsJson.length(); i++) {
            // Null array slots are skipped. Each other entry becomes one SubModel, even when
            // submodel_id and submodel_name are both absent, in which case its defaults remain.
            if (!subModelsJson.isNull(i)) {
                JSONObject jo = subModelsJson.getJSONObject(i);
                SubModel subModel = new SubModel();
                if (!jo.isNull("submodel_id")) {
                    subModel.setSubModelId(jo.getInt("submodel_id"));
                }
                if (!jo.isNull("submodel_name")) {
                    subModel.setSubModelName(jo.getString("submodel_name"));
                }
                subModels.add(subModel);
            }
        }
        return subModels;
    }
}
