// Part of the backend stand-in (see BackendStub): messages, comments, forwards, likes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MessageRoutes {
    /** The user as a new message or comment row keeps them; a reply shows them as they stand (SocialRoutes.fillPeople). */
    static JsonObject person(Store store, String userId) {
        JsonObject user = store.get("users", userId);
        JsonObject person = new JsonObject();
        for (String field : new String[] {"id", "nickname", "avatar", "type"}) {
            if (user.has(field)) {
                person.add(field, user.get(field));
            }
        }
        return person;
    }

    /** Puts the original, as it is now, in the fwMsgVO of a forward in a reply (none once deleted). */
    static void addOriginal(Store store, JsonObject object) {
        JsonObject original = object.has("fwMsgId") ? store.find("messages", "id", text(object, "fwMsgId")) : null;
        if (original != null) {
            object.add("fwMsgVO", original.deepCopy());
        }
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static void count(JsonObject row, String field, int by) {
        row.addProperty(field, Math.max(0, (row.has(field) ? row.get(field).getAsInt() : 0) + by));
    }

    /** Rows newest first by the date field, older than startDate when given, at most count. */
    private static JsonArray before(List<JsonObject> rows, String dateField, BackendStub.Request request) {
        String startDate = request.param("startDate");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            if (startDate == null || startDate.isEmpty() || text(row, dateField).compareTo(startDate) < 0) {
                found.add(row);
            }
        }
        found.sort((a, b) -> text(b, dateField).compareTo(text(a, dateField)));
        return Store.array(Store.page(found, 0, request.intParam("count", 20)));
    }

    /** Adds or removes the user's mark (a likes or collections row) and moves the message's count. */
    private static JsonObject mark(Store store, BackendStub.Request request, String table, String flag, String counter) {
        JsonObject message = store.get("messages", request.require("msgId"));
        JsonObject existing = null;
        for (JsonObject row : store.findAll(table, "msgId", message.get("id").getAsString())) {
            if (request.userId.equals(text(row, "userId"))) {
                existing = row;
            }
        }
        boolean on = "true".equals(request.require(flag));
        if (on && existing == null) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", request.userId);
            row.addProperty("msgId", message.get("id").getAsString());
            row.addProperty("createDate", Store.now());
            store.table(table).add(row);
            count(message, counter, 1);
        } else if (!on && existing != null) {
            store.table(table).remove(existing);
            count(message, counter, -1);
        }
        return message;
    }

    /** A new message row of the session user from the app's messageVO. */
    private static JsonObject newMessage(Store store, BackendStub.Request request, JsonObject vo) {
        JsonObject row = new JsonObject();
        row.addProperty("id", store.newId());
        row.addProperty("content", text(vo, "content"));
        row.addProperty("postedDate", Store.now());
        row.add("poster", person(store, request.userId));
        for (String field : new String[] {"userLatitude", "userLongitude"}) {
            if (vo.has(field)) {
                row.add(field, vo.get(field));
            }
        }
        for (String field : new String[] {"forwardCount", "likeCount", "collectCount", "commentCount"}) {
            row.addProperty(field, 0);
        }
        return row;
    }

    static void register(final BackendStub stub) {
        final Store store = stub.store;

        stub.route("type/getMessageType", request -> store.table("messageTypes"));

        stub.route("msgComment/getCommentsByMsgId", request ->
                before(store.findAll("comments", "msgId", request.require("msgId")), "commentDate", request));

        stub.route("message/getForwardsByMsgId", request ->
                before(store.findAll("messages", "fwMsgId", request.require("msgId")), "postedDate", request));

        // The users who liked the message, latest like first, one page of them.
        stub.route("user/getMsglikeUsers", request -> {
            List<JsonObject> likes = store.findAll("likes", "msgId", request.require("msgId"));
            likes.sort((a, b) -> text(b, "createDate").compareTo(text(a, "createDate")));
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject like : Store.page(likes, request.intParam("index", 0), request.intParam("count", 20))) {
                users.add(SocialRoutes.person(store, like.get("userId").getAsString(), request.userId));
            }
            return new BackendStub.Page(Store.array(users), likes.size());
        });

        stub.sessionRoute("message/like", request -> mark(store, request, "likes", "isLike", "likeCount"));

        stub.sessionRoute("message/collect", request -> mark(store, request, "collections", "isCollect", "collectCount"));

        // The poster deletes a message; a forward takes its original's count down with it.
        stub.sessionRoute("message/delete", request -> {
            JsonObject message = store.get("messages", request.require("msgId"));
            if (!request.userId.equals(message.getAsJsonObject("poster").get("id").getAsString())) {
                throw new BackendStub.Failure("Not your message");
            }
            JsonObject original = store.find("messages", "id", text(message, "fwMsgId"));
            if (original != null) {
                count(original, "forwardCount", -1);
            }
            count(store.get("users", request.userId), "messageCount", -1);
            store.table("messages").remove(message);
            return null;
        });

        // The commenter or the message's poster deletes a comment.
        stub.sessionRoute("msgComment/deleteComment", request -> {
            JsonObject comment = store.get("comments", request.require("commentId"));
            JsonObject message = store.get("messages", comment.get("msgId").getAsString());
            if (!request.userId.equals(comment.getAsJsonObject("commenter").get("id").getAsString())
                    && !request.userId.equals(message.getAsJsonObject("poster").get("id").getAsString())) {
                throw new BackendStub.Failure("Not your comment");
            }
            count(message, "commentCount", -1);
            store.table("comments").remove(comment);
            return null;
        });

        // A new post of one of the message types, with its images as file parts "0".."8".
        stub.sessionRoute("message/add", request -> {
            JsonObject vo = BackendStub.GSON.fromJson(request.require("messageVO"), JsonObject.class);
            if (!vo.has("type") || vo.get("type").isJsonNull()
                    || store.find("messageTypes", "id", text(vo.getAsJsonObject("type"), "id")) == null) {
                throw new BackendStub.Failure("Unknown message type");
            }
            JsonObject row = newMessage(store, request, vo);
            row.add("type", store.find("messageTypes", "id", text(vo.getAsJsonObject("type"), "id")));
            JsonArray images = new JsonArray();
            for (int i = 0; i < 9; i++) {
                byte[] image = request.files.get(String.valueOf(i));
                if (image != null) {
                    images.add(store.saveImage(image, row.get("id").getAsString()));
                }
            }
            if (images.size() == 0 && text(row, "content").trim().isEmpty()) {
                throw new BackendStub.Failure("Empty message");
            }
            row.add("images", images);
            store.table("messages").add(row);
            count(store.get("users", request.userId), "messageCount", 1);
            return row;
        });

        // A forward: a message of the original's type that names it by fwMsgId.
        stub.sessionRoute("message/forward", request -> {
            JsonObject vo = BackendStub.GSON.fromJson(request.require("messageVO"), JsonObject.class);
            JsonObject original = store.get("messages", text(vo, "fwMsgId"));
            JsonObject row = newMessage(store, request, vo);
            row.addProperty("fwMsgId", original.get("id").getAsString());
            if (original.has("type")) {
                row.add("type", original.get("type"));
            }
            store.table("messages").add(row);
            count(original, "forwardCount", 1);
            count(store.get("users", request.userId), "messageCount", 1);
            return row;
        });

        // A comment on a message, optionally replying to a user (commentOn).
        stub.sessionRoute("msgComment/addComment", request -> {
            JsonObject message = store.get("messages", request.require("msgId"));
            String content = request.require("content").trim();
            if (content.isEmpty()) {
                throw new BackendStub.Failure("Empty comment");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", store.newId());
            comment.addProperty("msgId", message.get("id").getAsString());
            comment.add("commenter", person(store, request.userId));
            String commentOn = request.param("commentOn");
            if (commentOn != null && !commentOn.isEmpty()) {
                comment.add("commentOnUser", person(store, commentOn));
            }
            comment.addProperty("commentDate", Store.now());
            comment.addProperty("content", content);
            store.table("comments").add(comment);
            count(message, "commentCount", 1);
            return comment;
        });
    }
}
