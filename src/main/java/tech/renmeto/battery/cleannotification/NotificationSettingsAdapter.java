/*
 * RecyclerView adapter showing one row per AppInfo, with icon, label and a star image the user can
 * toggle. A toggle flips the item's notificationEnabled, redraws the list, then adds or removes
 * the package in the shared NotificationWhiteList, which saves the set. The list is held by
 * reference, so whoever passed it in sees the flipped flags.
 */
package tech.renmeto.battery.cleannotification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tech.renmeto.battery.R;
import tech.renmeto.battery.util.CoolerUtils;

/**
 * Adapter for notification settings list
 */
public class NotificationSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<AppInfo> apps;
    private final NotificationWhiteList whiteList;

    public NotificationSettingsAdapter(final Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        // The whitelist is a process-wide singleton; whichever getInstance call comes first builds
        // it from that context's resources and preferences.
        whiteList = NotificationWhiteList.getInstance(context.getApplicationContext());
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        // Every bind sets the icon, label and star image, so a recycled row never keeps the
        // previous app's state.
        appViewHolder.appIcon.setImageDrawable(CoolerUtils.getAppIcon(apps.get(position).packageName));
        appViewHolder.appName.setText(apps.get(position).label);

        if (apps.get(position).notificationEnabled) {
            appViewHolder.switchView.setImageResource(R.drawable.notification_settings_star_on);
        } else {
            appViewHolder.switchView.setImageResource(R.drawable.notification_settings_star_off);
        }

        appViewHolder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before notifyDataSetChanged so the rebind draws the new
                // star; the whitelist is then updated to the new value.
                apps.get(position).notificationEnabled = !apps.get(position).notificationEnabled;
                notifyDataSetChanged();

                if (apps.get(position).notificationEnabled) {
                    whiteList.addWhiteItem(context, apps.get(position).packageName);
                } else {
                    whiteList.removeWhiteItem(context, apps.get(position).packageName);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.nf_settings_item_layout, parent, false));
    }

    /**
     * Looks up the three row views once per inflated row so that binds skip findViewById.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public ImageView switchView;

        public AppViewHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            switchView = (ImageView) itemView.findViewById(R.id.app_switch);
        }
    }
}
