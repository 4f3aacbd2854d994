// Part of the backend stand-in (see BackendStub): registering and editing pet shops and their services.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class ShopEditRoutes {
    /** The PetShopVO fields the owner fills in on the shop form. */
    private static final String[] FORM_FIELDS = {"name", "region", "city", "street", "openHours", "hasVeter",
            "pickupService", "desc", "telNum", "otherContact", "size"};

    static void register(final BackendStub stub) {
        final Store store = stub.store;

        // A new shop of a verified (or verifying) merchant, waiting for review: its licence is
        // file part "0" when licensePic names it, its photos the other parts.
        stub.sessionRoute("merchant/petShopEnter", request -> {
            JsonObject user = store.get("users", request.userId);
            String realInfo = user.has("realinfoVerified") ? user.get("realinfoVerified").getAsString() : "";
            if (!"true".equals(realInfo) && !"verifying".equals(realInfo)) {
                throw new BackendStub.Failure("Real-name verification needed");
            }
            JsonObject form = new JsonParser().parse(request.require("petShopVO")).getAsJsonObject();
            if (request.param("licensePic") == null || !request.files.containsKey("0")) {
                throw new BackendStub.Failure("A business licence image is required");
            }
            JsonObject shop = new JsonObject();
            shop.addProperty("id", store.newId());
            copyForm(form, shop);
            for (String field : new String[] {"latitude", "longitude"}) {
                if (form.has(field)) {
                    shop.add(field, form.get(field));
                }
            }
            shop.addProperty("verified", "verifying");
            shop.add("owner", user.deepCopy());
            shop.add("petshopSers", new JsonArray());
            shop.add("images", new JsonArray());
            saveImages(store, request, shop);
            store.table("petShops").add(shop);
            return shop;
        });

        // The owner's changes to a verified shop: form fields, photos removed (delPicIds) and
        // added (file parts), a new licence.
        stub.sessionRoute("merchant/updatePetShop", request -> {
            JsonObject form = new JsonParser().parse(request.require("petShopVO")).getAsJsonObject();
            JsonObject shop = ownShop(store, request, form.has("id") ? form.get("id").getAsString() : "");
            if (!"true".equals(shop.get("verified").getAsString())) {
                throw new BackendStub.Failure("The shop cannot be changed now");
            }
            copyForm(form, shop);
            String delPicIds = request.param("delPicIds");
            if (delPicIds != null && !delPicIds.isEmpty()) {
                for (String picId : delPicIds.split(",")) {
                    JsonArray images = shop.getAsJsonArray("images");
                    for (int i = images.size() - 1; i >= 0; i--) {
                        if (images.get(i).getAsJsonObject().get("id").getAsString().equals(picId)) {
                            images.remove(i);
                            store.table("images").removeIf(row -> row.get("id").getAsString().equals(picId));
                            store.files.remove("upload/" + picId + ".jpg");
                        }
                    }
                }
            }
            saveImages(store, request, shop);
            return shop;
        });

        // Adds the new services (petShopSerList) and removes the listed ones (delSerIds) of the
        // owner's shops, all or nothing; answers the services of the shops it changed.
        stub.sessionRoute("merchant/updatePetShopSerDetail", request -> {
            Set<String> shopIds = new LinkedHashSet<>();
            List<JsonObject> removed = new ArrayList<>();
            String delSerIds = request.param("delSerIds");
            if (delSerIds != null && !delSerIds.isEmpty()) {
                for (String serId : delSerIds.split(",")) {
                    JsonObject service = store.get("petShopServices", serId);
                    shopIds.add(ownShop(store, request, service.get("psId").getAsString()).get("id").getAsString());
                    removed.add(service);
                }
            }
            List<JsonObject> added = new ArrayList<>();
            String list = request.param("petShopSerList");
            if (list != null && !list.isEmpty()) {
                for (JsonElement element : new JsonParser().parse(list).getAsJsonArray()) {
                    JsonObject service = element.getAsJsonObject();
                    String psId = service.has("psId") ? service.get("psId").getAsString() : "";
                    shopIds.add(ownShop(store, request, psId).get("id").getAsString());
                    if (!service.has("serviceTypeId") || !service.has("serviceDesc")) {
                        throw new BackendStub.Failure("A service needs a type and a description");
                    }
                    store.get("petServiceTypes", service.get("serviceTypeId").getAsString());
                    added.add(service);
                }
            }
            if (shopIds.isEmpty()) {
                throw new BackendStub.Failure("Nothing to save");
            }
            store.table("petShopServices").removeAll(removed);
            for (JsonObject service : added) {
                service.addProperty("id", store.newId());
                store.table("petShopServices").add(service);
            }
            List<JsonObject> services = new ArrayList<>();
            for (String shopId : shopIds) {
                // The shop's service types follow the services it now has.
                JsonArray types = new JsonArray();
                for (JsonObject service : store.findAll("petShopServices", "psId", shopId)) {
                    services.add(service);
                    JsonObject type = store.get("petServiceTypes", service.get("serviceTypeId").getAsString());
                    if (!types.contains(type)) {
                        types.add(type);
                    }
                }
                store.get("petShops", shopId).add("petshopSers", types);
            }
            return services;
        });
    }

    /** The session user's shop, or a refusal. */
    private static JsonObject ownShop(Store store, BackendStub.Request request, String shopId) {
        JsonObject shop = store.get("petShops", shopId);
        JsonObject owner = shop.getAsJsonObject("owner");
        if (owner == null || !owner.get("id").getAsString().equals(request.userId)) {
            throw new BackendStub.Failure("Not your shop");
        }
        return shop;
    }

    private static void copyForm(JsonObject form, JsonObject shop) {
        for (String field : FORM_FIELDS) {
            if (form.has(field)) {
                shop.add(field, form.get(field));
            }
        }
    }

    /** Keeps the uploaded files in part order: the licence when licensePic names one, then photos. */
    private static void saveImages(Store store, BackendStub.Request request, JsonObject shop) {
        boolean withLicence = request.param("licensePic") != null;
        Map<String, byte[]> parts = new TreeMap<>(Comparator.comparingInt(Integer::parseInt));
        parts.putAll(request.files);
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            JsonObject image = store.saveImage(part.getValue(), shop.get("id").getAsString());
            if (withLicence && part.getKey().equals("0")) {
                shop.addProperty("licenseImgUri", image.get("uri").getAsString());
            } else {
                shop.getAsJsonArray("images").add(image);
            }
        }
    }
}
