// Part of the backend stand-in (see BackendStub): service orders.
package stubserver;

class OrderRoutes {
    static void register(final BackendStub stub) {
    }
}
