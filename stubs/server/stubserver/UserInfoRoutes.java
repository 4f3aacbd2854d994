// Part of the backend stand-in (see BackendStub): user info, mobile change, real-name verification.
package stubserver;

class UserInfoRoutes {
    static void register(final BackendStub stub) {
    }
}
