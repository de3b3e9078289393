package tech.renmeto.battery.cooler.ui;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * The cooler list's item animator: the default fades, and once the rows removed by a cool-down
 * have faded out (one notification per row or a single range notification alike), it calls
 * Callback.showCoolResult() once.
 */
public class CoolerItemAnimator extends DefaultItemAnimator {
    private final Callback mCallback;
    private boolean mRemovalsPending;

    public CoolerItemAnimator(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        mRemovalsPending = true;
        return super.animateRemove(holder);
    }

    /**
     * A layout pass hands over every removed row before this runs, so one batch covers the whole
     * removal; the callback waits until all animations of the batch have finished.
     */
    @Override
    public void runPendingAnimations() {
        boolean removals = mRemovalsPending;
        mRemovalsPending = false;
        super.runPendingAnimations();
        if (removals) {
            isRunning(new ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    mCallback.showCoolResult();
                }
            });
        }
    }

    public interface Callback {
        void showCoolResult();
    }
}
