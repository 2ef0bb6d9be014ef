package app.messaging;

/** Link between two work items: {@code prerequisiteId} must finish before {@code workSpecId} can run. */
public final class Dependency {
    public final String workSpecId;
    public final String prerequisiteId;

    public Dependency(String workSpecId, String prerequisiteId) {
        // Only prerequisiteId goes through k; workSpecId is stored exactly as passed.
        q6.a_2.k(prerequisiteId, "prerequisiteId");
        this.workSpecId = workSpecId;
        this.prerequisiteId = prerequisiteId;
    }
}
