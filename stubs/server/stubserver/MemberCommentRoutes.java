// Part of the backend stand-in (see BackendStub): shop members and shop comments.
package stubserver;

class MemberCommentRoutes {
    static void register(final BackendStub stub) {
    }
}
