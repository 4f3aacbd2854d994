// Part of the backend stand-in (see BackendStub): messages, comments, forwards, likes.
package stubserver;

class MessageRoutes {
    static void register(final BackendStub stub) {
    }
}
