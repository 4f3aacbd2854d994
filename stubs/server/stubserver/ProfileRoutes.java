// Part of the backend stand-in (see BackendStub): profile, log out, feedback.
package stubserver;

class ProfileRoutes {
    static void register(final BackendStub stub) {
    }
}
