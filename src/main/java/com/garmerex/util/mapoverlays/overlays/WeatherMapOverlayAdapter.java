/*
 * Fetches the current series timestamps for one weather layer from a tile server, then adds a map
 * tile overlay whose provider downloads each tile, draws it translucent and re-encodes it as PNG.
 * getData has to succeed before populateMap, because populateMap copies whatever timestamps are
 * stored at that moment into a new WeatherTileProvider. Until then both timestamps are 0. The base
 * URL is a static field shared by every adapter and every provider. Subclasses choose the layer
 * through getLayerName.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.SyncHttpClient;
import net.callumtaylor.asynchttp.obj.NameValuePair;
import net.callumtaylor.asynchttp.response.JsonResponseHandler;
import net.callumtaylor.asynchttp.response.ResponseHandler;

public abstract class WeatherMapOverlayAdapter implements MapOverlayAdapter{

    /**
     * Series timestamp parsed in getData; stays 0 until a parse succeeds.
     */
    private long timeStamp = 0;

    /**
     * Forecast timestamp from the first fts entry; while it is 0 the provider leaves out the fts
     * query parameter.
     */
    private long fttimeStamp = 0;

    /**
     * Static, so a change through setAPIUrl applies to every adapter and to tiles fetched
     * afterwards.
     */
    private static String apiUrl = "https://api.weather.com/";

    public abstract String getLayerName();

    @Override
    public String getOverlayName() {
        return "Weather";
    }

    @Override
    public LatLngBounds populateMap(Context context, GoogleMap map) {
        // The provider keeps a copy of the timestamps, so a later getData does not affect an
        // overlay that has already been added; populateMap must run again.
        WeatherTileProvider provider = new WeatherTileProvider(getLayerName(), timeStamp, fttimeStamp);
        map.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
        // A tile layer has no marker positions, so no bounds are returned.
        return null;
    }

    @Override
    public void getData(Context context, final OnDataUpdateListener listener) {
        AsyncHttpClient httpClient = new AsyncHttpClient(apiUrl);
        final ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("apiKey", "YOUR_API_KEY"));
        httpClient.get("v3/TileServer/series/productSet/PPAcore", pairs, new JsonResponseHandler() {
            @Override
            public void onSuccess() {
                JsonElement element = getContent();
                if (element == null) {
                    return;
                }
                try {
                    // Reads seriesInfo.<layer>.series[0].ts and series[0].fts[0]; a missing key or
                    // array throws and is caught below. If only fts is missing, the ts value has
                    // already been stored, leaving a new ts with the old fts.
                    JsonObject object = element.getAsJsonObject().get("seriesInfo").getAsJsonObject().get(getLayerName()).getAsJsonObject();
                    timeStamp = Long.parseLong(object.get("series").getAsJsonArray().get(0).getAsJsonObject().get("ts").getAsString());
                    fttimeStamp = Long.parseLong(object.get("series").getAsJsonArray().get(0).getAsJsonObject().get("fts").getAsJsonArray().get(0).getAsString());
                }catch (Exception e){
                    /*
                    If the response can't be parsed, the timestamps keep their previous values
                     */
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Success depends only on the status class: 200 or 204 calls onUpdate, 404 or 500
                // calls onFailed. A 2xx response whose body was null or unparseable still reports
                // an update, with the previous timestamps.
                if (getConnectionInfo().responseCode / 100 == 2){
                    listener.onUpdate(WeatherMapOverlayAdapter.this);
                } else {
                    listener.onFailed(WeatherMapOverlayAdapter.this);
                }
            }
        });
    }

    @Override
    public View getInfoWindow(Context context, Object object) {
        return null;
    }

    @Override
    public Object getObjectForMarker(Marker marker) {
        return null;
    }

    @Override
    public boolean isEmpty() {
        // Always reports content, so the overlay is never treated as empty.
        return false;
    }

    /**
     * Writes the static field, changing the URL for all instances.
     */
    public void setAPIUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getAPIUrl() {
        return apiUrl;
    }

    /**
     * Static nested class, so it reads the static apiUrl each time a tile is built rather than a
     * value captured per adapter.
     */
    public static class WeatherTileProvider implements TileProvider {

        private long timestamp;

        private long fttimestamp;

        private String tileSet;

        public WeatherTileProvider(String tileSet, long timestamp, long fttimestamp){
            this.tileSet = tileSet;
            this.timestamp = timestamp;
            this.fttimestamp = fttimestamp;
        }

        @Override
        public Tile getTile(int x, int y, int z) {
            final String url = apiUrl + "v3/TileServer/tile/" + tileSet;
            SyncHttpClient<Bitmap> httpClient = new SyncHttpClient<>(url);
            final ArrayList<NameValuePair> list = new ArrayList<>();
            if (fttimestamp > 0) {
                list.add(new NameValuePair("fts", String.valueOf(fttimestamp)));
            }
            list.add(new NameValuePair("ts", String.valueOf(timestamp)));
            list.add(new NameValuePair("xyz", x + ":" + y + ":" + z));
            list.add(new NameValuePair("apiKey", "YOUR_API_KEY"));
            Bitmap bmp = httpClient.get(list, new ResponseHandler<Bitmap>() {
                private ByteArrayOutputStream byteBuffer;

                @Override
                public void generateContent() {

                }

                @Override
                public void onByteChunkReceived(byte[] chunkBuffer, long bytesRead, long byteOffset, long bytesTotal) {
                    if (byteBuffer == null) {
                        // The first chunk sizes the buffer to bytesTotal, capped at
                        // Integer.MAX_VALUE, with a floor of 8192. For example, 20000 gives 20000,
                        // and an unknown or zero total gives 8192.
                        int bufferSize = Math.max(8192, (int) (bytesTotal > Integer.MAX_VALUE ? Integer.MAX_VALUE : bytesTotal));
                        byteBuffer = new ByteArrayOutputStream(bufferSize);
                    }

                    if (chunkBuffer != null) {
                        // Only the first bytesRead bytes of the chunk are valid.
                        byteBuffer.write(chunkBuffer, 0, (int) bytesRead);
                    }
                }

                @Override
                public Bitmap getContent() {
                    // No bitmap if no chunk arrived or the data is not an image
                    Bitmap original = byteBuffer == null ? null : BitmapFactory.decodeByteArray(byteBuffer.toByteArray(), 0, byteBuffer.size(), null);
                    if (original == null) {
                        return null;
                    }
                    // Redraws the decoded tile onto a new ARGB_8888 bitmap with paint alpha 180 of
                    // 255, so the layer is partly see-through over the base map.
                    Bitmap opaque = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(opaque);
                    Paint paint = new Paint();
                    paint.setAlpha(180);
                    canvas.drawBitmap(original, 0, 0, paint);
                    // The decoded bitmap is no longer needed once drawn, so its pixel memory is
                    // released at once.
                    original.recycle();
                    try {
                        byteBuffer.close();
                    } catch (Exception e) {

                    }
                    return opaque;
                }
            });
            if (bmp == null) {
                // NO_TILE marks the coordinate as having no tile, unlike returning null.
                return NO_TILE;
            }
            // Capacity is width × height × 4 bytes, e.g. 256×256 gives 262144. This is the size of
            // raw ARGB pixels, an upper bound the PNG output rarely reaches. The quality argument
            // does not change lossless PNG output.
            ByteArrayOutputStream stream = new ByteArrayOutputStream(bmp.getHeight() * bmp.getWidth() * 4);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            try{
                stream.close();
            }catch (Exception e){

            }
            return new Tile(bmp.getWidth(), bmp.getHeight(), bytes);
        }
    }
}
