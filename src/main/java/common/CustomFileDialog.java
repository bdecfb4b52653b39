/*
 * Shows a modal AlertDialog for browsing the device's folders and picking one file, which is
 * handed back through CustomFileSelector. OpenDialog resolves a starting folder, getDirectories
 * lists it as FileItem entries (a ".." entry, then folders, then files), and
 * createDirectoryChooserDialog wraps that list in the adapter from createListAdapter. Tapping a
 * folder rewrites m_dir, and updateDirectory refills the shared m_subdirs list in place, so the
 * same dialog stays open. Tapping a file calls the selector and dismisses the dialog. m_dir
 * survives between openings, so a later OpenDialog() resumes in the last folder shown.
 */
package common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.find_my_caller.R;

import controls.TextViewCustom;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CustomFileDialog
{
    private Context m_context;
    private TextView tv_title;
    /**
     * Canonical path of external storage: the default start folder, and the one folder where the
     * ".." entry depends on m_goToUpper.
     */
    private String m_sdcardDirectory = "";
    /**
     * Folder currently listed; it stays empty until the first OpenDialog(String) succeeds, and
     * OpenDialog() falls back to the storage root while it is empty.
     */
    private String m_dir = "";
    private List<FileItem> m_subdirs = null;
    private CustomFileSelector m_CustomFileSelector = null;
    private AlertDialog dirsDialog;
    private ArrayAdapter<FileItem> m_listAdapter = null;
    /**
     * When true, the ".." entry is also shown at the storage root; "/" never gets one.
     */
    private boolean m_goToUpper = true;

    // ////////////////////////////////////////////////////
    // Callback interface for selected file
    // ////////////////////////////////////////////////////
    public interface CustomFileSelector
    {
        /**
         * Receives the chosen file item, whose FilePath holds the file's absolute path.
         */
        void onChosenFile(FileItem selectedFile);
    }

    /**
     * Stores the context and selector and sets the storage root; if canonicalization fails, the
     * absolute path from Environment is kept.
     */
    public CustomFileDialog(Context context, String file_select_type, CustomFileSelector CustomFileSelector)
    {
        m_context = context;
        m_sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        m_CustomFileSelector = CustomFileSelector;

        try
        {
            m_sdcardDirectory = new File(m_sdcardDirectory).getCanonicalPath();
        }
        catch (IOException ioe)
        {
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // public void OpenDialog()
    ///////////////////////////////////////////////////////////////////////////
    public void OpenDialog()
    {
        if (m_dir.equals(""))
        {
            OpenDialog(m_sdcardDirectory);
        }
        else
        {
            OpenDialog(m_dir);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // public void OpenDialog(String dir)
    ///////////////////////////////////////////////////////////////////////////
    public void OpenDialog(String dir)
    {
        File dirFile = new File(dir);
        // Climbs to the nearest existing ancestor directory, e.g. a deleted "/sdcard/Download/old"
        // falls back to "/sdcard/Download".
        while (!dirFile.exists() || !dirFile.isDirectory())
        {
            dir = dirFile.getParent();
            dirFile = new File(dir);
            Log.d("~~~~~", "dir=" + dir);
        }
        Log.d("~~~~~", "dir=" + dir);

        // The canonical form resolves symlinks and ".." segments, so the string edits in onClick
        // work on real path segments; if that fails, no dialog is shown.
        try
        {
            dir = new File(dir).getCanonicalPath();
        }
        catch (IOException ioe)
        {
            return;
        }

        // m_dir must be set before getDirectories runs, because its ".." test reads m_dir rather
        // than its argument.
        m_dir = dir;
        m_subdirs = getDirectories(dir);

        class SimpleFileDialogOnClickListener implements DialogInterface.OnClickListener
        {
            public void onClick(DialogInterface dialog, int item)
            {
                FileItem sel = (FileItem) ((AlertDialog) dialog).getListView().getAdapter().getItem(item);

                // A file ends the dialog: the selector is told first, then the dialog is
                // dismissed.
                if (sel.IsFile)
                {
                    // return chosen file
                    if (m_CustomFileSelector != null)
                        m_CustomFileSelector.onChosenFile(sel);
                    dirsDialog.dismiss();
                }
                else
                {
                    // Folder rows carry a trailing "/", which is stripped here before the new path
                    // is built.
                    String dirName = sel.DisplayName;
                    if (dirName.charAt(dirName.length() - 1) == '/')
                        dirName = dirName.substring(0, dirName.length() - 1);

                    // Going up cuts the last segment, e.g. "/storage/emulated/0" becomes
                    // "/storage/emulated"; cutting "/mnt" leaves an empty string, which is mapped
                    // to "/".
                    if (dirName.equals(".."))
                    {
                        m_dir = m_dir.substring(0, m_dir.lastIndexOf("/"));
                        if ("".equals(m_dir))
                        {
                            m_dir = "/";
                        }
                    }
                    else
                        m_dir += "/" + dirName;

                    // Reloads the list inside the same dialog instead of opening a new one.
                    updateDirectory();
                }
            }
        }

        AlertDialog.Builder dialogBuilder = createDirectoryChooserDialog(dir, m_subdirs,
                new SimpleFileDialogOnClickListener());

        // Cancel closes the dialog with no callback; because the dialog is not cancelable, only
        // this button or picking a file closes it here.
        dialogBuilder.setNegativeButton("Cancel", null);

        dirsDialog = dialogBuilder.create();
        dirsDialog.show();
    }

    private List<FileItem> getDirectories(String dir)
    {
        List<FileItem> dirs = new ArrayList<FileItem>();
        try
        {
            File dirFile = new File(dir);

            // The ".." entry is added everywhere except "/", and is also left out at the storage
            // root when m_goToUpper is false.
            if ((m_goToUpper || !m_dir.equals(m_sdcardDirectory)) && !"/".equals(m_dir))
            {
                dirs.add(new FileItem(false, "..", ".."));
            }

            Log.d("~~~~", "m_dir=" + m_dir);
            // A folder that has vanished yields only the ".." entry, if one was added.
            if (!dirFile.exists() || !dirFile.isDirectory())
            {
                return dirs;
            }

            // listFiles returns null for an unreadable folder, which leaves just "..". Any
            // exception also ends the listing, keeping what was gathered so far.
            if (dirFile.listFiles() != null)
                for (File file : dirFile.listFiles())
                {
                    if (file.isDirectory())
                    {
                        // Add "/" to directory names to identify them in the list
                        dirs.add(new FileItem(false, file.getName() + "/", file.getName() + "/"));
                    }
                    else
                    {
                        // Add file names to the list
                        dirs.add(new FileItem(true, file.getAbsolutePath(), file.getName()));
                    }
                }
        }
        catch (Exception e)
        {
        }
        // Case-insensitive order on DisplayName, lowercased with the English locale so the result
        // does not depend on the device language. '.' sorts before digits and letters, so ".."
        // precedes names that start with them.
        Comparator<FileItem> alphabeticSort = new Comparator<FileItem>()
        {
            @Override
            public int compare(FileItem o1, FileItem o2)
            {
                return o1.DisplayName.toLowerCase(Locale.ENGLISH).compareTo(o2.DisplayName.toLowerCase(Locale.ENGLISH));
            }
        };

        // Folders, including "..", are placed before files, and each group is sorted on its own.
        List<FileItem> items_dirs = new ArrayList<FileItem>();
        List<FileItem> items_files = new ArrayList<FileItem>();
        for (FileItem fileItem : dirs)
        {
            if (!fileItem.IsFile)
            {
                items_dirs.add(fileItem);
            }
            else
            {
                items_files.add(fileItem);
            }
        }
        Collections.sort(items_dirs, alphabeticSort);
        Collections.sort(items_files, alphabeticSort);
        dirs.clear();
        for (FileItem fi : items_dirs)
        {
            dirs.add(fi);
        }
        for (FileItem fi : items_files)
        {
            dirs.add(fi);
        }

        return dirs;
    }

    /**
     * Builds the dialog but does not show it: a dark custom title reading "Select File" and a
     * single-choice list with nothing pre-checked (-1).
     */
    private AlertDialog.Builder createDirectoryChooserDialog(String title, List<FileItem> listItems, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(m_context);
        tv_title = new TextViewCustom(m_context, null);
        ViewGroup.LayoutParams layoutParamsTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_title.setLayoutParams(layoutParamsTitle);
        tv_title.setTextSize(25);
        tv_title.setPadding(5, 5, 5, 5);
        tv_title.setText("Select File");
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.setBackgroundColor(Color.DKGRAY);
        tv_title.setTextColor(m_context.getResources().getColor(android.R.color.white));

        LinearLayout titleLayout = new LinearLayout(m_context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.addView(tv_title);
        dialogBuilder.setCustomTitle(titleLayout);

        // Kept in m_listAdapter so updateDirectory can tell it that the list changed.
        m_listAdapter = createListAdapter(listItems);

        dialogBuilder.setSingleChoiceItems(m_listAdapter, -1, onClickListener);

        // Back presses and outside taps do not close the dialog.
        dialogBuilder.setCancelable(false);
        return dialogBuilder;

    }

    /**
     * Runs after m_dir changes; clear and addAll keep the same list instance the adapter was built
     * on, so notifyDataSetChanged shows the new folder.
     */
    private void updateDirectory()
    {
        m_subdirs.clear();
        m_subdirs.addAll(getDirectories(m_dir));
        m_listAdapter.notifyDataSetChanged();
    }

    /**
     * Each row is inflated fresh from row_file_item, without reusing convertView, and gets the
     * file, folder_back or folder icon; the ".." entry is recognised by its FilePath.
     */
    private ArrayAdapter<FileItem> createListAdapter(List<FileItem> items)
    {
        LayoutInflater inflater = (LayoutInflater) App.Object.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ArrayAdapter<FileItem>(m_context, android.R.layout.simple_spinner_item, items)
        {
            @SuppressLint(
                    {"ViewHolder", "InflateParams"})
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                FileItem item = items.get(position);

                View view = inflater.inflate(R.layout.row_file_item, null);
                // Before Honeycomb, the row background is set to black explicitly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    view.setBackgroundColor(AppModel.Object.GetColorResource(R.color.Black));

                ImageView iv_fileImage = (ImageView) view.findViewById(R.id.iv_fileImage);
                TextView tv_fileName = (TextView) view.findViewById(R.id.tv_fileName);

                tv_fileName.setText(item.DisplayName);

                if (item.IsFile)
                {
                    iv_fileImage.setImageDrawable(AppModel.Object.GetDrawableResource(R.drawable.file));
                }
                else
                {
                    iv_fileImage.setImageDrawable(AppModel.Object.GetDrawableResource(item.FilePath.equals("..") ? R.drawable.folder_back : R.drawable.folder));
                }

                return view;
            }
        };

    }

    /**
     * FilePath is the absolute path for files, the name plus "/" for folders, and ".." for the
     * parent entry.
     */
    public class FileItem
    {
        public boolean IsFile;
        public String FilePath;
        public String DisplayName;

        public FileItem(boolean isFile, String filePath, String displayName)
        {
            IsFile = isFile;
            FilePath = filePath;
            DisplayName = displayName;
        }
    }
}
