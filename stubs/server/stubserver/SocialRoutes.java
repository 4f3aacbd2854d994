// Part of the backend stand-in (see BackendStub): user profiles, follows, pets.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Follow relations are rows of "userRelations" shaped as UserRelationShipVO: "user" follows
 * "follow" (each holds the user's id). Likes and collections are rows of "likes" and "collections"
 * with userId and msgId; the counts live on the user and message rows. Changes answer an empty
 * string as data.
 */
class SocialRoutes {
    /** The fields of a reply's objects that hold a person: a poster, a commenter, a shop comment's user. */
    private static final List<String> PERSON_FIELDS = Arrays.asList("poster", "commenter", "commentOnUser", "user");

    static void register(final BackendStub stub) {
        final Store store = stub.store;

        stub.route("user/getUserByNickName", request -> {
            JsonObject user = store.find("users", "nickname", request.require("nickName"));
            if (user == null) {
                throw new BackendStub.Failure("The user does not exist");
            }
            return asSeenBy(store, user, request.userId);
        });

        // The user's posts older than startDate, newest first.
        stub.route("message/getMsgListByUser", request -> {
            String userId = request.require("userId");
            String startDate = request.require("startDate");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject message : store.table("messages")) {
                if (userId.equals(idOf(message, "poster")) && message.get("postedDate").getAsString().compareTo(startDate) < 0) {
                    posts.add(message);
                }
            }
            posts.sort((a, b) -> b.get("postedDate").getAsString().compareTo(a.get("postedDate").getAsString()));
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject message : Store.page(posts, 0, request.intParam("count", 20))) {
                JsonObject copy = message.deepCopy();
                copy.addProperty("liked", String.valueOf(marked(store, "likes", request.userId, copy.get("id").getAsString()) != null));
                copy.addProperty("collected", String.valueOf(marked(store, "collections", request.userId, copy.get("id").getAsString()) != null));
                page.add(copy);
            }
            return page;
        });

        stub.sessionRoute("user/follow", request -> {
            String followId = request.require("followId");
            if (followId.equals(request.userId)) {
                throw new BackendStub.Failure("You can't follow yourself");
            }
            JsonObject followed = store.get("users", followId);
            JsonObject relation = relation(store, request.userId, followId);
            boolean follow = "true".equals(request.require("isFollow"));
            if (follow && relation == null) {
                relation = new JsonObject();
                relation.addProperty("id", store.newId());
                relation.add("user", idObject(request.userId));
                relation.add("follow", idObject(followId));
                relation.addProperty("createdDate", Store.now());
                store.table("userRelations").add(relation);
            } else if (!follow && relation != null) {
                store.table("userRelations").remove(relation);
            } else {
                return "";
            }
            addTo(store.get("users", request.userId), "followCount", follow ? 1 : -1);
            addTo(followed, "fansCount", follow ? 1 : -1);
            return "";
        });

        // The users the given user follows, and the users who follow them.
        stub.route("user/getFollows", request -> related(store, "user", "follow", request));
        stub.route("user/getFans", request -> related(store, "follow", "user", request));

        stub.route("pet/getPetsByUser", request -> {
            List<JsonObject> pets = new ArrayList<>();
            for (JsonObject pet : store.table("pets")) {
                if (request.require("ownerId").equals(idOf(pet, "master"))) {
                    pets.add(pet);
                }
            }
            return pets;
        });

        stub.sessionRoute("pet/delete", request -> {
            JsonObject pet = store.get("pets", request.require("petId"));
            if (!request.userId.equals(idOf(pet, "master"))) {
                throw new BackendStub.Failure("Not your pet");
            }
            store.table("pets").remove(pet);
            addTo(store.get("users", request.userId), "petCount", -1);
            return "";
        });
    }

    /** The user's mark (a likes or collections row) on the message, or null. */
    private static JsonObject marked(Store store, String table, String userId, String msgId) {
        for (JsonObject row : store.findAll(table, "msgId", msgId)) {
            if (row.get("userId").getAsString().equals(userId)) {
                return row;
            }
        }
        return null;
    }

    private static List<JsonObject> related(Store store, String side, String other, BackendStub.Request request) {
        String userId = request.require("userId");
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject relation : store.table("userRelations")) {
            if (userId.equals(idOf(relation, side))) {
                users.add(person(store, idOf(relation, other), request.userId));
            }
        }
        return users;
    }

    private static JsonObject relation(Store store, String userId, String followId) {
        for (JsonObject relation : store.table("userRelations")) {
            if (userId.equals(idOf(relation, "user")) && followId.equals(idOf(relation, "follow"))) {
                return relation;
            }
        }
        return null;
    }

    /** The user row as it stands, with isFollowed as the viewer sees it. */
    static JsonObject person(Store store, String userId, String viewerId) {
        return asSeenBy(store, store.get("users", userId), viewerId);
    }

    /** Puts in each person field of an object of a reply the user as they stand, as the viewer sees them. */
    static void fillPeople(Store store, JsonObject object, String viewerId) {
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            String userId = PERSON_FIELDS.contains(field.getKey()) && field.getValue().isJsonObject()
                    ? field.getValue().getAsJsonObject().get("id").getAsString() : null;
            if (userId != null && store.find("users", "id", userId) != null) {
                field.setValue(person(store, userId, viewerId));
            }
        }
    }

    /** A copy of the user row with isFollowed as the viewer sees it. */
    private static JsonObject asSeenBy(Store store, JsonObject user, String viewerId) {
        JsonObject copy = user.deepCopy();
        copy.addProperty("isFollowed", String.valueOf(viewerId != null && relation(store, viewerId, user.get("id").getAsString()) != null));
        return copy;
    }

    private static String idOf(JsonObject row, String field) {
        return row.has(field) && row.get(field).isJsonObject() ? row.getAsJsonObject(field).get("id").getAsString() : null;
    }

    private static JsonObject idObject(String id) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        return object;
    }

    private static void addTo(JsonObject row, String field, int delta) {
        row.addProperty(field, (row.has(field) ? row.get(field).getAsInt() : 0) + delta);
    }
}
