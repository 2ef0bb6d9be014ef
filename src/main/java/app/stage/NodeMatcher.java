/*
 * Decides whether source nodes may be linked to target ports, with the kind fixing the shape of
 * the link. matchesChain takes many sources and one target; matchesTail takes one source and many
 * targets. Each hands its degenerate case to the other: kind 1 paths of length one go to
 * matchesTail, and kind 0 tails with one target go to matchesChain. The handoffs never loop,
 * because each delegated call lands in the branch that does the check itself. Subclasses refine
 * the fixed-type kind by overriding matches.
 */
package app.stage;

import java.util.Arrays;
import java.util.LinkedList;

import app.media.DisclaimerComparator;
import app.media.EventBus2;
import app.media.InputPort;
import app.media.MultiInputNode;
import app.view.ChatViewBinder;

/**
 * Decides whether nodes may be linked. Kind 0 links many sources to one target and kind 1 one
 * source to many targets, both checked against a list of accepted types; any other kind links a
 * single source of one type to a single target of another type.
 */
public class NodeMatcher implements DisclaimerComparator {
    public final Class type;
    public final Object payload;
    public final int kind;

    public NodeMatcher(Class typeMatcher, Object parametersMatcher, int kind) {
        this.kind = kind;
        this.type = typeMatcher;
        this.payload = parametersMatcher;
    }

    /**
     * Kind 0 matcher. The target must be a MultiInputNode, and every source must be an instance of
     * one of the binder's types.
     */
    public NodeMatcher(ChatViewBinder types) {
        this.kind = 0;
        this.payload = types;
        this.type = MultiInputNode.class;
    }

    /**
     * Builds the fixed-type kind 2, where payload holds the class the target must be an instance
     * of.
     */
    public static NodeMatcher of(Class inputType, Class outputType) {
        return new NodeMatcher(inputType, outputType, 2);
    }

    public final boolean matchesChain(LinkedList path,
                               InputPort target) {
        // Kind 1 accepts only a single-source path, which is rewrapped so matchesTail applies its
        // checks. For example, path [s] with target t becomes matchesTail(s, [t]).
        if (kind == 1) {
            if (path.size() == 1) {
                LinkedList<InputPort> targets = new LinkedList<>();
                targets.add(target);
                return matchesTail((EventBus2) path.iterator().next(),
                        targets);
            }
            return false;
        }
        if (kind != 0) {
            if (path.size() == 1) {
                EventBus2 conversation = (EventBus2) path.iterator().next();
                return type.isInstance(conversation) &&
                               ((Class) this.payload).isInstance(target) &&
                               matches(conversation);
            }
            return false;
        }
        // Kind 0 with an empty path passes whenever the target type fits, since the loop below
        // then never runs.
        if (!type.isInstance(target)) {
            return false;
        }
        for (EventBus2 source : (LinkedList<EventBus2>) path) {
            boolean valid = Arrays.stream((Class[]) ((ChatViewBinder) payload).types)
                                    .anyMatch((type) -> type.isInstance(source));
            if (!valid)
                return false;
        }
        return true;
    }

    public final boolean matchesTail(EventBus2 source,
                              LinkedList targets) {
        if (kind == 1) {
            if (type.isInstance(source)) {
                for (InputPort target : (LinkedList<InputPort>) targets) {
                    boolean valid = Arrays
                                             .stream((Class[]) ((ChatViewBinder) payload).types)
                                             .anyMatch((type) -> type.isInstance(target));
                    if (!valid) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        // Any kind other than 0 or 1 needs exactly one target: type must fit the source, the
        // payload class must fit the target, and matches must accept the source.
        if (kind != 0) {
            if (targets.size() == 1) {
                InputPort target = (InputPort) targets.iterator().next();
                return type.isInstance(source) &&
                               ((Class) this.payload).isInstance(target) &&
                               matches(source);
            }
            return false;
        }
        if (targets.size() == 1) {
            LinkedList<EventBus2> conversations = new LinkedList<>();
            conversations.add(source);
            return matchesChain(conversations,
                    (InputPort) targets.iterator().next());
        }
        return false;
    }

    public boolean matches(EventBus2 conversation) {
        return true;
    }
}
