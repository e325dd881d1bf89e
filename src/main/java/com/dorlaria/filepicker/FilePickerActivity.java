/*
 * Lets the user browse directories, starting at the external storage root, and pick one file. The
 * chosen file's absolute path goes back to the caller as extra filePath with RESULT_OK. open()
 * refills the File list and the adapter together, so row positions match File entries. onItemClick
 * either goes into a directory or returns the file and finishes. onBackPressed climbs one level at
 * a time until it reaches the storage root, where it closes the screen without a result.
 */
package com.dorlaria.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择文件：逐级浏览目录，点文件返回 RESULT_OK 与 extra filePath；返回键回上级目录
 */
public class FilePickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private File dir;
    /**
     * Kept in step with the adapter's strings: row i of the list shows files.get(i), and
     * onItemClick depends on that.
     */
    private final List<File> files = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private TextView tvPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        createCenterTitle(getString(R.string.file_picker_title));
        tvPath = (TextView) findViewById(R.id.tv_path);
        ListView list = (ListView) findViewById(R.id.list_files);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        open(Environment.getExternalStorageDirectory());
    }

    @Override
    protected void registerRequestHandler() {
    }

    /**
     * Replaces the listing with the directory's visible children, sorted by path. If listFiles
     * returns null because the directory cannot be read, the list shows empty. Directories get a
     * trailing slash so they stand out, e.g. Download is shown as Download/.
     */
    private void open(File directory) {
        dir = directory;
        tvPath.setText(directory.getAbsolutePath());
        files.clear();
        adapter.clear();
        File[] children = directory.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File f : children) {
                if (!f.isHidden()) {
                    files.add(f);
                    adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = files.get(position);
        if (f.isDirectory()) {
            open(f);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("filePath", f.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Climbs one level unless dir is already the storage root or has no parent; otherwise the
        // activity closes with no result set.
        if (!dir.equals(Environment.getExternalStorageDirectory()) && dir.getParentFile() != null) {
            open(dir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
