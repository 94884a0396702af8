/*
 * Keeps pending async tasks across restarts by writing each one with Java object serialization to
 * its own per-user file, named from its creation time. A SQLite index maps that creation time to
 * the file's absolute path, and getTaskList rebuilds the tasks from the paths it finds there.
 * initContext must run before storeTask, removeTask or getTaskList, because it creates the index
 * store. A login notification recreates the index and a logout or bad-token notification destroys
 * it.
 */
package com.zenvetix.ttx.network;

import android.content.Context;
import android.util.Log;

import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.config.TNAppStoragePathConfig;
import com.fenvovel.ttx.data.store.impl.SqliteStore;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Async task manager, used to store each IAsyncTask's data to its own
 * file, named by the task's creation time
 */
public class AsyncTaskManager implements Observer {

    public static final String TAG = "AsyncTaskMgr";

    private static final String SERIALIZE_FOLDER = "task_serialize";
    private static final String INDEX_DB_FILE = "serialize_index_db";

    private static AsyncTaskManager instance;

    private SqliteStore indexStore;

    private Context context;

    private AsyncTaskManager() {
	// remove the observer
        TNMessageCenter.defaultMessageCenter().removeObserver(this);
        // These are the three notification names that update handles.
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.login");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.logout");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.badToken");
    }

    /**
     * The first call creates the single instance, and creating it also registers it for
     * notifications.
     */
    public static AsyncTaskManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    public void initContext(Context context) {
        this.context = context;
        initIndexStore();
    }

    /**
     * get all the tasks which not be done
     */
    public List<IAsyncTask> getTaskList() {
        List<IAsyncTask> list = new ArrayList<IAsyncTask>();
        // An empty index reads no keys and returns an empty list.
        if (indexStore.itemCount() > 0) {
            long[] ids = indexStore.allKeys();
            for (long id : ids) {
                try {
                    // Index values are file paths stored as bytes. An entry is skipped when its
                    // file yields no task or yields a task with no request.
                    String path = new String(indexStore.get(id), "UTF-8");
                    IAsyncTask task = DefaultAsyncTask.createTask(path);
                    if (task != null && task.getRequest() != null) {
                        Log.d(TAG, "retrieve task from path succed, " + path);
                        list.add(task);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }
        return list;
    }

    /**
     * store task to db and file
     * 
     * @param task
     */
    public void storeTask(IAsyncTask task) {
        // The creation time is both the index key and the file name, so two tasks with the same
        // creation time share one entry and one file, and the later store overwrites the earlier.
        long taskId = getTaskId(task);
        File file = getStorePath(task);
        indexStore.put(taskId, file.getAbsolutePath().getBytes());
        // The index entry is written first, and any failure while writing the file is only
        // printed, so the entry stays in place.
        store(file, task);
    }

    /**
     * remove the task from db and file
     * 
     * @param task
     */
    public void removeTask(IAsyncTask task) {
        // remove, XXX: remove the file even it has not be stored into file
        File file = getStorePath(task);
        // The key and the file are both derived from the creation time, so any task object with
        // the same creation time removes the stored one.
        indexStore.remove(getTaskId(task));
        file.delete();
    }

    private static long getTaskId(IAsyncTask task) {
        return task.getCreateTime();
    }

    private static File getStorePath(final IAsyncTask task) {
        // The path includes the current user id, so the same task resolves to a different file
        // when another user is current.
        return TNAppStoragePathConfig
                .getRomPrivateFile(SERIALIZE_FOLDER, task.getCreateTime()
                        + ".req",
                        ContextManager.getInstance().getCurrentUserId());
    }

    private void store(final File file, final IAsyncTask task) {
        ObjectOutputStream os = null;
        try {
            Log.d(TAG, "store task to " + file.getAbsolutePath());
            os = new ObjectOutputStream(
                    new FileOutputStream(file));
            os.writeObject(task);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path once it has been opened.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initIndexStore() {
        // Called from initContext and on login, so context must already be set.
        indexStore = new SqliteStore(context, INDEX_DB_FILE, 100);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof TNMessageCenter.ITnNotification) {
            TNMessageCenter.ITnNotification notification = (TNMessageCenter.ITnNotification) data;
            if ("ttx.notification.login".equals(notification
                    .getName())) {
                initIndexStore();
            } else if ("ttx.notification.logout".equals(notification
                    .getName())
                    || "ttx.notification.badToken".equals(notification
                            .getName())) {
                indexStore.destroy();
            }
        }
    }
}
