/*
 * GETs the category address with no parameters and copies the reply data's "evaluation" and
 * "concert" values into a Category as raw strings. A missing or null key leaves that field unset,
 * and a missing data object yields a success with null.
 */
package com.selvivo.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.Category;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCategoryRequest extends HttpGetRequest<Category>{

    public HttpGetCategoryRequest(OnHttpResultHandler<Category> resultHandler) {
        super(HttpURLUtil.getCategory(), null, resultHandler, 1);

    }

    @Override
    protected Response<Category> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {
        Category category = new Category();
        if(!jsonObject.isNull("evaluation")) {
            // getString returns a nested object or array as its JSON text, so the field holds
            // unparsed JSON.
            String jsonString = jsonObject.getString("evaluation");
            category.setEvaluation(jsonString);
        }
        if(!jsonObject.isNull("concert")) {
            String jsonString = jsonObject.getString("concert");
            category.setConcert(jsonString);
        }
        return Response.success(category, HttpHeaderParser.parseCacheHeaders(response));
    }
}
