package app.messaging;

/**
 * WorkManager's WorkGenerationalId as the app's merged code names it: a work spec id together
 * with the generation of that spec. Two ids are equal when both parts are.
 */
public final class WorkSpec {
    public final String id;
    public final int generation;

    public WorkSpec(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WorkSpec)) {
            return false;
        }
        WorkSpec workSpec = (WorkSpec) other;
        return generation == workSpec.generation && id.equals(workSpec.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + generation;
    }

    @Override
    public String toString() {
        return "work " + id + " in generation " + generation;
    }
}
