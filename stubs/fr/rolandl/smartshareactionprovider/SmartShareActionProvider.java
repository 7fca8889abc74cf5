/*
 * Stand-in for the SmartShareActionProvider library, which no package registry serves. A share
 * ActionProvider: its submenu lists the apps that take the share intent; choosing one hands a copy
 * of the intent, aimed at that app, to the listener to adjust, then starts it unless the listener
 * returns true. It keeps no share history.
 */
package fr.rolandl.smartshareactionprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class SmartShareActionProvider extends ActionProvider {

    public enum ShareIcon { White }

    public interface OnShareTargetSelectedListener {
        boolean onShareTargetSelected(SmartShareActionProvider source, Intent intent);
    }

    private final Context context;
    private Intent shareIntent;
    private OnShareTargetSelectedListener listener;

    public SmartShareActionProvider(Context context, ShareIcon icon) {
        super(context);
        this.context = context;
    }

    public void setShareHistoryFileName(String nombre) {
    }

    public void setShareIntent(Intent intent) {
        shareIntent = intent;
    }

    public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        final PackageManager pm = context.getPackageManager();
        for (final ResolveInfo ri : pm.queryIntentActivities(shareIntent, 0)) {
            subMenu.add(ri.loadLabel(pm)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(shareIntent);
                    intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                    if (listener == null || !listener.onShareTargetSelected(SmartShareActionProvider.this, intent)) {
                        context.startActivity(intent);
                    }
                    return true;
                }
            });
        }
    }
}
