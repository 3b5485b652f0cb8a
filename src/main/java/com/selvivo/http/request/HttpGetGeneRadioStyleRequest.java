/*
 * Loads the gene styles for a user and marks which of them the user likes. Each geneList entry
 * becomes a GeneInfo whose type is 1 when its geneId appears in the geneLike array and 2
 * otherwise. The resulting list is returned as a success.
 */
package com.selvivo.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.GeneInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetGeneRadioStyleRequest extends HttpGetRequest<ArrayList<GeneInfo>> {

    public HttpGetGeneRadioStyleRequest(String uid, OnHttpResultHandler<ArrayList<GeneInfo>> resultHandler) {
        // A slash is inserted between the base URL and the uid.
        super(HttpURLUtil.geneRadioStyleURL()+"/"+uid, null, resultHandler, 1);
    }

    @Override
    protected Response<ArrayList<GeneInfo>> getParseResult(NetworkResponse response, JSONObject jsonObject) throws JSONException {

        ArrayList<GeneInfo> geneInfos = new ArrayList<>();
        ArrayList<String> styles = new ArrayList<>();

        // This is read before the geneList check and has no isNull guard, so a missing geneLike
        // fails the parse with a JSONException even when there is no geneList.
        JSONArray likedGeneIds = jsonObject.getJSONArray("geneLike");

        // Without geneList the result is an empty list, not null.
        if (!jsonObject.isNull("geneList")){
            JSONArray jsonArray = jsonObject.getJSONArray("geneList");
            for (int i = 0;i<jsonArray.length();i++){
                JSONObject object = (JSONObject)jsonArray.get(i);
                GeneInfo geneInfo = new GeneInfo();
                String geneId = object.getString("geneId");
                String geneName = object.getString("geneName");
                geneInfo.setGeneId(geneId);
                geneInfo.setGeneName(geneName);

                // Example: with geneLike ["a","b"] and geneId "b", j=0 sets type 2, then j=1
                // matches, sets 1 and breaks. With an empty geneLike the loop never runs and
                // setType is never called. Only String elements can match, because equals compares
                // the geneId String with the raw array element.
                for (int j=0; j<likedGeneIds.length(); j++){
                    if (geneId.equals(likedGeneIds.get(j))){
                        geneInfo.setType(1);
                        break;
                    } else {
                        geneInfo.setType(2);
                    }
                }

                geneInfos.add(geneInfo);
            }
        }

        System.out.println(geneInfos);


        return Response.success(geneInfos, HttpHeaderParser.parseCacheHeaders(response));
    }
}
