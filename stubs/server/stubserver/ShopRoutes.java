// Part of the backend stand-in (see BackendStub): pet shop lists, search, detail, claim, breeds.
package stubserver;

class ShopRoutes {
    static void register(final BackendStub stub) {
    }
}
