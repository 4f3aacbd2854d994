// Part of the backend stand-in (see BackendStub): log in, register, password reset, sessions.
package stubserver;

class AccountRoutes {
    static void register(final BackendStub stub) {
    }
}
