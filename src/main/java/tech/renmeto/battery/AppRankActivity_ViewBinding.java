/*
 * Connects an AppRankActivity to the views of its inflated layout. The constructor looks up five
 * required views into the activity's fields and sets click listeners that forward taps on the back
 * and hide_system_spp views to finishActivity and hideOrShowSystemApps. unbind reverses all of
 * this by nulling those fields and detaching both listeners, and it can succeed only once per
 * binding.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AppRankActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind runs. It is null afterwards, and that is how a second
     * unbind is detected.
     */
    private AppRankActivity target;

    /**
     * Kept only so that unbind can remove the listener set on this view.
     */
    private View backView;
    private View hideSystemAppsView;

    @UiThread
    public AppRankActivity_ViewBinding(AppRankActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the quoted field if source lacks the id, so a
        // layout missing one of these views stops binding instead of leaving a null field.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mContentView = Utils.findRequiredView(source, R.id.content_view, "field 'mContentView'");
        target.mLoadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'mLoadingLayout'");
        target.mLoadingCircle = Utils.findRequiredView(source, R.id.loading_circle, "field 'mLoadingCircle'");
        target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.back, "method 'finishActivity'");
        backView = view;
        // The debouncing listener collapses rapid repeat taps into a single call, so the activity
        // is not asked to finish twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.finishActivity();
            }
        });
        view = Utils.findRequiredView(source, R.id.hide_system_spp, "method 'hideOrShowSystemApps'");
        hideSystemAppsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.hideOrShowSystemApps();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AppRankActivity target = this.target;
        // target is cleared before the fields are nulled, so a repeated call fails here and never
        // touches the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mContentView = null;
        target.mLoadingLayout = null;
        target.mLoadingCircle = null;
        target.mCheckBox = null;

        // Removing the listeners drops the hold that the anonymous classes keep on the activity.
        backView.setOnClickListener(null);
        backView = null;
        hideSystemAppsView.setOnClickListener(null);
        hideSystemAppsView = null;
    }
}
