package com.evrarel.lonpic.custom.popup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrarel.lonpic.bean.ShareInfo;
import com.evrarel.lonpic.database.dao.ShareHistoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the apps that take an image by ACTION_SEND, the recently used first.
 */
public class SharePopupWindow extends PopupWindow {

    private final PackageManager pm;
    private final ShareHistoryDao dao = new ShareHistoryDao();
    private final ArrayAdapter<ShareInfo> adapter;
    /**
     * loadData replaces this list whole and it is only read afterwards, so the volatile write
     * hands a finished list to the main thread.
     */
    private volatile List<ShareInfo> loaded = new ArrayList<>();
    /**
     * This flag is written after loaded, so a thread that reads true here also sees the new list.
     */
    private volatile boolean dataLoaded;

    // not focusable (default): back stays with the activity
    public SharePopupWindow(Context context, int width, int height, OnShareSelectListener listener) {
        super(width, height);
        pm = context.getPackageManager();
        float dp = context.getResources().getDisplayMetrics().density;
        // Pixel sizes from 8 dp and 48 dp, truncated: at density 1.5 they are 12 and 72.
        int pad = (int) (8 * dp), size = (int) (48 * dp);
        adapter = new ArrayAdapter<ShareInfo>(context, 0) {
            @Override
            public View getView(int i, View v, ViewGroup parent) {
                // Every call builds a new TextView; the recycled view v is not used.
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.DKGRAY);
                tv.setPadding(pad, pad, pad, pad);
                ShareInfo info = getItem(i);
                tv.setText(info.label);
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to size by size first.
                info.icon.setBounds(0, 0, size, size);
                tv.setCompoundDrawables(null, info.icon, null, null);
                return tv;
            }
        };
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setBackgroundColor(Color.WHITE);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                listener.onShareSelected(adapter.getItem(i));
            }
        });
        setContentView(grid);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    // may run off the main thread; no views
    public void loadData() {
        List<ShareInfo> all = new ArrayList<>();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        for (ResolveInfo ri : pm.queryIntentActivities(send, 0)) {
            ShareInfo info = new ShareInfo();
            info.packageName = ri.activityInfo.packageName;
            info.activityName = ri.activityInfo.name;
            info.label = ri.loadLabel(pm);
            info.icon = ri.loadIcon(pm);
            all.add(info);
        }
        List<ShareInfo> result = new ArrayList<>();
        for (String key : dao.getHistory()) {
            for (ShareInfo info : all) {
                // ShareHistoryDao keys are package/activity, so the same form is built here. A
                // history entry with no installed activity matches nothing and drops out.
                if (key.equals(info.packageName + "/" + info.activityName)) {
                    result.add(info);
                }
            }
        }
        // result holds the same objects taken from all, so this leaves the unshared targets, which
        // are appended after the history ones. With history [B] and targets [A, B], the result is
        // [B, A].
        all.removeAll(result);
        result.addAll(all);
        loaded = result;
        dataLoaded = true;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * This changes the adapter, so call it on the main thread; before any load it empties the
     * grid.
     */
    public void refreshViews() {
        adapter.clear();
        adapter.addAll(loaded);
    }

    /**
     * false leaves the flag as it is.
     */
    public void setShared(boolean shared) {
        if (shared) {
            dataLoaded = false;
        }
    }
}
