/*
 * Holds a serializable show parsed from JSON, with most fields exposed to Java as plain fields.
 * The companion builds a shared EMPTY instance, finds an image URL by type, and getShow downloads
 * one show by id, falling back to a model built from an empty object on failure.
 * getEpisodesForSeason tries two video URLs in turn, the season's episodes and then the show's
 * clips. It returns the first non-empty list and keeps each result in a private per-season map.
 * Every network call goes through the nested task, which returns the raw response text for the
 * callers to parse.
 */
package com.prilano.citytv.phone.model

import com.prilano.citytv.phone.ApplicationActivity
import com.prilano.citytv.phone.library.HttpTask
import com.prilano.citytv.phone.library.Model
import com.prilano.library.util.Logs
import java.io.Serializable
import java.util.concurrent.ExecutionException
import okhttp3.HttpUrl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ShowModel(showJsonObj: JSONObject?) : Model(showJsonObj), Serializable {

    @JvmField
    val show_id: Int
    @JvmField
    val name: String
    @JvmField
    val description: String
    @JvmField
    val originalPremiereDate: String
    @JvmField
    val network: String
    val rating: String
    val tag: String
    val connector_id: String
    val ad_zone: String
    val next_airing: String
    @JvmField
    val imageList: MutableList<ImageModel>
    @JvmField
    val seasons: MutableList<Int>
    /**
     * Filled only by getEpisodesForSeason; a stored list is served again only when it is
     * non-empty.
     */
    private val seasonsMap: HashMap<Int, MutableList<VideoModelJava>>
    @JvmField
    var latestSeason = 0

    companion object {

        /**
         * A single shared instance, created when the companion is first initialized.
         */
        val EMPTY = ShowModel(null)

        @JvmStatic
        fun getImageUrl(list: List<ImageModel>?, type: String?): String? {
            // type!! throws NullPointerException for a null type; the result is null when
            // getElement finds no matching image.
            val element = ImageModel.getElement(list, type!!)
            return element?.url
        }

        @JvmStatic
        fun getShow(showId: Int): ShowModel {
            // This fallback is what every failure below returns, and since it has no "id" its
            // show_id is -1.
            var model = ShowModel(JSONObject())
            val url = "https://www.citytv.com/wp-json/rdm-content/v1/shows/$showId"
            Logs.i(ApplicationActivity.NAME, url)
            val task = SeasonDownloadTask(url)
            task.execute()
            try {
                task.get().let { result ->
                    result.let { pair ->
                        if (pair.second != null) {
                            // A reported download error is rethrown so that it lands in the
                            // ExecutionException handler and the fallback model is kept.
                            throw ExecutionException(pair.second!!.cause)
                        }
                        val episodeResponse = pair.first
                        // The response must be a single JSON object, or JSONException leaves the
                        // fallback model in place.
                        val show = JSONObject(episodeResponse)
                        model = ShowModel(show)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return model
        }
    }

    init {
        // Falls back to -1 when "id" is missing or not a number.
        show_id = json.optInt("id", -1)
        name = optStringFromJson("title")
        description = optStringFromJson("description")
        originalPremiereDate = optStringFromJson("original_premiere_date")
        network = optStringFromJson("network")
        rating = optStringFromJson("rating")
        tag = optStringFromJson("tag")
        connector_id = optStringFromJson("connector_id")
        ad_zone = optStringFromJson("adzone")
        next_airing = optStringFromJson("next_airing")
        imageList = ArrayList()

        val genresArray = json.optJSONArray("genres")
        if (genresArray != null && genresArray.length() != 0) {
            val genreLength = genresArray.length()
            for (count in 0 until genreLength) {
                try {
                    genresArray.getString(count)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        val seasonsArray = json.optJSONArray("seasons")
        val seasonsLen = seasonsArray?.length() ?: 0
        // The list is sized up front to the array length, and the loop below treats a missing
        // array as zero seasons.
        seasons = ArrayList(seasonsLen)
        for (count in 0 until seasonsLen) {
            seasons.add(seasonsArray!!.optInt(count))
        }
        seasonsMap = HashMap()
        for (count in seasons.indices) {
            // Keeps the largest season number, starting from 0: seasons [2, 7, 4] give 7, while an
            // empty list leaves 0.
            latestSeason = if (seasons[count] > latestSeason) {
                seasons[count]
            } else {
                latestSeason
            }
        }
        val imageArray = json.optJSONArray("images")
        val imageLength = imageArray?.length() ?: 0
        for (count in 0 until imageLength) {
            // A bad entry is logged and skipped, so the remaining images still load and
            // construction continues.
            try {
                val imageObj = imageArray!!.getJSONObject(count)
                imageList.add(ImageModel(imageObj))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    fun getEpisodesForSeason(season: Int): List<VideoModelJava> {
        // An empty stored list counts as a miss and leads to a new download.
        var episodesList: MutableList<VideoModelJava> = seasonsMap[season] ?: ArrayList()
        if (episodesList != null && !episodesList.isEmpty()) {
            return episodesList
        }
        episodesList = ArrayList<VideoModelJava>()
        val urlList = ArrayList<String>()
        // The clip URL, for example ...videos?show_id=42&type=clip; the builder is then reused for
        // the season URL.
        var builder = HttpUrl.Builder()
                .scheme("https")
                .host("www.citytv.com")
                .addPathSegment("wp-json")
                .addPathSegment("rdm-content")
                .addPathSegment("v1")
                .addPathSegment("videos")
                .addQueryParameter("show_id", show_id.toString())
                .addQueryParameter("type", "clip")

        urlList.add(builder.build().toString())

        // The season's episodes are tried first; the show's clips are the fallback
        builder.removeAllQueryParameters("type")
        // Because "type" was removed and show_id stays, this gives
        // ...videos?show_id=42&season=3&sort=^episode.
        builder = builder.addQueryParameter("season", season.toString())
                .addQueryParameter("sort", "^episode")
        // Inserting at index 0 puts the season URL ahead of the clip URL, so the loop tries it
        // first.
        urlList.add(0, builder.build().toString())
        for (url in urlList) {
            Logs.i(ApplicationActivity.NAME, url)
            val task = SeasonDownloadTask(url)
            task.execute()
            try {
                task.get().let { result ->
                    result.let { pair ->
                        if (pair.second != null) {
                            throw ExecutionException(pair.second!!.cause)
                        }

                        // One list is shared across both URLs: if the season request returns []
                        // and the clip request returns four videos, those four clips are returned
                        // and stored under this season.
                        val ep = JSONArray(pair.first)
                        val epLen = ep.length()
                        for (episodeIndex in 0 until epLen) {
                            val episode = VideoModelJava(ep.getJSONObject(episodeIndex))
                            episodesList.add(episode)
                        }
                        // Stored even when empty, and the loop goes on to the next URL unless
                        // videos were found.
                        seasonsMap.put(season, episodesList)
                        if (!episodesList.isEmpty()) {
                            return episodesList
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // JSON and download errors reset the list and move on to the next URL, while an
                // interruption is only logged before the loop continues.
                episodesList = ArrayList<VideoModelJava>()
            } catch (e: ExecutionException) {
                e.printStackTrace()
                episodesList = ArrayList<VideoModelJava>()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
        // This is reached only when neither URL produced a video, so the list returned here is
        // empty.
        return episodesList
    }

    /**
     * Returns the response body unchanged so that each caller parses it as an object or an array.
     */
    class SeasonDownloadTask(url: String) : HttpTask<String>(url) {
        override fun onJsonReady(jsonString: String): String {
            return jsonString
        }
    }
}
