/*
 * Builds, on each create call, the builder that joins an operator to a MultiInputNode sink. Kind 0
 * yields a DispatchWrapper with the constant 17 and casts the operator to CodecNode. For that kind
 * the operator must also be a CodecNode, or create throws ClassCastException. Every other kind
 * yields a StageHandler with the constant 18.
 */
package app.stage;

import app.handler.StageHandler;
import app.media.CodecNode;
import app.media.MultiInputNode;
import app.media.StatusUpdateRunnable;
import app.media.TaskBuilder;
import app.media.TaskSource;
import app.messaging.DispatchWrapper;

/**
 * Creates the stage between an operator and a {@link MultiInputNode}.
 */
public final class OperatorPairFactory implements TaskSource {

    public final StatusUpdateRunnable operator;
    public final MultiInputNode sink;
    public final int kind;

    public OperatorPairFactory(final StatusUpdateRunnable operator,
                                  final MultiInputNode sink, int kind) {
        this.kind = kind;
        this.operator = operator;
        this.sink = sink;
    }

    @Override
    public TaskBuilder create() {
        TaskBuilder builder;
        switch (this.kind) {
            case 1:
                builder = new StageHandler(this.operator, this.sink, 18);
                break;
            case 0:
                builder = new DispatchWrapper(17, (CodecNode) this.operator, this.sink);
                break;
            default:
                builder = new StageHandler(this.operator, this.sink, 18);
        }
        return builder;
    }
}
