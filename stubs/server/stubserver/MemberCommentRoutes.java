// Part of the backend stand-in (see BackendStub): shop members and shop comments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Shops are "petShops" rows (PetShopVO, owner {"id"}); members are "shopMembers" rows
 * {petShopId, userId}; comments and their replies are "petShopComments" rows (PetShopCommentVO,
 * user {"id"}, commenton the id of the comment replied to, absent on a main comment).
 */
class MemberCommentRoutes {
    static void register(final BackendStub stub) {
        final Store store = stub.store;

        // Members of one of the session user's shops, a page of "count" from page "index".
        stub.sessionRoute("merchant/getMember", request -> {
            JsonObject shop = store.get("petShops", request.require("psId"));
            if (!isOwner(shop, request.userId)) {
                throw new BackendStub.Failure("Not your shop");
            }
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject member : store.findAll("shopMembers", "petShopId", text(shop, "id"))) {
                members.add(SocialRoutes.person(store, text(member, "userId"), request.userId));
            }
            return new BackendStub.Page(Store.page(members, request.intParam("index", 0),
                    request.intParam("count", 20)), members.size());
        });

        // Main comments of a shop, newest first, older than "startDate" when given.
        stub.route("petshopCom/getComsBypsId", request -> {
            String psId = request.require("psId");
            String startDate = request.param("startDate");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject comment : mainComments(store, psId)) {
                if (startDate == null || startDate.isEmpty() || text(comment, "commentDate").compareTo(startDate) < 0) {
                    found.add(comment);
                }
            }
            found.sort(Comparator.comparing((JsonObject c) -> text(c, "commentDate")).reversed());
            int count = request.intParam("count", 20);
            return shown(store, found.subList(0, Math.min(count, found.size())));
        });

        // Main comments of a shop by rating ("orderby" asc or desc, newest first on a tie), paged.
        stub.route("petshopCom/getComsByRating", request -> {
            List<JsonObject> found = mainComments(store, request.require("psId"));
            found.sort(Comparator.comparing((JsonObject c) -> text(c, "commentDate")).reversed());
            Comparator<JsonObject> byRating = Comparator.comparing((JsonObject c) -> c.get("rating").getAsFloat());
            found.sort("asc".equals(request.param("orderby")) ? byRating : byRating.reversed());
            return shown(store, Store.page(found, request.intParam("index", 0), request.intParam("count", 20)));
        });

        // A comment on a shop, or a reply to one of its comments (commentOn).
        stub.sessionRoute("petshopCom/add", request -> {
            JsonObject shop = store.get("petShops", request.require("psId"));
            String commentOn = request.param("commentOn");
            if (commentOn != null && !commentOn.isEmpty()
                    && !text(shop, "id").equals(text(store.get("petShopComments", commentOn), "petShopId"))) {
                throw new BackendStub.Failure("Comment not on this shop");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", store.newId());
            comment.addProperty("rating", Float.parseFloat(request.require("rating")));
            JsonObject user = new JsonObject();
            user.addProperty("id", request.userId);
            comment.add("user", user);
            comment.addProperty("commentDate", Store.now());
            if (commentOn != null && !commentOn.isEmpty()) {
                comment.addProperty("commenton", commentOn);
            }
            comment.addProperty("content", request.require("content"));
            comment.addProperty("petShopId", text(shop, "id"));
            store.table("petShopComments").add(comment);
            return comment;
        });

        // Deletes a comment with its replies; its author or the shop's owner may.
        stub.sessionRoute("petshopCom/delete", request -> {
            JsonObject comment = store.get("petShopComments", request.require("psComId"));
            JsonObject shop = store.find("petShops", "id", text(comment, "petShopId"));
            if (!request.userId.equals(comment.getAsJsonObject("user").get("id").getAsString())
                    && (shop == null || !isOwner(shop, request.userId))) {
                throw new BackendStub.Failure("Not allowed");
            }
            List<JsonObject> removed = new ArrayList<>();
            removed.add(comment);
            for (int i = 0; i < removed.size(); i++) {
                removed.addAll(store.findAll("petShopComments", "commenton", text(removed.get(i), "id")));
            }
            store.table("petShopComments").removeAll(removed);
            return removed;
        });
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
    }

    private static boolean isOwner(JsonObject shop, String userId) {
        return shop.has("owner") && userId.equals(text(shop.getAsJsonObject("owner"), "id"));
    }

    private static List<JsonObject> mainComments(Store store, String psId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject comment : store.findAll("petShopComments", "petShopId", psId)) {
            if (text(comment, "commenton") == null) {
                found.add(comment);
            }
        }
        return found;
    }

    /** Copies of the comments with every reply under them, oldest first. */
    private static JsonArray shown(Store store, List<JsonObject> comments) {
        JsonArray shown = new JsonArray();
        for (JsonObject comment : comments) {
            JsonObject copy = comment.deepCopy();
            List<JsonObject> replies = new ArrayList<>(store.findAll("petShopComments", "commenton", text(comment, "id")));
            for (int i = 0; i < replies.size(); i++) {
                replies.addAll(store.findAll("petShopComments", "commenton", text(replies.get(i), "id")));
            }
            replies.sort(Comparator.comparing((JsonObject c) -> text(c, "commentDate")));
            JsonArray subComments = new JsonArray();
            for (JsonObject reply : replies) {
                subComments.add(reply.deepCopy());
            }
            copy.add("subComments", subComments);
            shown.add(copy);
        }
        return shown;
    }
}
