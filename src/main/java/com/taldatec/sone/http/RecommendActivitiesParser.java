/*
 * Reads a JSON array of activities into ActivitysGroup objects, copying "activityId" to id and
 * "imager" to imager. Missing or null keys leave those fields unset.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.taldatec.sone.model.ActivitysGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendActivitiesParser extends BaseParser<List<ActivitysGroup>> {

	public RecommendActivitiesParser(String data) {
		super(data);
	}

	@Override
	protected List<ActivitysGroup> parseBody(String body) {
		List<ActivitysGroup> listData = null;
		if (!TextUtils.isEmpty(body)) {
			try {
				JSONArray jsonArr = new JSONArray(body);
				// The list is created only after the array parses. An empty or non-array body
				// returns null, while "[]" returns an empty list.
				listData = new ArrayList<ActivitysGroup>();
				for (int i = 0; i < jsonArr.length(); i++) 
				{
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					ActivitysGroup acGroup = new ActivitysGroup();
					if (jsonObj.has("activityId") && !jsonObj.isNull("activityId")) {
						acGroup.id = jsonObj.getString("activityId");
					}
					if (jsonObj.has("imager") && !jsonObj.isNull("imager")) {
						acGroup.imager = jsonObj.getString("imager");
					}
					listData.add(acGroup);
				}
			} catch (Exception e) {
				// Any Exception is caught, so a bad element stops the loop and the items parsed
				// before it are returned.
				e.printStackTrace();
			}
		}
		return listData;
	}
}
