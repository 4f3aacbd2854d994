// Part of the backend stand-in (see BackendStub): user info, mobile change, real-name verification.
package stubserver;

import com.google.gson.JsonObject;

class UserInfoRoutes {
    static void register(final BackendStub stub) {
        final Store store = stub.store;

        // The session user's real-name claim, or null when none was submitted.
        stub.sessionRoute("user/getRealInfo", request -> store.find("realInfos", "userId", request.userId));

        // Keeps the claim with both ID photos as "verifying", in place of an earlier claim.
        stub.sessionRoute("user/userRealInfoVerify", request -> {
            String name = request.require("name");
            String idNum = request.require("idNum");
            byte[] sideA = request.files.get("sideA");
            byte[] sideB = request.files.get("sideB");
            if (sideA == null || sideB == null) {
                throw new BackendStub.Failure("Both sides of the ID card are needed");
            }
            JsonObject user = store.get("users", request.userId);
            store.table("realInfos").remove(store.find("realInfos", "userId", request.userId));
            JsonObject claim = new JsonObject();
            claim.addProperty("id", store.newId());
            claim.addProperty("userId", request.userId);
            claim.addProperty("realName", name);
            claim.addProperty("idNum", idNum);
            claim.addProperty("sideA", store.saveImage(sideA, claim.get("id").getAsString()).get("uri").getAsString());
            claim.addProperty("sideB", store.saveImage(sideB, claim.get("id").getAsString()).get("uri").getAsString());
            claim.addProperty("verified", "verifying");
            store.table("realInfos").add(claim);
            user.addProperty("realinfoVerified", "verifying");
            return claim;
        });

        // Moves the session user to a new mobile number when the code sent to it matches.
        stub.sessionRoute("user/modifymobile", request -> {
            String userId = request.require("userId");
            String mobile = request.require("newmobile");
            if (!userId.equals(request.userId)) {
                throw new BackendStub.Failure("Not your account");
            }
            if (store.find("accounts", "mobile", mobile) != null) {
                throw new BackendStub.Failure("This mobile number is already registered");
            }
            AccountRoutes.useAuthCode(store, mobile, "resetmobile", request.require("code"));
            JsonObject user = store.get("users", userId);
            JsonObject account = store.find("accounts", "userId", userId);
            if (account != null) {
                account.addProperty("mobile", mobile);
            }
            user.addProperty("mobile", mobile);
            return user;
        });

    }
}
