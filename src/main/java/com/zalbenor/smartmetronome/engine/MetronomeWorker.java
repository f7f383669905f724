/*
 * Runs the engine's messages on their own thread. Each message code from MessageThread's loop is
 * turned back into a WorkType here, and the handler then either calls into the engine or changes
 * the shared BeatState.
 */
package com.zalbenor.smartmetronome.engine;

class MetronomeWorker extends MessageThread {

    MetronomeWorker(MetronomeEngine e) {
        super();
        engine = e;
    }

    @Override
    public void handleMessage(int message, MessageThread.Payload payload) throws InterruptedException {
        // kMsgPauseAck carries a null payload and falls through to default, so that null is never
        // dereferenced.
        MetronomeEngine.BeatState state = (MetronomeEngine.BeatState)payload;
        MetronomeEngine.WorkType msg = MetronomeEngine.WorkType.values()[message];
        switch (msg) {
            case kMsgRender:
                engine.render(state, this);
                break;
            case kMsgRenderOnce:
                engine.renderOnce(state, this);
                break;
            case kMsgDecodeDone:
                state.beatCount = 0;
                state.ready = true;
                break;
            case kMsgPause:
                state.paused = true;
                // Posting with a cleared queue drops any pending kMsgRender, which stops the
                // render loop.
                post(MetronomeEngine.WorkType.kMsgPauseAck.ordinal(), null, true);
                break;
            case kMsgResume:
                state.paused = false;
                state.ready = false;
                // Starts the render loop, which keeps reposting itself until paused or ready is
                // set.
                post(MetronomeEngine.WorkType.kMsgRender.ordinal(), state, false);
                break;
            default:
                break;
        }
    }

    final MetronomeEngine engine;
}
