/*
 * Fetches the child categories of a parent category from the RJApi.list_categories server method
 * and returns them as Category objects. makeServerRequest sends the parent id and attaches the
 * parser from getResponseParser. That parser runs the inherited checkErrors on the completed
 * request and converts the "result" array with parseCategories. A JSONException is handed to
 * addParseException, and the parser then returns an empty list.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCategories extends RjApiMethod<List<Category>> {

    /**
     * The parent id is held as a long to match Category ids, which are read with getLong, and it
     * is sent as parent_id.
     */
    private long parentId;

    public ListCategories(long parentId) {
        this.parentId = parentId;
    }

    @Override
    public ServerRequest<List<Category>> makeServerRequest() {
        ServerRequestBuilder<List<Category>> builder = new ServerRequestBuilder<>();
        builder.setMethod("RJApi.list_categories")
                .addParam("parent_id", parentId)
                .setResponseParser(getResponseParser());
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<Category>> getResponseParser() {
        ServerRequest.ResponseParser<List<Category>> parser = new ServerRequest.ResponseParser<List<Category>>() {
            @Override
            public List<Category> parse(ServerRequest<List<Category>> serverRequest, String rawResponse) {
                // The list starts empty, so a null or missing "result", or a JSONException, gives
                // an empty list and never null.
                List<Category>  categories = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                try {
                    if (!jsonObject.isNull("result")) {
                        JSONArray categoriesJson = jsonObject.getJSONArray("result");
                        // If parseCategories throws, the assignment is skipped, so categories
                        // already parsed are discarded.
                        categories = parseCategories(categoriesJson);
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return categories;
            }
        };
        return parser;
    }

    protected List<Category> parseCategories(JSONArray categoriesJson) throws JSONException {
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < categoriesJson.length(); i++) {
            // Null entries are skipped. Each non-null entry yields exactly one Category.
            if (!categoriesJson.isNull(i)) {
                JSONObject jo = categoriesJson.getJSONObject(i);
                Category category = new Category();
                // Each of the five fields is optional. A missing or null key leaves that Category
                // property at its default, so {"id":3,"name":"Engines"} sets only the id and the
                // name.
                if (!jo.isNull("id")) {
                    category.setId(jo.getLong("id"));
                }
                if (!jo.isNull("name")) {
                    category.setName(jo.getString("name"));
                }
                if (!jo.isNull("ad_title_type")) {
                    category.setTitleType(jo.getString("ad_title_type"));
                }
                if (!jo.isNull("ad_count")) {
                    // The ad count and the ACES make id are read as ints, while the id is read as
                    // a long.
                    category.setAdsCount(jo.getInt("ad_count"));
                }
                if (!jo.isNull("aces_make_id")) {
                    category.setAcesMakeId(jo.getInt("aces_make_id"));
                }

                categories.add(category);
            }
        }
        return categories;
    }
}
