/*
 * RecyclerView adapter for a list of ProcessInfo entries. Each row shows the app icon, name, a CPU
 * level from 1 to 5 derived from item.cpu, and a checkbox. Binding writes that level back into the
 * item, and tapping a row opens a dialog whose text depends on the stored level. A checkbox toggle
 * flips item.selected, redraws the list and tells the SelectionListener whether any item is
 * selected.
 */
package tech.renmeto.battery.cooler.cpuguard;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tech.renmeto.battery.R;
import tech.renmeto.battery.cooler.listener.SafeClickListener;
import tech.renmeto.battery.cooler.ui.CpuGuardProgressBar;
import tech.renmeto.battery.processinfo.ProcessInfo;
import tech.renmeto.battery.util.CoolerUtils;
import tech.renmeto.battery.view.BatteryRippleLayout;

/**
 * 检测CPU占用结果
 */

public class CpuResultListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Must not be null: notifySelectionChanged calls it with no check after every checkbox toggle.
     */
    private SelectionListener callback;
    /**
     * The dialog shown most recently; the close button listener dismisses whatever this field
     * holds.
     */
    private AlertDialog dialog;
    /**
     * This field and contentSummary, appSummary and closeButton are reassigned each time a dialog
     * is built, so they point at the newest dialog's views.
     */
    private TextView titleView;
    private String logTag = "CpuResultListAdapter";
    private List<ProcessInfo> items;
    private TextView contentSummary;
    private TextView appSummary;
    private BatteryRippleLayout closeButton;

    public CpuResultListAdapter(List<ProcessInfo> items, Context context, SelectionListener callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
    }

    /**
     * 绑定点开弹框
     */
    private void bindDialogView(View view, ProcessInfo item) {
        // A null item leaves the inflated dialog layout with its default contents.
        if (item == null) {
            return;
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.cpu_icon);
        imageView.setImageDrawable(CoolerUtils.getAppIcon(item.packageName));
        titleView = (TextView) view.findViewById(R.id.cpu_app_title);
        titleView.setText(item.appName);
        closeButton = (BatteryRippleLayout) view.findViewById(R.id.ic_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        contentSummary = (TextView) view.findViewById(R.id.cpu_content_summary);
        appSummary = (TextView) view.findViewById(R.id.cpu_app_summary);
        // Formats the raw cpu value into the summary; a reading of 0 shows as 1 here because
        // bindViewHolder stores 0 as 1.
        appSummary.setText(context.getString(R.string.cpu_guard_dialog_title_summary1, item.cpu));
        // cpuLevel (1 to 5) is assigned in bindViewHolder, so the dialog must follow a bind of the
        // same item.
        switch (item.cpuLevel) {
            case 2:
                contentSummary.setText(R.string.cpu_guard_dialog_summary2);
                break;
            case 3:
                contentSummary.setText(R.string.cpu_guard_dialog_summary3);
                break;
            case 4:
                contentSummary.setText(R.string.cpu_guard_dialog_summary4);
                break;
            case 5:
                contentSummary.setText(R.string.cpu_guard_dialog_summary5);
                break;
            // Level 1 and any value outside 2 to 5 use the first summary text.
            default:
                contentSummary.setText(R.string.cpu_guard_dialog_summary1);
                break;
        }
    }

    /**
     * 展示该点击Item得Dialog
     */
    private void showAboutDialog(ProcessInfo item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The parent is null because the dialog window hosts the layout.
        View layout = View.inflate(context, R.layout.app_about, null);
        bindDialogView(layout, item);
        builder.setView(layout);
        // Storing the dialog in the field lets the close button listener dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    private void notifySelectionChanged() {
        // Scans the whole list; enabled ends true if any item is selected, for example false,
        // true, false gives true, and an empty list gives false.
        boolean enabled = false;
        for (int i = 0; i < items.size(); i++) {
            ProcessInfo item = items.get(i);
            if (item.selected) {
                enabled = true;
            }
        }
        callback.onSelectionChanged(enabled);
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    public CpuViewHolder createCpuViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_memory_clean, parent, false);
        return new CpuViewHolder(child);
    }

    public void clearApplications() {
        final int removeCount = items.size();
        Log.d(logTag, "clearApplications: " + items.size());
        if (removeCount > 0) {
            // Removing index 0 removeCount times empties the list from the front; the count is
            // captured first because size shrinks on each pass.
            for (int index = 0; index < removeCount; index++) {
                items.remove(0);
            }

            // One range notification covers every removed row, starting at position 0.
            notifyItemRangeRemoved(0, removeCount);
        }
    }

    public void addApplications(List<ProcessInfo> items) {
        // addAll appends the given entries after any existing ones; the argument list itself is
        // not kept.
        this.items.addAll(items);
        notifyItemRangeInserted(0, items.size());
    }

    /**
     * 绑定Item得信息
     */
    public void bindViewHolder(CpuViewHolder holder, int position) {
        final ProcessInfo item = items.get(position);
        // A null entry returns early, leaving the recycled row showing whatever it last displayed.
        if (item == null) {
            return;
        }
        holder.icon.setImageDrawable(CoolerUtils.getAppIcon(item.packageName));
        holder.name.setText(item.appName);
        holder.itemView.setTag(position);
        //根据后台CPU占用时间对CPU等级评定
        // The warning icon shows at levels 4 and 5 only, also on a recycled row.
        holder.warningIcon.setVisibility(View.GONE);
        // Bounds are strict: cpu 22 gives level 5, 21 gives 4, 16 gives 3, 11 gives 2, and 5 or
        // less gives 1; the level text, progress bar and item.cpuLevel are set to the same value.
        if (item.cpu > 21) {
            holder.level.setText("5");
            holder.progressBar.setProgress(5);
            item.cpuLevel = 5;
            holder.warningIcon.setVisibility(View.VISIBLE);
        } else if (item.cpu > 16) {
            holder.level.setText("4");
            holder.progressBar.setProgress(4);
            item.cpuLevel = 4;
            holder.warningIcon.setVisibility(View.VISIBLE);
        } else if (item.cpu > 11) {
            holder.level.setText("3");
            holder.progressBar.setProgress(3);
            item.cpuLevel = 3;
        } else if (item.cpu > 5) {
            holder.progressBar.setProgress(2);
            holder.level.setText("2");
            item.cpuLevel = 2;
        } else {
            holder.progressBar.setProgress(1);
            holder.level.setText("1");
            item.cpuLevel = 1;
            // A reading of 0 is rewritten to 1 in the item itself, not just in the row, so later
            // dialogs and binds see 1.
            if (item.cpu == 0) {
                item.cpu = 1;
            }
        }
        // Checked state is set on every bind because rows are recycled and keep the last item's
        // state.
        if (item.selected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        //CheckBox监听事件
        holder.checkBox.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The listener is created per bind and captures this item, so the toggle affects
                // the bound item rather than a row position.
                item.selected = !item.selected;
                // Redraws every row first, then reports the new selection state to the callback.
                notifyDataSetChanged();
                notifySelectionChanged();
            }
        });
        holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reads item.cpuLevel, which this bind has just set.
                showAboutDialog(item);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CpuViewHolder.
        bindViewHolder((CpuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCpuViewHolder(parent, viewType);
    }

    /**
     * Receives true when at least one item is selected after a toggle, false when none is.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean enabled);
    }

    /**
     * Caches each row's views once at inflation; the private fields are still reachable from the
     * enclosing adapter because it is the outer class.
     */
    public static class CpuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView level;
        CheckBox checkBox;
        CpuGuardProgressBar progressBar;
        private final BatteryRippleLayout rippleLayout;
        private final ImageView warningIcon;

        public CpuViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            level = (TextView) itemView.findViewById(R.id.level);
            checkBox = (CheckBox) itemView.findViewById(R.id.cpu_checkbox);
            progressBar = (CpuGuardProgressBar) itemView.findViewById(R.id.cpu_guard_progress_bar);
            rippleLayout = (BatteryRippleLayout) itemView.findViewById(R.id.ripple);
            warningIcon = (ImageView) itemView.findViewById(R.id.icon_warning);
        }
    }
}
