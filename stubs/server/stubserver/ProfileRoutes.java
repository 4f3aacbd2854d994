// Part of the backend stand-in (see BackendStub): profile, log out, feedback.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class ProfileRoutes {
    /** The fields of a user that the user may change; the rest is the server's. */
    private static final String[] EDITABLE = {"nickname", "desc", "gender", "birthday", "emailAddr"};

    static void register(final BackendStub stub) {
        final Store store = stub.store;

        // The session user's own profile: the editable fields of "userVO" (the whole user as the
        // app holds it; an absent field is a cleared one) and, in file part "1", a new avatar.
        stub.sessionRoute("user/update", request -> {
            JsonObject sent = new JsonParser().parse(request.require("userVO")).getAsJsonObject();
            if (sent.has("id") && !sent.get("id").getAsString().equals(request.userId)) {
                throw new BackendStub.Failure("Not your profile");
            }
            if (!sent.has("nickname") || sent.get("nickname").getAsString().trim().isEmpty()) {
                throw new BackendStub.Failure("A nickname is required");
            }
            JsonObject user = store.get("users", request.userId);
            for (String field : EDITABLE) {
                if (sent.has(field) && !sent.get(field).isJsonNull()) {
                    user.add(field, sent.get(field));
                } else {
                    user.remove(field);
                }
            }
            byte[] image = request.files.get("1");
            if (image != null) {
                user.add("avatar", store.saveImage(image, request.userId));
            }
            return user;
        });

        // Ends the sessions of the user who logs out.
        stub.sessionRoute("logout", request -> {
            if (!request.require("userId").equals(request.userId)) {
                throw new BackendStub.Failure("Not your session");
            }
            stub.closeSession(request);
            return "";
        });

        stub.route("feedback", request -> {
            String suggestion = request.require("suggestion").trim();
            if (suggestion.isEmpty()) {
                throw new BackendStub.Failure("Missing parameter: suggestion");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.newId());
            row.addProperty("suggestion", suggestion);
            row.addProperty("contact", request.param("contact"));
            row.addProperty("appType", request.require("appType"));
            row.addProperty("userId", request.userId);
            row.addProperty("date", Store.now());
            store.table("feedback").add(row);
            return row;
        });
    }
}
