/*
 * Hands out one builder of each of seven shape types per thread. Each builder is created on that
 * thread's first request and reused afterwards. Because a thread always gets back the same
 * instance, two pieces of code on one thread that hold the same builder kind at once share its
 * state, so finish with a builder before asking for it again.
 */
package ru.seltaro.crystallvisual.api.render.pool;

import ru.seltaro.crystallvisual.api.render.shape.BevelBuilder;
import ru.seltaro.crystallvisual.api.render.shape.BoxBuilder;
import ru.seltaro.crystallvisual.api.render.shape.DotBuilder;
import ru.seltaro.crystallvisual.api.render.shape.ShadowBuilder;
import ru.seltaro.crystallvisual.api.render.shape.TextBuilder;
import ru.seltaro.crystallvisual.api.render.shape.ImageBuilder;
import ru.seltaro.crystallvisual.api.render.shape.ReflectiveBuilder;

// Per-thread reusable builder instances
public final class RenderPools {

    /**
     * Each ThreadLocal builds its builder with the no-argument constructor the first time a thread
     * calls get, then keeps returning that instance to that thread.
     */
    private static final ThreadLocal<DotBuilder> poolA = ThreadLocal.withInitial(DotBuilder::new);
    private static final ThreadLocal<BevelBuilder> poolB = ThreadLocal.withInitial(BevelBuilder::new);
    private static final ThreadLocal<ImageBuilder> poolC = ThreadLocal.withInitial(ImageBuilder::new);
    private static final ThreadLocal<TextBuilder> poolD = ThreadLocal.withInitial(TextBuilder::new);
    private static final ThreadLocal<BoxBuilder> poolE = ThreadLocal.withInitial(BoxBuilder::new);
    private static final ThreadLocal<ReflectiveBuilder> poolF = ThreadLocal.withInitial(ReflectiveBuilder::new);
    private static final ThreadLocal<ShadowBuilder> poolG = ThreadLocal.withInitial(ShadowBuilder::new);


    public static ShadowBuilder entryPool() {
        return poolG.get();
    }
    /**
     * The letters in these method names don't follow the fields: poolDHolder reads poolA, which
     * gives the DotBuilder.
     */
    public static DotBuilder poolDHolder() {
        return poolA.get();
    }

    public static BevelBuilder poolBHolder() {
        return poolB.get();
    }


    /**
     * poolGHolder reads poolC, which gives the ImageBuilder.
     */
    public static ImageBuilder poolGHolder() {
        return poolC.get();
    }

    public static TextBuilder poolFHolder() {
        return poolD.get();
    }

    /**
     * This is an alias of poolFHolder, so on one thread both calls return the same TextBuilder.
     */
    public static TextBuilder textBuilder() {
        return poolFHolder();
    }

    /**
     * poolAHolder reads poolE, which gives the BoxBuilder.
     */
    public static BoxBuilder poolAHolder() {
        return poolE.get();
    }

    /**
     * poolCHolder reads poolF, which gives the ReflectiveBuilder.
     */
    public static ReflectiveBuilder poolCHolder() {
        return poolF.get();
    }

}
