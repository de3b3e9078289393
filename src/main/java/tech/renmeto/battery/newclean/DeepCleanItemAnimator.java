/*
 * Animates items added to and removed from the deep-clean list. Added rows slide in from the left
 * while fading in; removed rows whose checkbox is checked slide out to the left while fading out.
 * Each animation waits 30 ms per list position, so rows move one after another. animateAdd and
 * animateRemove only queue holders, and runPendingAnimations starts the queued animations and
 * empties both queues. Changes and moves are not animated, and after a batch of removals
 * AnimationFinishListener is told once, when every removed row has been counted as done.
 */
package tech.renmeto.battery.newclean;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class DeepCleanItemAnimator extends SimpleItemAnimator {

    /**
     * Holders queued by animateRemove and animateAdd wait here until runPendingAnimations runs,
     * which empties both lists.
     */
    List<RecyclerView.ViewHolder> pendingRemoveHolders = new ArrayList<>();
    List<RecyclerView.ViewHolder> pendingAddHolders = new ArrayList<>();
    /**
     * Counts the removed rows done in the current batch; it is reset to zero at the start of each
     * removal batch and compared with the batch size.
     */
    private int finishedCount;
    AnimationFinishListener listener;

    public DeepCleanItemAnimator(AnimationFinishListener listener) {
        this.listener=listener;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        Log.d("DeepCleanmAnimator", "animateAdd: ");
        // The row starts fully transparent, so it stays hidden until its delayed fade-in begins.
        holder.itemView.setAlpha(0);
        return pendingAddHolders.add(holder);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder,
            RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        Log.d("DeepCleanmAnimator", "animateChange: ");
        // Returning false tells RecyclerView that nothing is scheduled, so the change is applied
        // at once without waiting for runPendingAnimations.
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX,
            int toY) {
        Log.d("DeepCleanmAnimator", "animateMove: ");
        return false;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        Log.d("DeepCleanmAnimator", "animateRemove: ");

        return pendingRemoveHolders.add(holder);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        Log.d("DeepCleanmAnimator", "endAnimation: ");
    }

    @Override
    public void endAnimations() {
        Log.d("DeepCleanmAnimator", "endAnimations: ");
    }

    @Override
    public boolean isRunning() {
        Log.d("DeepCleanmAnimator", "isRunning: ");
        // Running only while added or removed holders are still pending. runPendingAnimations
        // clears both lists once it has started their animations.
        return (!pendingAddHolders.isEmpty() ||
                !pendingRemoveHolders.isEmpty());
    }

    @Override public void runPendingAnimations() {
        Log.d("DeepCleanmAnimator", "runPendingAnimations: ");
        if (!pendingAddHolders.isEmpty()) {
            for (final RecyclerView.ViewHolder holder : pendingAddHolders) {
                final View target = holder.itemView;
                target.setPivotX(target.getMeasuredWidth() / 2);
                target.setPivotY(target.getMeasuredHeight() / 2);
                // Storing the adapter position in the tag gives the removal pass the delay index
                // for this row.
                target.setTag(holder.getPosition());
                AnimatorSet animatorSet = new AnimatorSet();
                // Starts left of its place by the view's measured height and slides to 0.
                ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(target, "translationX", -target.getMeasuredHeight(), 0);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), 1.0f);
                animatorSet.playTogether(translationXAnim, alphaAnim);
                animatorSet.setTarget(target);
                animatorSet.setDuration(300);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                // The stagger is 30 ms per position: row 4 waits 4*300/10 = 120 ms.
                animatorSet.setStartDelay(holder.getPosition() * 300 / (10));
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {
                    }

                    @Override public void onAnimationEnd(Animator animation) {
                        pendingAddHolders.remove(holder);
                        // Tells RecyclerView the add is finished so it can release the holder.
                        dispatchAddFinished(holder);
                    }

                    @Override public void onAnimationCancel(Animator animation) {
                    }

                    @Override public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.start();
            }
            // Clearing right after starting, before any animation ends, leaves the add queue empty
            // for the next batch.
            pendingAddHolders.clear();
        }
        if (!pendingRemoveHolders.isEmpty()) {
            // The batch size is fixed before the loop, so the counts reached in the end callbacks
            // are compared against this batch.
            final int size = pendingRemoveHolders.size();
            finishedCount=0;
            for (final RecyclerView.ViewHolder holder : pendingRemoveHolders) {
                final ViewGroup target = (ViewGroup) holder.itemView;
                // The row's first child must be a ViewGroup whose direct children include the
                // checkbox; the cast fails otherwise.
                ViewGroup textChild = (ViewGroup) target.getChildAt(0);
                int childCount = textChild.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (textChild.getChildAt(i) instanceof AppCompatCheckBox) {
                        // 每个勾选的复选框都会启动一次移除动画
                        if (((AppCompatCheckBox)textChild.getChildAt(i)).isChecked()) {
                            target.setPivotX(target.getMeasuredWidth() / 2);
                            target.setPivotY(target.getMeasuredHeight() / 2);
                            AnimatorSet animatorSet = new AnimatorSet();
                            // Slides left by the full measured width while fading to transparent,
                            // so the row ends off screen.
                            ObjectAnimator translationXAnim =
                                    ObjectAnimator.ofFloat(target, "translationX", 0, -target.getMeasuredWidth());
                            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), 0.0f);
                            animatorSet.playTogether(translationXAnim, alphaAnim);
                            animatorSet.setTarget(target);
                            animatorSet.setDuration(300);
                            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                            Log.d("DeepCleanmAnimator", "runPendingAnimations: viewHolder.getPosition()" + target.getTag());
                            // The delay reads the position tag set at bind time or by the add
                            // pass, which must be an Integer; a tag of 3 gives 90 ms.
                            animatorSet.setStartDelay(((int)target.getTag()) * 300 / (10));
                            animatorSet.start();
                            animatorSet.addListener(new Animator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator animation) {
                                }

                                @Override public void onAnimationEnd(Animator animation) {
                                    Log.d("DeepCleanmAnimator", "onAnimationEnd: 222");
                                    finishedCount++;
                                    // Each finished removal is reported so RecyclerView can
                                    // release the holder.
                                    dispatchRemoveFinished(holder);
                                    // The listener is called once, after the last row is done.
                                    if (finishedCount == size) {
                                        listener.onAnimationsFinished();
                                    }
                                }

                                @Override public void onAnimationCancel(Animator animation) {
                                }

                                @Override public void onAnimationRepeat(Animator animation) {
                                }
                            });
                        } else {
                            // An unchecked row leaves at once and counts as done.
                            finishedCount++;
                            dispatchRemoveFinished(holder);
                        }
                    }
                }
            }
            pendingRemoveHolders.clear();
            // Covers a batch with no checked rows: every row was already counted in the loop, so
            // the listener fires here instead of from an animation end.
            if (finishedCount == size) {
                listener.onAnimationsFinished();
            }
        }
    }

    /**
     * Callback run once at the end of a removal batch, after all removed rows are done.
     */
    public interface  AnimationFinishListener{
         void onAnimationsFinished();
    }
}
