/*
 * Declares add and remove animations for a RecyclerView item holder, each also offered in a form
 * that takes a ViewPropertyAnimatorListener to be notified of the animation's events.
 */
package tech.renmeto.battery.animation;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

public interface ItemAnimator {
    void animateRemove(RecyclerView.ViewHolder holder);

    void animateRemoveWithListener(RecyclerView.ViewHolder holder,
                                   final ViewPropertyAnimatorListener listener);

    void animateAdd(RecyclerView.ViewHolder holder);

    void animateAddWithListener(RecyclerView.ViewHolder holder,
                                final ViewPropertyAnimatorListener listener);
}
