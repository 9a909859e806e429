/*
 * Runs SlotAnimation instances one after another. Each add wraps the caller's optional
 * AnimationAdapter in a ChainedAnimationListener, pairs it with the animation, and stores both in
 * a ChainNode; Chain then points the previous node's listener at the new animation. animate()
 * starts only the first animation. When that animation finishes, its listener forwards the event
 * and starts the next one, so control passes node by node until a listener with no successor logs
 * the end. Links are made at add time, so an animation added after its predecessor has finished is
 * never started by the chain.
 */
package com.core.games.sharky.controls;

import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;

/**
 * The node list and size counter are updated without synchronization.
 */
@NotThreadSafe
public class AnimationChain {

    private final Chain chain = new Chain();

    /**
     * The chained listener is still created here, so it drives the next step even without a caller
     * adapter.
     */
    public AnimationChain add(SlotAnimation animation) {
        add(animation, null);
        return this;
    }

    /**
     * Returns this so calls can be chained, e.g. new AnimationChain().add(a).add(b, l).animate().
     * The same listener instance goes to both the ChainedAnimation and the node, so linking
     * through the node reaches the listener the animation actually runs with.
     */
    public AnimationChain add(SlotAnimation animation, AnimationAdapter listener) {
        ChainedAnimationListener chainedAnimationListener = new ChainedAnimationListener(listener);
        chain.add(new ChainedAnimation(animation, chainedAnimationListener), chainedAnimationListener);
        return this;
    }

    public void animate() {
        chain.animate();
    }

    /**
     * Decorates given {@link AnimationAdapter} with ability to start next
     * animation in chain after current animation finished.
     */
    private final class ChainedAnimationListener extends AnimationAdapter {

        /**
         * Set by Chain.buildChain when a following node is added; stays null for the last node.
         */
        private ChainedAnimation nextAnimation;
        /**
         * May be null, so every callback checks before forwarding.
         */
        private final AnimationAdapter curAnimationListener;

        private ChainedAnimationListener(AnimationAdapter curAnimationListener) {
            this.curAnimationListener = curAnimationListener;
        }

        private void setNextAnimation(ChainedAnimation next) {
            nextAnimation = next;
        }

        @Override
        public void onAnimationStarted(AnimatedSprite sprite, int initialLoopCount) {
            if (curAnimationListener != null) {
                curAnimationListener.onAnimationStarted(sprite, initialLoopCount);
            }
        }

        @Override
        public void onAnimationFrameChanged(AnimatedSprite sprite, int oldFrameIndex, int newFrameIndex) {
            if (curAnimationListener != null) {
                curAnimationListener.onAnimationFrameChanged(sprite, oldFrameIndex, newFrameIndex);
            }
        }

        @Override
        public void onAnimationFinished(AnimatedSprite animation) {
            if (curAnimationListener != null) {
                curAnimationListener.onAnimationFinished(animation);
            }

            // The caller's adapter sees the finish before the next animation is started.
            if (nextAnimation != null) {
                nextAnimation.animate();
            } else {
                LogUtil.d(this, "Next animation is null. Chain finished.");
            }
        }
    }

    private final class ChainedAnimation {

        private final SlotAnimation animation;
        private final ChainedAnimationListener listener;

        public ChainedAnimation(SlotAnimation animation, ChainedAnimationListener listener) {
            this.animation = animation;
            this.listener = listener;
        }

        public void animate() {
            animation.animate(listener);
        }
    }

    /**
     * idx equals the node's position in Chain.nodes, which lets buildChain find the predecessor at
     * idx - 1.
     */
    private final class ChainNode {

        private int idx;
        private ChainedAnimation animation;
        private ChainedAnimationListener listener;

        private ChainNode(int idx, ChainedAnimation animation, ChainedAnimationListener listener) {
            this.idx = idx;
            this.animation = animation;
            this.listener = listener;
        }

        private int getIdx() {
            return idx;
        }

        private ChainedAnimation getAnimation() {
            return animation;
        }

        private ChainedAnimationListener getListener() {
            return listener;
        }
    }

    private final class Chain {

        private static final int firstNodeIdx = 0;

        private int size = 0;
        private final List<ChainNode> nodes = new ArrayList<ChainNode>();

        private void add(ChainedAnimation animation, ChainedAnimationListener listener) {
            // size++ gives the new node the index it takes in the list: the first add gets 0, and
            // size becomes 1.
            nodes.add(new ChainNode(size++, animation, listener));
            buildChain();
        }

        /**
         * Only the newest node is linked to its predecessor, because earlier links are already in
         * place. For example, the third add (idx 2) makes node 1's listener start node 2's
         * animation.
         */
        private void buildChain() {
            ChainNode lastNode = nodes.get(size - 1);

            if (!isFirstNode(lastNode)) {
                ChainNode prev = nodes.get(lastNode.getIdx() - 1);
                prev.getListener().setNextAnimation(lastNode.getAnimation());
            }
        }

        private void animate() {
            // An empty chain only logs and starts nothing.
            if (!nodes.isEmpty()) {
                nodes.get(firstNodeIdx).getAnimation().animate();
            } else {
                LogUtil.d(this, "Chain is empty!");
            }
        }

        private boolean isFirstNode(ChainNode node) {
            return node.getIdx() == firstNodeIdx;
        }
    }
}
