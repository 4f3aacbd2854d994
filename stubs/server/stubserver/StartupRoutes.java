// Part of the backend stand-in (see BackendStub): start-up data and the app update.
package stubserver;

import com.google.gson.JsonObject;

class StartupRoutes {
    static void register(final BackendStub stub) {
        final Store store = stub.store;

        // The newest version row of the asking app type and platform.
        stub.route("versioncheck", request -> {
            JsonObject newest = null;
            for (JsonObject row : store.findAll("versions", "appType", request.require("appType"))) {
                if (row.get("platform").getAsString().equals(request.require("platform"))
                        && (newest == null || row.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) {
                    newest = row;
                }
            }
            if (newest == null) {
                throw new BackendStub.Failure("No version");
            }
            return newest;
        });

        stub.route("type/getPetServiceType", request -> store.table("petServiceTypes"));

        // Province -> city -> regions.
        stub.route("getAllCityList", request -> {
            JsonObject provinces = new JsonObject();
            for (JsonObject row : store.table("regions")) {
                String province = row.get("province").getAsString();
                String city = row.get("city").getAsString();
                if (!provinces.has(province)) {
                    provinces.add(province, new JsonObject());
                }
                JsonObject cities = provinces.getAsJsonObject(province);
                if (!cities.has(city)) {
                    cities.add(city, new com.google.gson.JsonArray());
                }
                cities.getAsJsonArray(city).add(row.get("region").getAsString());
            }
            return provinces;
        });

        stub.route("download/version/app_new.apk", request -> {
            byte[] apk = store.files.get("app_new.apk");
            if (apk == null) {
                throw new BackendStub.Failure("No package");
            }
            return new BackendStub.Raw(apk, "application/vnd.android.package-archive");
        });
    }
}
