/*
 * Shows a RecyclerView list of processes, each row with an icon, a name and a checkbox, and tracks
 * which processes are selected for a deep clean. Clicking a row or its checkbox flips that
 * process's selected flag and rebinds every row. It then reports the row's new state, and whether
 * any row is still selected, through OnItemCheckedListener. Rows are added one at a time and
 * cleared all together, each with an item notification, so an item animator receives the insert
 * and remove events. Each bound row view is tagged with its position, which the removal animation
 * reads.
 */
package tech.renmeto.battery.newclean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tech.renmeto.battery.R;
import tech.renmeto.battery.cooler.listener.SafeClickListener;
import tech.renmeto.battery.processinfo.ProcessInfo;
import tech.renmeto.battery.util.CoolerUtils;
import tech.renmeto.battery.view.BatteryRippleLayout;

public class DeepCleanAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ProcessInfo> applications;
    private OnItemCheckedListener listener;
    private String TAG = "DeepCleanAdapter";

    /**
     * onItemChecked reports one row's new state; onCheckedStateChanged reports, after every
     * toggle, whether at least one row is selected.
     */
    public interface OnItemCheckedListener {
        void onItemChecked(int position, boolean isChecked);
        void onCheckedStateChanged(boolean anySelected);
    }

    public DeepCleanAdapter(List<ProcessInfo> source, Context context, OnItemCheckedListener listener) {
        // A null source becomes an empty list; otherwise the caller's own list is kept and changed
        // in place by this adapter.
        this.applications = source == null ? new ArrayList<ProcessInfo>() : source;
        this.context = context;
        this.listener = listener;
    }

    public static class DeepCleanViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;
        private BatteryRippleLayout ripple;

        public DeepCleanViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cpu_checkbox);
            ripple = (BatteryRippleLayout) itemView.findViewById(R.id.ripple);
        }
    }

    public DeepCleanViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // RecyclerView attaches it later.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deep_clean_item_layout, parent, false);
        return new DeepCleanViewHolder(v);
    }

    public void clearApplications() {
        int start = 0;
        int end = applications.size();
        Log.d(TAG, "clearApplications: " + applications.size());
        if(end > 0) {
            // Removing index 0 end times empties the list, then one range notification covers all
            // former positions 0 to end-1.
            for(int i = 0; i < end; ++i) {
                applications.remove(0);
            }
            notifyItemRangeRemoved(start, end);
        }
    }

    /**
     * 添加应用到列表
     */
    public void addApplication(ProcessInfo app) {
        if (app == null) return;
        if (applications == null) applications = new ArrayList<ProcessInfo>();
        applications.add(app);
        // The new item is last, so its position is size - 1.
        notifyItemInserted(applications.size() - 1);
    }

    private void updateCheckedState() {
        boolean anySelected = false;
        for (int i = 0; i < applications.size(); i++) {
            if (applications.get(i).selected) anySelected = true;
        }
        listener.onCheckedStateChanged(anySelected);
    }

    public void bindItemView(final DeepCleanViewHolder holder, int position) {
        final int i = position;
        final ProcessInfo processInfo = applications.get(i);
        if(processInfo == null)  return;
        holder.icon.setImageDrawable(CoolerUtils.getAppIcon(processInfo.packageName));
        holder.name.setText(processInfo.appName);
        // The removal animation reads this position tag to stagger its start delay.
        holder.itemView.setTag(i);
        holder.checkBox.setChecked(processInfo.selected);
        holder.ripple.setOnClickListener(new SafeClickListener(){
            @Override
            protected void onSafeClick(View v) {
                // The row and the checkbox share this toggle. notifyDataSetChanged rebinds all
                // rows, so each checkbox shows its process's selected flag, and the reported
                // position is the one captured at bind time.
                processInfo.selected= !processInfo.selected;
                DeepCleanAdapter.this.notifyDataSetChanged();
                if(listener!=null){
                    listener.onItemChecked(i,processInfo.selected);
                }
                updateCheckedState();
            }
        });
         holder.checkBox.setOnClickListener(new SafeClickListener(){
            @Override
            protected void onSafeClick(View v) {
                processInfo.selected= !processInfo.selected;
                DeepCleanAdapter.this.notifyDataSetChanged();
                if(listener!=null){
                    listener.onItemChecked(i,processInfo.selected);
                }
                updateCheckedState();
            }
        });

    }

    @Override
    public int getItemCount() {
        return applications == null ? 0 : applications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemView((DeepCleanViewHolder)holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }
}
