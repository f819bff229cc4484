/*
 * Looks up a street address for the GPS position stored in an attachment's image and saves it,
 * with the coordinates, as the attachment's description. fetchAddress reads the coordinates from
 * the file at localPath into the shared coordinates field, queries a geocoding web service and
 * returns the first formatted address or an empty string. onPostExecute then reuses those
 * coordinates to build the location JSON, stores it through the database helper and notifies the
 * listener with the file path.
 */
package org.quadarix.gnotes.location;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ImageUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeTask extends SimpleAsyncTask {
    final String TAG = GeocodeTask.class.getSimpleName();

    private Context context;
    private Attachment2 noteEntity;
    private GNotesDatabaseHelper locationRecord;
    private GeocodeListener listener;
    /**
     * Filled by fetchAddress and read by onPostExecute, which only reads it for a non-empty
     * address, and fetchAddress only returns one after a non-null, nonzero pair was read.
     */
    private double[] coordinates;

    public GeocodeTask(Context context, Attachment2 note,
            GNotesDatabaseHelper locationRecord, GeocodeListener listener) {
        this.context = context;
        this.noteEntity = note;
        this.locationRecord = locationRecord;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground() {
        return fetchAddress();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is the String from fetchAddress; an empty string means nothing was found or
        // the lookup failed, and then nothing is written or reported.
        String address = (String) result;
        if (!TextUtils.isEmpty(address)) {
            String data = CommonUtils.buildLocationJson(
                    coordinates[0], coordinates[1], address);

            Attachment2.updateDescription(noteEntity.attachmentId,
                    noteEntity.userId, data, locationRecord);

            if(listener != null){
                listener.onAddressResolved(noteEntity.localPath, address);
            }
        }
        super.onPostExecute(address);
    }

    private String fetchAddress() {
        try {
            coordinates = ImageUtils.readGpsCoordinates(noteEntity.localPath);
            // A missing pair, or a latitude or longitude of exactly zero, counts as no position,
            // so no request is sent.
            if (coordinates == null || coordinates[0] == 0 || coordinates[1] == 0)
                return "";

            double latitude = coordinates[0];
            double longitude = coordinates[1];

            // The setting gnotes.geocode.url points the lookup at another server.
            final String URL = System.getProperty("gnotes.geocode.url",
                    "https://maps.googleapis.com/maps/api/geocode/json")
                    + "?latlng=%s,%s&sensor=false&language=%s";
            String requestAddress = URL;
            // %s formats each double with Double.toString, so the decimal point does not follow
            // the locale; for example 48.85, 2.35 and locale en_US give latlng=48.85,2.35 and
            // language=en_US. The locale string asks the service for the address in the device
            // language.
            requestAddress = String.format(
                    requestAddress,
                    latitude,
                    longitude,
                    context.getResources().getConfiguration().locale.toString());
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(requestAddress);
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            String res = null;
            if (entity != null) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(entity.getContent()));
                String line = null;
                while ((line = br.readLine()) != null) {
                    res += line;
                }
                br.close();
            }
            if (TextUtils.isEmpty(res)) {
                return "";
            }
            res = res.replace("null", "");
            JSONObject obj = new JSONObject(res);
            JSONArray array = obj.getJSONArray("results");
            if (array != null) {
                // An empty results array makes getJSONObject(0) throw, and the catch below turns
                // that into an empty result.
                JSONObject firstObj = array.getJSONObject(0);
                if (firstObj != null) {
                    return firstObj.getString("formatted_address");
                }
            }
        } catch (Exception e) {
            // Any network, I/O or JSON failure is logged and falls through to the empty-string
            // result.
            AppLog.error(TAG, e.getMessage(), e);
        }
        return "";
    }
}
