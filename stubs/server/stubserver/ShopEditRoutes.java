// Part of the backend stand-in (see BackendStub): registering and editing pet shops and their services.
package stubserver;

class ShopEditRoutes {
    static void register(final BackendStub stub) {
    }
}
