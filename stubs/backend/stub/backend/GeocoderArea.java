// Backend stand-in, Baidu's geocoding web service (api.map.baidu.com/geocoder, an outside map
// service that cannot be had): a plain stand-in served beside the product's service at
// baidu/geocoder and named by the system property anyhealth.geocoder that
// cn.lanroren.anyhealth.modules.walk.WalkModule.getAddressForBaidu2 reads. For
// output=json&location=lat,lng it answers result.formatted_address: the place a test handed in
// for the area around a point, else the coordinates it was sent.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GeocoderArea {
    public static final String PROPERTY = "anyhealth.geocoder";
    /** The area around a point: this many degrees of latitude and longitude either way (about 2 km). */
    private static final double AREA = 0.02;
    private static final List<Object[]> places = new ArrayList<>();

    /** A test names the place of the area around a point (lat, lng); the latest named wins. */
    public static synchronized void place(double lat, double lng, String name) {
        places.add(0, new Object[] {lat, lng, name});
    }

    static void install() {
        Backend.page("baidu/geocoder", ex -> {
            Map<String, String> p = Backend.params(ex.getRequestURI().getRawQuery());
            Backend.send(ex, 200, "application/json; charset=utf-8", address(p.get("location")).toString()
                    .getBytes(StandardCharsets.UTF_8));
        });
    }

    private static synchronized JSONObject address(String location) {
        try {
            String[] at = location.split(",");
            double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
            String name = location;
            for (Object[] place : places) {
                if (Math.abs(lat - (double) place[0]) <= AREA && Math.abs(lng - (double) place[1]) <= AREA) {
                    name = (String) place[2];
                    break;
                }
            }
            return new JSONObject().put("status", "OK").put("result", new JSONObject()
                    .put("location", new JSONObject().put("lng", lng).put("lat", lat)).put("formatted_address", name));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
