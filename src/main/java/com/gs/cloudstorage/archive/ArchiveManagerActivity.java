/*
 * Shows the archive manager screen: it inflates a layout with a container view and adds an
 * ArchiveManagerFragment there, handing it the launching intent's extras unchanged as arguments so
 * the fragment can read the three keys below.
 */
package com.gs.cloudstorage.archive;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.gs.base.utils.ResourceUtil;

/**
 * Hosts the archive manager; the extras name the game's local archive (GSCloudStorage.open).
 */
public class ArchiveManagerActivity extends Activity {
    public static final String EXTRA_LOCAL_PATH = "local_path";
    public static final String EXTRA_LOCAL_DESC = "local_desc";
    public static final String EXTRA_LOCAL_TIME = "local_time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "cs_layout_archive_manager_activity"));
        // On recreation the fragment manager restores the existing fragment itself, so adding here
        // too would stack a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = new ArchiveManagerFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(ResourceUtil.getId(this, "container"), fragment, "ArchiveManagerFragment")
                    .commit();
        }
    }
}
