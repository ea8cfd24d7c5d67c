/*
 * Builds a show from a JSON object, keeping its id, title, description, next airing text, season
 * numbers, highest season and images. getEpisodesForSeason downloads one season's videos with the
 * nested task, which hands back the raw response text, and parses it into VideoModel objects.
 * Results are stored per season in seasonsMap, but only a non-empty stored list is served again.
 * Any download or parse failure gives an empty list.
 */
package com.prilano.citytv.phone.model

import android.net.Uri
import com.prilano.citytv.phone.ApplicationActivity
import com.prilano.citytv.phone.library.HttpTask
import com.prilano.citytv.phone.library.Model
import com.prilano.library.util.Logs
import java.util.concurrent.ExecutionException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Show @Throws(JSONException::class)
constructor(jsonObject: JSONObject) : Model(jsonObject) {
    val imageList: MutableList<ImageModel>
    val show_id: Int
    val name: String
    val description: String
    lateinit var seasons: MutableList<Int>
    val seasonsMap = HashMap<Int, MutableList<VideoModel>>()
    var latestSeason: Int = 0
    val next_airing: String

    init {
        // Falls back to -1 when "id" is missing or not a number.
        show_id = json.optInt("id", -1)
        name = optStringFromJson("title")
        description = optStringFromJson("description")
        optStringFromJson("original_premiere_date")
        val genresArray = jsonObject.optJSONArray("genres")
        val genreLength = genresArray?.length() ?: 0
        for (count in 0 until genreLength) {
            genresArray?.getString(count)
        }
        optStringFromJson("network")
        optStringFromJson("rating")
        optStringFromJson("tag")
        optStringFromJson("connector_id")
        val seasonsArray = json.optJSONArray("seasons")
        val seasonsLen = seasonsArray?.length() ?: 0
        seasons = ArrayList()
        for (count in 0 until seasonsLen) {
            // The !! cannot fail here because the loop only runs when the array exists; optInt
            // turns non-numeric entries into 0.
            seasons.add(seasonsArray!!.optInt(count))
        }
        // Keeps the largest season number, starting from 0: seasons [3, 1, 5] give 5, while an
        // empty or all-negative list leaves 0.
        for (count in seasons.indices) {
            latestSeason = if (seasons[count] > latestSeason) {
                seasons[count]
            } else {
                latestSeason
            }
        }
        imageList = ArrayList()
        val imageArray = jsonObject.optJSONArray("images")
        val imageLength = imageArray?.length() ?: 0
        for (count in 0 until imageLength) {
            // A non-object entry makes getJSONObject throw JSONException, which leaves the
            // constructor.
            imageList.add(ImageModel(imageArray!!.getJSONObject(count)))
        }
        optStringFromJson("adzone")
        next_airing = optStringFromJson("next_airing")
    }

    fun getEpisodesForSeason(season: Int): List<VideoModel> {
        // An empty stored list counts as a miss, so seasons that came back empty are fetched again
        // on each call.
        var episodesList: MutableList<VideoModel>? = seasonsMap[season]
        if (episodesList != null && !episodesList.isEmpty()) {
            return episodesList
        }
        episodesList = ArrayList<VideoModel>()
        val builder = Uri.Builder().scheme("https").authority("www.citytv.com")
                .appendPath("wp-json")
                .appendPath("rdm-content")
                .appendPath("v1")
                .appendPath("videos")
                .appendQueryParameter("show_id", show_id.toString())
                .appendQueryParameter("season", season.toString())
        Logs.i(ApplicationActivity.NAME, builder.build().toString())
        val task = SeasonDownloadTask(builder.build().toString())
        task.execute()
        try {
            // The pair carries the response text first and an error second; a non-null error is
            // rethrown as ExecutionException with its cause so the handler below treats it like
            // any other failure.
            task.get().let { result ->
                result.let { pair ->
                    if (pair.second != null) {
                        throw ExecutionException(pair.second!!.cause)
                    }

                    // The response must be a JSON array of video objects; anything else throws
                    // JSONException and the method returns an empty list.
                    val ep = JSONArray(pair.first)
                    val epLen = ep.length()
                    for (episodeIndex in 0 until epLen) {
                        val episode = VideoModel(ep.getJSONObject(episodeIndex))
                        episodesList.add(episode)
                    }
                    // Stored only after every entry parsed, so a partly parsed season is never
                    // kept.
                    seasonsMap[season] = episodesList
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            episodesList = ArrayList()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            episodesList = ArrayList()
        } catch (e: ExecutionException) {
            e.printStackTrace()
            episodesList = ArrayList()
        }

        return episodesList
    }

    /**
     * Returns the response body unchanged so that the caller does all the parsing.
     */
    class SeasonDownloadTask(url: String) : HttpTask<String>(url) {
        override fun onJsonReady(jsonString: String): String {
            return jsonString
        }
    }
}
