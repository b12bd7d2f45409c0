/*
 * Fetches the membership products offered for purchase from the RJApi.list_membership_products
 * server method and returns them as Upgrade objects. The request takes no parameters. Its parser
 * runs the inherited checkErrors on the completed request and converts the "result" array with
 * this class's own version of parseProductUpgrades. A JSONException is reported through
 * addParseException, and an empty list is returned instead.
 */
package com.sellano.android.racingjunk.api.method;

import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestBuilder;
import com.sellano.android.racingjunk.data.Upgrade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMembershipProducts extends RjApiMethod<List<Upgrade>> {

    @Override
    public ServerRequest<List<Upgrade>> makeServerRequest() {
        ServerRequestBuilder<List<Upgrade>> builder = new ServerRequestBuilder<>();
        builder.setMethod("RJApi.list_membership_products")
        .setResponseParser(getResponseParser());
        return builder.build();
    }

    private ServerRequest.ResponseParser<List<Upgrade>> getResponseParser() {
        ServerRequest.ResponseParser<List<Upgrade>> parser = new ServerRequest.ResponseParser<List<Upgrade>>() {
            @Override
            public List<Upgrade> parse(ServerRequest<List<Upgrade>> serverRequest, String rawResponse) {
                // The list starts empty, so a missing or null "result", or a failed parse, returns
                // an empty list rather than null.
                List<Upgrade> upgrades = new ArrayList<>();
                JSONObject jsonObject = checkErrors(serverRequest);
                try {
                    if (!jsonObject.isNull("result")) {
                        JSONArray upgradesJson = jsonObject.getJSONArray("result");
                        // Because this class overrides parseProductUpgrades, this call runs the
                        // version below rather than the inherited one.
                        upgrades = parseProductUpgrades(upgradesJson);
                    }
                } catch (JSONException je) {
                    addParseException(serverRequest.getResponse(), je);
                }
                return upgrades;
            }
        };
        return parser;
    }

    /**
     * Replaces the inherited parser for upgrade entries. It reads id, price, sku, description and
     * type, and each of these is optional. If it throws part way through, the caller gets no
     * partial list.
     */
    @Override
    protected List<Upgrade> parseProductUpgrades(JSONArray upgradeJson) throws JSONException{
        List<Upgrade> upgrades = new ArrayList<>();
        for (int i = 0; i < upgradeJson.length(); i++) {
            // Null entries are skipped. Each other entry becomes one Upgrade, even when all five
            // keys are absent.
            if (!upgradeJson.isNull(i)) {
                JSONObject jo = upgradeJson.getJSONObject(i);
                Upgrade upgrade = new Upgrade();
                if (!jo.isNull("id")) {
                    upgrade.setId(jo.getInt("id"));
                }
                if (!jo.isNull("price")) {
                    // Price is read as a double, so a value of 9.99 is stored as 9.99. The id, by
                    // contrast, is read as an int.
                    upgrade.setPrice(jo.getDouble("price"));
                }
                if (!jo.isNull("sku")) {
                    upgrade.setSku(jo.getString("sku"));
                }
                if (!jo.isNull("description")) {
                    upgrade.setDescription(jo.getString("description"));
                }
                if (!jo.isNull("type")) {
                    upgrade.setType(jo.getString("type"));
                }
                upgrades.add(upgrade);
            }
        }
        return upgrades;
    }
}
