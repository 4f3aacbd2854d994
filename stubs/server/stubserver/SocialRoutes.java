// Part of the backend stand-in (see BackendStub): user profiles, follows, pets.
package stubserver;

class SocialRoutes {
    static void register(final BackendStub stub) {
    }
}
