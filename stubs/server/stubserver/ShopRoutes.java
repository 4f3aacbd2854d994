// Part of the backend stand-in (see BackendStub): pet shop lists, search, detail, claim, breeds.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

class ShopRoutes {

    static void register(final BackendStub stub) {
        final Store store = stub.store;

        // The session user's shops; verified "true" keeps the verified ones only.
        stub.sessionRoute("merchant/getMyPetShop", request -> shops(store, request,
                shop -> shop.has("owner") && shop.get("owner").isJsonObject()
                        && request.userId.equals(shop.getAsJsonObject("owner").get("id").getAsString())));

        // Shops nearest first from the given position, each with its distance in metres.
        stub.route("petshop/getPetShopListByLocation", request -> {
            boolean located = request.param("longitude") != null && request.param("latitude") != null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject shop : store.table("petShops")) {
                if (!verifiedMatches(shop, request)) {
                    continue;
                }
                JsonObject view = view(store, shop);
                if (located && shop.has("latitude") && shop.has("longitude")) {
                    view.addProperty("distance", distance(Double.parseDouble(request.param("latitude")),
                            Double.parseDouble(request.param("longitude")),
                            shop.get("latitude").getAsDouble(), shop.get("longitude").getAsDouble()));
                }
                found.add(view);
            }
            found.sort(Comparator.comparingLong(shop -> shop.has("distance") ? shop.get("distance").getAsLong() : Long.MAX_VALUE));
            return page(found, request);
        });

        stub.route("petshop/getPetShopByCity", request -> {
            final String city = request.require("city");
            return shops(store, request, shop -> shop.has("city") && city.equals(shop.get("city").getAsString()));
        });

        stub.route("petshop/getPetShopByName", request -> {
            final String name = request.require("psName").toLowerCase(Locale.ROOT);
            return shops(store, request, shop -> shop.get("name").getAsString().toLowerCase(Locale.ROOT).contains(name));
        });

        // Users by nickname or messages by content that hold the key words.
        stub.route("search", request -> {
            String words = request.require("keyWords").toLowerCase(Locale.ROOT);
            String table;
            String field;
            if ("searchuser".equals(request.param("searchType"))) {
                table = "users";
                field = "nickname";
            } else if ("searchmessage".equals(request.param("searchType"))) {
                table = "messages";
                field = "content";
            } else {
                throw new BackendStub.Failure("Unknown search type");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : store.table(table)) {
                if (row.has(field) && row.get(field).getAsString().toLowerCase(Locale.ROOT).contains(words)) {
                    found.add(row);
                }
            }
            return page(found, request);
        });

        // A shop's services, of one service type when typeId is given.
        stub.route("petshop/getPetShopSerDetail", request -> {
            store.get("petShops", request.require("psId"));
            String typeId = request.param("typeId");
            List<JsonObject> services = new ArrayList<>();
            for (JsonObject service : store.findAll("petShopServices", "psId", request.param("psId"))) {
                if (typeId == null || typeId.isEmpty() || typeId.equals(service.get("serviceTypeId").getAsString())) {
                    services.add(service);
                }
            }
            return services;
        });

        // The breeds of a pet type, ordered by name as the picker's index needs.
        stub.route("type/getPetBreed", request -> {
            List<JsonObject> breeds = store.findAll("breeds", "category", request.require("petTypeId"));
            breeds.sort(Comparator.comparing(breed -> breed.get("name").getAsString().toUpperCase(Locale.ROOT)));
            return breeds;
        });

        // The session user claims a shop without owner with the code sent to the mobile and a
        // licence image: the shop becomes theirs, waiting for verification.
        stub.sessionRoute("merchant/claimPetShop", request -> {
            JsonObject shop = store.get("petShops", request.require("psId"));
            if (shop.has("owner") && shop.get("owner").isJsonObject()) {
                throw new BackendStub.Failure("This shop already has an owner");
            }
            String mobile = request.require("mobile");
            byte[] licence = request.files.get("licensePic");
            if (licence == null || licence.length == 0) {
                throw new BackendStub.Failure("The business licence is missing");
            }
            AccountRoutes.useAuthCode(store, mobile, "normalType", request.require("code"));
            shop.add("owner", store.get("users", request.userId).deepCopy());
            shop.addProperty("verified", "verifying");
            shop.addProperty("licenseImgUri", store.saveImage(licence, shop.get("id").getAsString()).get("uri").getAsString());
            return view(store, shop);
        });
    }

    /** The shops that pass the filter and the "verified" parameter, paged when index is given. */
    private static Object shops(Store store, BackendStub.Request request, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : store.table("petShops")) {
            if (filter.test(shop) && verifiedMatches(shop, request)) {
                found.add(view(store, shop));
            }
        }
        return page(found, request);
    }

    private static boolean verifiedMatches(JsonObject shop, BackendStub.Request request) {
        return !"true".equals(request.param("verified"))
                || (shop.has("verified") && "true".equals(shop.get("verified").getAsString()));
    }

    private static Object page(List<JsonObject> rows, BackendStub.Request request) {
        if (request.param("index") == null) {
            return rows;
        }
        return new BackendStub.Page(Store.page(rows, request.intParam("index", 0), request.intParam("count", 20)),
                rows.size());
    }

    /** A copy of the shop as the app gets it: its owner as the user is now, its service types. */
    private static JsonObject view(Store store, JsonObject shop) {
        JsonObject view = shop.deepCopy();
        if (shop.has("owner") && shop.get("owner").isJsonObject()) {
            JsonObject owner = store.find("users", "id", shop.getAsJsonObject("owner").get("id").getAsString());
            if (owner != null) {
                view.add("owner", owner.deepCopy());
            }
        }
        JsonArray types = new JsonArray();
        List<String> typeIds = new ArrayList<>();
        for (JsonObject service : store.findAll("petShopServices", "psId", shop.get("id").getAsString())) {
            String typeId = service.get("serviceTypeId").getAsString();
            JsonObject type = store.find("petServiceTypes", "id", typeId);
            if (type != null && !typeIds.contains(typeId)) {
                typeIds.add(typeId);
                types.add(type);
            }
        }
        view.add("petshopSers", types);
        return view;
    }

    /** Great-circle distance in metres. */
    private static long distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
