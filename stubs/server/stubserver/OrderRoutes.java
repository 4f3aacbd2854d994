// Part of the backend stand-in (see BackendStub): service orders.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class OrderRoutes {
    private static final List<String> FINISHED = Arrays.asList("completed", "cancelled", "timeout");

    /** Whether the session user owns the order's shop (petShops rows name their owner). */
    private static boolean ownsShop(Store store, JsonObject order, String userId) {
        JsonObject shop = order.has("petShop") ? store.find("petShops", "id",
                order.getAsJsonObject("petShop").get("id").getAsString()) : null;
        return shop != null && shop.has("owner")
                && userId.equals(shop.getAsJsonObject("owner").get("id").getAsString());
    }

    /** The base order of the user's order with that id, or a refusal. */
    private static JsonObject baseOrder(Store store, BackendStub.Request request) {
        String id = request.require("baseOrderId");
        for (JsonObject order : store.table("serviceOrders")) {
            JsonObject base = order.getAsJsonObject("baseorder");
            if (base.get("id").getAsString().equals(id) && ownsShop(store, order, request.userId)) {
                return base;
            }
        }
        throw new BackendStub.Failure("Not found: order " + id);
    }

    /** Moves the order from one of the given statuses to the new one. */
    private static JsonObject change(Store store, BackendStub.Request request, String to, String... from) {
        JsonObject base = baseOrder(store, request);
        if (!Arrays.asList(from).contains(base.get("orderStatus").getAsString())) {
            throw new BackendStub.Failure("The order is " + base.get("orderStatus").getAsString());
        }
        base.addProperty("orderStatus", to);
        return base;
    }

    static void register(final BackendStub stub) {
        final Store store = stub.store;

        // The orders of the user's shops, finished or in progress (drafts are the customer's),
        // newest submission first, one page of them.
        stub.sessionRoute("order/getOrderByPsOwner", request -> {
            boolean finished = "true".equals(request.param("isFinished"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : store.table("serviceOrders")) {
                String status = order.getAsJsonObject("baseorder").get("orderStatus").getAsString();
                if (ownsShop(store, order, request.userId) && !"draft".equals(status)
                        && FINISHED.contains(status) == finished) {
                    rows.add(order);
                }
            }
            rows.sort((a, b) -> b.getAsJsonObject("baseorder").get("submitDate").getAsString()
                    .compareTo(a.getAsJsonObject("baseorder").get("submitDate").getAsString()));
            return new BackendStub.Page(Store.array(Store.page(rows,
                    request.intParam("index", 0), request.intParam("count", 20))), rows.size());
        });

        stub.sessionRoute("order/confirmOrder", request -> change(store, request, "confirmed", "submitted"));

        stub.sessionRoute("order/completeOrder", request -> {
            JsonObject base = change(store, request, "completed", "confirmed");
            base.addProperty("endDate", Store.now());
            return base;
        });

        stub.sessionRoute("order/cancelOrder", request -> {
            String reason = request.require("reason").trim();
            if (reason.length() < 5 || reason.length() > 100) {
                throw new BackendStub.Failure("The reason needs 5 to 100 characters");
            }
            JsonObject base = change(store, request, "cancelled", "submitted", "confirmed");
            base.addProperty("statusReason", reason);
            base.addProperty("cancelDate", Store.now());
            return base;
        });
    }
}
