// Part of the backend stand-in (see BackendStub): log in, register, password reset, sessions.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Random;

class AccountRoutes {
    private static final Random RANDOM = new Random();

    static void register(final BackendStub stub) {
        final Store store = stub.store;

        // loginName is the mobile, password its MD5; opens the session and notes the login.
        stub.route("merchant/login", request -> {
            JsonObject account = store.find("accounts", "mobile", request.require("loginName"));
            if (account == null || !account.get("password").getAsString().equals(request.require("password"))) {
                throw new BackendStub.Failure("Wrong mobile number or password");
            }
            String userId = account.get("userId").getAsString();
            JsonObject user = store.get("users", userId);
            user.addProperty("lastLoginDate", Store.now());
            user.addProperty("lastLoginPlatform", request.param("loginPlatform"));
            stub.openSession(request, userId);
            return user;
        });

        // "Sends" a 6-digit code to the mobile: kept in authCodes, where the tests read it.
        stub.route("authCode/getAuthCode", request -> {
            String mobile = request.require("mobile");
            String businessType = request.require("businessType");
            boolean registered = store.find("accounts", "mobile", mobile) != null;
            if (registered && (businessType.equals("register") || businessType.equals("resetmobile"))) {
                throw new BackendStub.Failure("This mobile number is already registered");
            }
            if (!registered && businessType.equals("resetpw")) {
                throw new BackendStub.Failure("No account has this mobile number");
            }
            store.table("authCodes").removeIf(row -> row.get("mobile").getAsString().equals(mobile)
                    && row.get("businessType").getAsString().equals(businessType));
            JsonObject code = new JsonObject();
            code.addProperty("mobile", mobile);
            code.addProperty("businessType", businessType);
            code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            code.addProperty("sentDate", Store.now());
            store.table("authCodes").add(code);
            return "";
        });

        stub.route("user/resetpw", request -> {
            String mobile = request.require("mobile");
            useAuthCode(store, mobile, "resetpw", request.require("code"));
            JsonObject account = store.find("accounts", "mobile", mobile);
            if (account == null) {
                throw new BackendStub.Failure("No account has this mobile number");
            }
            account.addProperty("password", request.require("password"));
            return "";
        });

        // A new merchant, not yet real-name verified.
        stub.route("user/register", request -> {
            String mobile = request.require("mobile");
            String password = request.require("password");
            if (store.find("accounts", "mobile", mobile) != null) {
                throw new BackendStub.Failure("This mobile number is already registered");
            }
            useAuthCode(store, mobile, "register", request.require("code"));
            String userId = store.newId();
            JsonObject account = new JsonObject();
            account.addProperty("userId", userId);
            account.addProperty("mobile", mobile);
            account.addProperty("password", password);
            store.table("accounts").add(account);
            JsonObject type = new JsonObject();
            type.addProperty("id", "t1");
            type.addProperty("name", "petShopOwner");
            type.addProperty("category", "user");
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("nickname", mobile);
            user.addProperty("mobile", mobile);
            user.add("type", type);
            user.addProperty("realinfoVerified", "false");
            user.addProperty("registerDate", Store.now());
            store.table("users").add(user);
            return user;
        });

        stub.route("buildsession", request -> {
            String userId = request.require("userId");
            store.get("users", userId);
            stub.openSession(request, userId);
            return "";
        });
    }

    /** Spends the code last sent to the mobile for the business type, or refuses. */
    static void useAuthCode(Store store, String mobile, String businessType, String code) {
        for (JsonObject row : store.findAll("authCodes", "mobile", mobile)) {
            if (row.get("businessType").getAsString().equals(businessType) && row.get("code").getAsString().equals(code)) {
                store.table("authCodes").remove(row);
                return;
            }
        }
        throw new BackendStub.Failure("The code is wrong or has expired");
    }
}
