/*
 * Builds a VigoUserPerceptionConfig from a JSON response. It reads frequency, quota and threshold,
 * and turns quota off when this app's version is excluded by the versions list. It then indexes
 * questions by id and resolves the question ids of scenarios "1" and "1_bad" into lists. A missing
 * or mistyped key, or a failed package lookup, is logged and yields null instead of a config.
 */
package com.velvinex.metrics;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VigoConfigParser {


    @WorkerThread
    @NonNull
    public static VigoUserPerceptionConfig parseConfig(Context context, @NonNull JSONObject response) throws JSONException {
        Map<String, List<Question>> scenarios = new HashMap<String, List<Question>>();

        int frequency;
        boolean quota;
        int threshold;
        try {
            frequency = response.getInt("freq");
            quota = response.getBoolean("quota");
            threshold = response.getInt("threshold");

            // The listed versions are either the only included ones or the excluded ones.
            boolean versionIncluded;
            // A true flag makes the list an allow-list and false a deny-list: versionIncluded
            // starts as the opposite of the flag and takes the flag's value on a match. Example:
            // flag false with this app's versionName in the list leaves versionIncluded false, so
            // quota is cleared.
            if (response.has("version_including")) {
                boolean include_this_version = response.getBoolean("version_including");
                versionIncluded = !include_this_version;

                String vigoName =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                JSONArray versions_list = response.getJSONArray("versions");
                for (int version_at = 0; version_at < versions_list.length(); ++version_at) {
                    if (vigoName.equals(versions_list.getString(version_at))) {
                        versionIncluded = include_this_version;
                        break;
                    }
                }
            } else {
                // Without the key, every version is included and quota keeps the server value.
                versionIncluded = true;
            }
            if (!versionIncluded) {
                quota = false;
            }

            Map<String, Question> questionLookup = new HashMap<String, Question>();
            {
                JSONArray questions = response.getJSONArray("questions");

                for (int i = 0; i < questions.length(); ++i) {
                    Question q = new Question(questions.getJSONObject(i));
                    // A later question with the same id replaces the earlier one in the lookup.
                    questionLookup.put(q.id, q);
                }
            }

            {
                List<Question> bad_array = new ArrayList<Question>(2);
                List<Question> good_array = new ArrayList<Question>(2);

                // deal with 1 and 1_bad questions
                JSONObject json_scenarios = response.getJSONObject("scenarios");

                JSONArray json_scenario_good = json_scenarios.getJSONArray("1");
                JSONArray json_scenario_bad = json_scenarios.getJSONArray("1_bad");
                for (int i = 0; i < json_scenario_good.length(); ++i) {
                    // An id with no matching question adds null to the scenario list, since
                    // HashMap.get returns null for a missing key.
                    good_array.add(questionLookup.get(json_scenario_good.getString(i)));
                }
                for (int i = 0; i < json_scenario_bad.length(); ++i) {
                    bad_array.add(questionLookup.get(json_scenario_bad.getString(i)));
                }

                scenarios.put("1", good_array);
                scenarios.put("1_bad", bad_array);
            }
        } catch (NameNotFoundException e) {
            Log.debug("Vigo", "vigo update config %s", e.getMessage());
            return null;
        } catch (JSONException e) {
            Log.debug("Vigo", "vigo update config %s", e.getMessage());
            return null;
        }

        // One day.
        long minStalenessMs = 24 * 3600 * 1000;

        return new VigoUserPerceptionConfig(frequency, minStalenessMs, quota, threshold, scenarios);
    }
}
