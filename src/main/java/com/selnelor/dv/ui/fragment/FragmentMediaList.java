/*
 * Keeps a filtered copy of the shared HomeActivity.list in items and draws it through
 * MediaAdapter; scan replaces the shared list from a background MediaScanTask, and showList
 * filters it again. Each tab stays registered on EventBus from onCreate to onDestroy, even while
 * hidden, so the handler first checks the current page and only the visible tab acts. Selection
 * state is split: selecting belongs to each tab, while the selected files live in the static
 * CameraParmeras.deleteMap shared by all tabs, which entering and leaving select mode clear.
 */
package com.selnelor.dv.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A local gallery tab: lists the files of one kind from HomeActivity.list and, while it is the page
 * CameraParmeras.CURRENT_PAGES names, acts on HomeActivity's MessageFileEvent codes 0 (delete the
 * selected), 1 (select all), 2 (enter select mode) and 3 (leave it). The selection is kept in
 * CameraParmeras.deleteMap (path to MediaModel); code 4 is posted after each selection change and
 * 5 after a delete. The media folder is scanned again each time the tab is made or shown, so files
 * moved or downloaded since HomeActivity's scan are listed.
 */
public abstract class FragmentMediaList extends Fragment {
    /**
     * The rows of this tab, filled only by showList from HomeActivity.list, so they are the same
     * MediaModel objects.
     */
    private final List<MediaModel> items = new ArrayList<>();
    private MediaAdapter adapter;
    /**
     * When false, row taps do nothing and the check boxes are hidden.
     */
    private boolean selecting;

    /** The CameraParmeras.CURRENT_PAGES value of this tab. */
    protected abstract int page();

    /** Whether this tab lists the file. */
    protected abstract boolean isMine(String path);

    /** The row icon of this tab's kind. */
    protected abstract int icon();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_files, container, false);
        ListView listView = (ListView) view.findViewById(R.id.media_list);
        // The empty view appears when the tab has no files of its kind.
        listView.setEmptyView(view.findViewById(R.id.media_empty));
        adapter = new MediaAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (selecting) {
                    MediaModel model = items.get(position);
                    // The map is keyed by path, so a tap toggles: a selected file is dropped and
                    // an unselected one is added.
                    if (CameraParmeras.deleteMap.containsKey(model.getPath())) {
                        CameraParmeras.deleteMap.remove(model.getPath());
                    } else {
                        CameraParmeras.deleteMap.put(model.getPath(), model);
                    }
                    selectionChanged();
                }
            }
        });
        // Rows are shown at once from the list already held, then again when the scan finishes.
        showList();
        scan();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Scanning again on each show picks up files added while another tab was visible.
        if (!hidden) {
            scan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds HomeActivity.list from the media folder, as HomeActivity.scanFile() does, and then
     * the rows.
     */
    private void scan() {
        // Walks up to 5 folder levels below the media folder.
        MediaScanTask scanTask = new MediaScanTask(getContext(), FileUtils.getMediaPath(), 5);
        scanTask.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> data) {
                // Clears the list that all tabs read; the other tabs filter it again only on their
                // own showList.
                HomeActivity.list.clear();
                for (AlbumItemModel item : data) {
                    HomeActivity.list.add(new MediaModel(item.getPath(), "", 0, item.getLength()));
                }
                showList();
            }
        });
        scanTask.execute();
    }

    private void showList() {
        items.clear();
        for (MediaModel model : HomeActivity.list) {
            if (isMine(model.getPath())) {
                items.add(model);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void selectionChanged() {
        adapter.notifyDataSetChanged();
        // The event carries only the code; any listener must read CameraParmeras.deleteMap itself.
        post(4);
    }

    private void post(int code) {
        MessageFileEvent event = new MessageFileEvent();
        event.setMESSAGE_EVENT(code);
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {
        // Hidden tabs are still registered, so only the tab named by CURRENT_PAGES reacts.
        if (CameraParmeras.CURRENT_PAGES != page()) {
            return;
        }
        switch (event.getMESSAGE_EVENT()) {
            case 0:
                deleteSelected();
                break;
            case 1:
                // Select all adds only this tab's files and does not turn on select mode.
                for (MediaModel model : items) {
                    CameraParmeras.deleteMap.put(model.getPath(), model);
                }
                selectionChanged();
                break;
            case 2:
                selecting = true;
                // Entering or leaving select mode drops any earlier selection, including files
                // picked on another tab.
                CameraParmeras.deleteMap.clear();
                selectionChanged();
                break;
            case 3:
                selecting = false;
                CameraParmeras.deleteMap.clear();
                selectionChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the selected files; a file that cannot be deleted keeps its row. With nothing
     * selected it only says so and select mode stays on.
     */
    private void deleteSelected() {
        if (CameraParmeras.deleteMap.isEmpty()) {
            ToastManager.displayToast(getContext(), R.string.select_files_first);
            return;
        }
        // Values are cast to MediaModel, matching what the selection code here puts in the map.
        for (Object value : CameraParmeras.deleteMap.values()) {
            MediaModel model = (MediaModel) value;
            // Rows are removed only when the file is really gone; a failed delete is still dropped
            // from the selection below.
            if (new File(model.getPath()).delete()) {
                items.remove(model);
                HomeActivity.list.remove(model);
            }
        }
        // Select mode ends after any delete attempt, even one that only partly succeeded.
        CameraParmeras.deleteMap.clear();
        selecting = false;
        adapter.notifyDataSetChanged();
        // Code 5 reports the delete after the list has already been redrawn.
        post(5);
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every field below is set on each call to clear the
            // previous file's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_file, parent, false);
            }
            MediaModel model = items.get(position);
            boolean selected = CameraParmeras.deleteMap.containsKey(model.getPath());
            ((ImageView) convertView.findViewById(R.id.media_icon)).setImageResource(icon());
            ((TextView) convertView.findViewById(R.id.media_name)).setText(new File(model.getPath()).getName());
            ((TextView) convertView.findViewById(R.id.media_size)).setText(
                    Formatter.formatFileSize(parent.getContext(), model.getSize()));
            CheckBox check = (CheckBox) convertView.findViewById(R.id.media_check);
            check.setVisibility(selecting ? View.VISIBLE : View.GONE);
            check.setChecked(selected);
            // Selected rows are highlighted even outside select mode, for example after select
            // all.
            convertView.setBackgroundResource(selected ? R.color.media_row_selected : android.R.color.transparent);
            return convertView;
        }
    }
}
