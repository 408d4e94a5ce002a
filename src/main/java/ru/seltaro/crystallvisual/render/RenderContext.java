/*
 * Holds per-thread state for one GUI frame between begin and end. dispatchRender and
 * postRenderEvent use flags on that state so a GuiRenderState event is posted at most once per
 * frame. Through the ready and consumed flags, a dispatched frame can be claimed once with
 * consume.
 */
package ru.seltaro.crystallvisual.render;

import meteordevelopment.orbit.IEventBus;

import net.minecraft.class_332;
import net.minecraft.class_9779;

import ru.seltaro.crystallvisual.api.events.GuiRenderState;

public final class RenderContext {
    /**
     * Each thread gets its own state, created inactive on first access.
     */
    private static final ThreadLocal<RenderState> CONTEXT = ThreadLocal.withInitial(RenderState::new);

    private RenderContext() {
    }

    public static void begin(class_332 context, class_9779 tickDelta) {
        RenderState state = CONTEXT.get();
        state.drawContext = context;
        state.tickDelta = tickDelta;
        state.dispatched = false;
        state.posted = false;
        state.ready = false;
        state.consumed = false;
        state.active = true;
    }

    public static void end() {
        RenderState state = CONTEXT.get();
        state.active = false;
        state.drawContext = null;
        state.tickDelta = null;
        state.dispatched = false;
        state.posted = false;
        state.ready = false;
        state.consumed = false;
    }

    /**
     * Returns null outside a begin/end pair, which turns the dispatch methods into no-ops.
     */
    public static RenderState current() {
        RenderState state = CONTEXT.get();
        return state.active ? state : null;
    }


    /**
     * Only the first call per frame marks the state dispatched and ready and then posts. If
     * postRenderEvent already ran directly, the frame still becomes ready but nothing is posted
     * twice.
     */
    public static void dispatchRender(IEventBus eventBus) {
        RenderState state = current();
        if (state == null) return;
        if (!state.markDispatched()) return;
        postRenderEvent(eventBus);
    }


    public static void postRenderEvent(IEventBus eventBus) {
        RenderState state = current();
        if (state == null) return;
        if (!state.markPosted()) return;
        // prepare runs with the same context before any listener receives the event.
        EffectIcons.prepare(state.getContext());
        eventBus.post(new GuiRenderState(state.getContext(), state.getTickDelta()));
    }

    public static final class RenderState {
        boolean active;
        class_332 drawContext;
        class_9779 tickDelta;
        boolean dispatched;
        boolean posted;
        boolean ready;
        boolean consumed;

        private RenderState() {
        }

        public class_332 getContext() {
            return drawContext;
        }

        public class_9779 getTickDelta() {
            return tickDelta;
        }

        /**
         * This is the only place ready is set, so isPending and isAvailable turn true only after a
         * dispatch and before consume.
         */
        public boolean markDispatched() {
            if (dispatched) return false;
            dispatched = true;
            ready = true;
            return true;
        }

        public boolean isDispatched() {
            return dispatched;
        }

        public boolean markPosted() {
            if (posted) return false;
            posted = true;
            return true;
        }

        public boolean isPosted() {
            return posted;
        }

        public boolean isPending() {
            return ready && !consumed;
        }

        public boolean isAvailable() {
            return ready && !consumed;
        }

        public void consume() {
            consumed = true;
        }
    }
}
