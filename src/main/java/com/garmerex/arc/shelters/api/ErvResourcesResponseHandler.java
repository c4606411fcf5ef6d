/*
 * Abstract string response handler that, once the request succeeds, parses the body as a JSON
 * array into a list of Resource objects for getResources. Until onSuccess runs, that list is null.
 */
package com.garmerex.arc.shelters.api;

import com.garmerex.arc.shelters.model.Resource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.callumtaylor.asynchttp.response.StringResponseHandler;

public abstract class ErvResourcesResponseHandler extends StringResponseHandler {

    private List<Resource> resources;

    public List<Resource> getResources() {
        return resources;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        Gson gson = new Gson();
        resources = gson.fromJson(getContent(), new TypeToken<ArrayList<Resource>>() {
        }.getType());

    }

}
