/*
 * Produces a new builder linking an operator to a source on every create call, with the operator
 * passed before the source. Kinds 0 and 1 give a StageHandler with the constant 19; any other kind
 * gives a DispatchWrapper with 20. The operator arrives as a ChatController and is stored as a
 * StatusUpdateRunnable.
 */
package app.stage;

import app.handler.StageHandler;
import app.media.ChatController;
import app.media.StatusUpdateRunnable;
import app.media.TaskBuilder;
import app.media.TaskSource;
import app.messaging.DispatchWrapper;

public final class OperatorStageFactory implements TaskSource {

    public final int kind;
    public final ChatController source;
    public final StatusUpdateRunnable operator;

    public OperatorStageFactory(ChatController operator,
            ChatController source, int kind) {
        this.kind = kind;
        this.operator = operator;
        this.source = source;
    }

    @Override
    public TaskBuilder create() {
        switch(this.kind) {
            case 0:
                return new StageHandler(19, this.operator, this.source);
            case 1:
                return new StageHandler(19, this.operator, this.source);
            default:
                return new DispatchWrapper(20, this.operator, this.source);        }
    }
}
